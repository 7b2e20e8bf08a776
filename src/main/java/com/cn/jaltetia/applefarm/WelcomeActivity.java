/*
 * Plays the first intro video, `R.raw.intro_one`, full screen on a SurfaceView and opens
 * `WelcomeActivityt` when playback ends or the player cannot be prepared. On creation it resets
 * the "datas" entry in the "data_info" preferences to an empty string. While alive, it listens for
 * local broadcasts with action "com.commonlibrary.mina". A message carrying PHPSESSID is saved
 * under "datas" and posted on EventBus as a `PlaceMsg`. The activity stores itself in the static
 * `activity` field so `WelcomeActivityt` can finish it.
 */
package com.cn.jaltetia.applefarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Button;

import com.cn.jaltetia.applefarm.entity.PlaceMsg;
import com.cn.jaltetia.applefarm.service.MyService;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    private boolean flag = true;
    private MediaPlayer player;
    private SurfaceView surfaceView;
    private Uri mUri;
    private SurfaceHolder holder;
    private Button tiaoZhuan;
    private int vWidth;
    private int vHeight;
    private Display currDisplay;
    /**
     * Set in `onCreate`; `WelcomeActivityt`'s back handler finishes this screen through it.
     */
    public static Activity activity;
    /**
     * Registered in `onCreate` and unregistered in `onDestroy`, so broadcasts are only received
     * while this activity exists.
     */
    private MessageBroadcastReceiver receiver = new MessageBroadcastReceiver();

    private String datas;
    private String infos;
    private SharedPreferences dataInfoPrefs;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 300) {

            }
        }
    };
    private boolean skipped = false;
    private SharedPreferences clientPrefs;
    private SharedPreferences s1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("login","back   "+event.getAction());
        // Back stops `MyService` and ends the whole process with `System.exit(0)`. Other keys
        // return false without calling the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            stopService(new Intent(WelcomeActivity.this, MyService.class));
            System.exit(0);

            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        registerBroadcast();
        dataInfoPrefs = getSharedPreferences("data_info", Context.MODE_PRIVATE);
        // Replaces any session id left from an earlier run with an empty string until a new
        // PHPSESSID broadcast arrives.
        SharedPreferences.Editor editor = dataInfoPrefs.edit();
        editor.putString("datas", "");
        editor.commit();
        activity = this;
        surfaceView = (SurfaceView) findViewById(R.id.sf);

        holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);

        // The display is attached to the player in `surfaceCreated`, once the surface exists.
        holder.addCallback(this);
        String dataPath = "android.resource://" + getPackageName() + "/" + R.raw.intro_one;
        mUri = Uri.parse(dataPath);
        try {
            player.setDataSource(this, mUri);
            Log.v("Next:::", "surfaceDestroyed called");
            // Synchronous prepare of the bundled video; the prepared callback then starts
            // playback.
            player.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // When the data source or prepare fails, `onCompletion` is called directly so the app
            // moves on to the second intro without playing.
            onCompletion(player);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onCompletion(player);
        } catch (IOException e) {
            e.printStackTrace();
            onCompletion(player);
        }
        currDisplay = this.getWindowManager().getDefaultDisplay();
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Nothing in this class sets `skipped` to true, so every completion opens
        // `WelcomeActivityt` and releases the player. This screen stays open underneath.
        if (!skipped) {
            Intent intent = new Intent();
            intent.setClass(WelcomeActivity.this, WelcomeActivityt.class);
            startActivity(intent);
            player.release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        player.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Sizes the surface buffer to the surface's current width and height.
        holder.setFixedSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and stops listening for broadcasts when the screen is destroyed.
        player.release();
        unregisterBroadcast();
    }

    private void registerBroadcast() {
        /**注册本地广播接收器**/
        IntentFilter filter = new IntentFilter("com.commonlibrary.mina");
        // The action string must match the one the broadcasting side uses, or `onReceive` never
        // fires.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private class MessageBroadcastReceiver extends BroadcastReceiver {
        @Override

        public void onReceive(Context context, Intent intent) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("message"));
                // The test runs on the raw text. For example, {"PHPSESSID":"abc"} stores "abc"
                // under "datas". If the word appears only inside a value, `optString` yields ""
                // and that is stored instead.
                if (intent.getStringExtra("message").contains("PHPSESSID")) {
                    String data = jsonObject.optString("PHPSESSID");
                    infos = "PHPSESSID";
                    datas = data;
                    dataInfoPrefs = getSharedPreferences("data_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = dataInfoPrefs.edit();
                    editor.putString("datas", datas);
                    editor.commit();
                    // Carries the session id to EventBus subscribers inside a `PlaceMsg` built
                    // with "d".
                    PlaceMsg sessionMsg = new PlaceMsg("d");
                    sessionMsg.setContents(data);
                    EventBus.getDefault().post(sessionMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
