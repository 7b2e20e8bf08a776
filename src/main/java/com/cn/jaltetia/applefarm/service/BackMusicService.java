/*
 * Plays the app's bundled raw audio tracks one after another through a single MediaPlayer and
 * loops back to the first after the last. The first onStart creates the player and plays the
 * current track. Each later start request, and each finished track, resets the player and moves on
 * to the next one. A call-state listener registered in onCreate pauses playback during calls and
 * resumes it afterwards. onDestroy releases the player and unregisters the listener.
 */
package com.cn.jaltetia.applefarm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cn.jaltetia.applefarm.R;

import java.io.IOException;

/**
 * 背景音乐
 */


public class BackMusicService extends Service {
    /**
     * Array order is the playback order. trackIndex indexes it and wraps to 0 after the last entry.
     */
    int [] music ={R.raw.a  ,R.raw.b  ,R.raw.c     ,R.raw.d    ,R.raw.e};
    private MediaPlayer mediaPlayer;
    public String path;
    /**
     * Static, so it outlives a destroyed service within the same process; a recreated service
     * starts by replaying the track at this index.
     */
    static int trackIndex=0;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Builds the prefix of an android.resource URI; the integer resource id from music is
        // appended to it.
        path = "android.resource://" + this.getPackageName() + "/";
        // The first start plays the current index without advancing it; every repeated start
        // request skips to the next track.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(this, Uri.parse(path + music[trackIndex]));
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
                try {
                    // reset returns the used player to its idle state, which setDataSource
                    // requires.
                    mediaPlayer.reset();
                    trackIndex++;
                    // With five entries, index 4 becomes 5, which equals the length, so it wraps
                    // to 0.
                    if (trackIndex >= music.length) {
                        trackIndex = 0;
                    }
                    mediaPlayer.setDataSource(this, Uri.parse(path + music[trackIndex]));
                    mediaPlayer.prepare();
                    Log.e("这是第", trackIndex + "个");
                    mediaPlayer.start();

                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // Registered again on every onStart, replacing the previous listener on the same player.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resetting and loading the next track here makes playback loop with no end.
                mp.reset();
                try {
                    path = "android.resource://" + getPackageName() + "/";
                    trackIndex++;
                    if (trackIndex >= music.length) {
                        trackIndex = 0;
                    }
                    Log.e("这是第", trackIndex + "个"+path+music[trackIndex]);
                    mp.setDataSource(BackMusicService.this, Uri.parse(path + music[trackIndex]));
                    mp.prepare();
                    mp.start();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TelephonyManager tmgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // Stays registered for the whole life of the service until onDestroy passes LISTEN_NONE.
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    /**
     * Records whether music was playing when a call interrupted it, so that it can resume when the
     * call ends.
     */
    private boolean mResumeAfterCall = false;

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        public void onCallStateChanged(int state, String incomingNumber) {
            // A ringing call pauses music only when the ring volume is above zero, so a silent
            // ring leaves it playing.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                AudioManager am = (AudioManager) BackMusicService.this.getSystemService(Context.AUDIO_SERVICE);
                int ringvolume = am.getStreamVolume(AudioManager.STREAM_RING);
                if (ringvolume > 0) {
                    // ORing with the old value keeps the flag set when ringing is followed by
                    // off-hook, because the player is already paused by then.
                    mResumeAfterCall = (mediaPlayer.isPlaying() || mResumeAfterCall);
                    mediaPlayer.pause();
                }
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                mResumeAfterCall = (mediaPlayer.isPlaying() || mResumeAfterCall);
                mediaPlayer.pause();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                // Resumes only if the music was playing before the call, then clears the flag.
                if (mResumeAfterCall) {
                    mediaPlayer.start();
                    mResumeAfterCall = false;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the player, which frees its native resources.
        mediaPlayer.stop();
        mediaPlayer.release();
        TelephonyManager tmgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

}
