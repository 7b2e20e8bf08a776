/*
 * Tests BackMusicService playback order. Each MediaPlayer the shadow creates is collected in
 * players, and track() maps the newest player's source URI back to a resource entry name. Expected
 * order comes from TRACKS, with next wrapping from the last entry to the first. The tests advance
 * time by Host.MEDIA_MS to let one track end, restart the service with a new start id, and drive
 * call states through the TelephonyManager shadow.
 */
package com.cn.jaltetia.applefarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.cn.jaltetia.applefarm.service.BackMusicService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;

import stub.Host;

/** 背景音乐: 顺序, 循环, 再次启动换下一首, 来电暂停 */
public class MusicTest extends Play {
    /**
     * Entry names in playback order; with five entries, the wrap test runs one full lap.
     */
    private static final List<String> TRACKS = Arrays.asList("a", "b", "c", "d", "e");
    private final List<MediaPlayer> players = new ArrayList<>();

    {
        // An instance initializer runs for every test instance, so players starts empty and fills
        // only with players created during that test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** 最近创建的播放器正在放的曲子 */
    private String track() {
        // Only the most recently created player is inspected, and it must be playing.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        // The last path segment of the URI is parsed as a resource id; a non-numeric segment would
        // throw NumberFormatException.
        int id = Integer.parseInt(shadowOf(player).getSourceUri().getLastPathSegment());
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }

    private String next(String track) {
        // Example: next("e") takes index (4 + 1) % 5 = 0 and gives "a"; an unknown name has
        // indexOf -1 and also gives "a".
        return TRACKS.get((TRACKS.indexOf(track) + 1) % TRACKS.size());
    }

    @Test
    public void theFarmPlaysMusicTrackAfterTrack() {
        game.register(A, PSW);
        game.login(A, PSW);
        // Through the UI, the first track is only checked to be one of TRACKS, not a particular
        // one.
        assertTrue(game.host.until(() -> !players.isEmpty(), 2000));
        String first = track();
        assertTrue(TRACKS.contains(first));
        // One MEDIA_MS of time must move playback to exactly the next track.
        game.host.run(Host.MEDIA_MS);
        assertEquals(next(first), track());
    }

    @Test
    public void tracksFollowTheListWrapAndARestartSkipsOne() {
        ServiceController<BackMusicService> music = Robolectric.buildService(BackMusicService.class).create().startCommand(0, 1);
        String track = track();
        // Five steps go from the starting track through the wrap and back around to it.
        for (int i = 0; i < TRACKS.size(); i++) {
            game.host.run(Host.MEDIA_MS);
            assertEquals(next(track), track());
            track = track();
        }
        // A second start command with a new id must move to the track after the current one.
        music.startCommand(0, 2);
        assertEquals(next(track), track());
        music.destroy();
    }

    @Test
    public void aCallPausesTheMusicUntilItEnds() {
        ServiceController<BackMusicService> music = Robolectric.buildService(BackMusicService.class).create().startCommand(0, 1);
        // The first player created in this test is the one the service started.
        MediaPlayer player = players.get(0);
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // A non-zero ring volume makes ringing pause the music.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(player.isPlaying());
        // Going back to idle after an off-hook call must resume the same player.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.isPlaying());

        // 铃声静音时响铃不打断音乐
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(player.isPlaying());
        music.destroy();
    }
}
