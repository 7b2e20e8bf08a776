/*
 * Plays the second intro video, `R.raw.intro_two`, and then opens `UserLoginActivity` when
 * playback ends, preparation fails, or the skip button is pressed. The skip button is made visible
 * only when the "isFirstIn" flag in the "key" preferences is false. It starts `MyService` and
 * listens for local broadcasts with action "com.commonlibrary.mina". A message with a client_id is
 * saved to the "client" preferences and sent to the server by `getNetData`. The server's `data` is
 * posted on EventBus as a `PlaceMsg` and, through handler message 300, stored under "datas" in
 * "data_info", the same entry `WelcomeActivity` resets and writes.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.cn.jaltetia.applefarm.entity.PlaceMsg;
import com.cn.jaltetia.applefarm.service.MyService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivityt extends AppCompatActivity implements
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
     * Set in `onCreate` to this screen.
     */
    public static Activity activity;
    private MessageBroadcastReceiver receiver = new MessageBroadcastReceiver();

    private String datas;
    private String infos;
    private SharedPreferences dataInfoPrefs;

    /**
     * Created on the main thread; code 300 comes from `getNetData` and carries the server's info
     * and data strings.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 300) {
                infos = msg.getData().getString("info");
                datas = msg.getData().getString("data");
                dataInfoPrefs = getSharedPreferences("data_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = dataInfoPrefs.edit();
                // Overwrites "datas" with the data returned for the client id; a missing field
                // arrives as "" from `optString`.
                editor.putString("datas", datas);
                editor.commit();
            }
        }
    };
    private boolean skipped = false;
    /**
     * Read in `onCreate` with a default of true when the key has never been written.
     */
    private boolean isFirstIn;
    private SharedPreferences clientPrefs;
    private SharedPreferences s1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("login","back   "+event.getAction());
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            stopService(new Intent(WelcomeActivityt.this, MyService.class));
            // Finishes the first intro screen through its static reference before the process is
            // ended.
            WelcomeActivity.activity.finish();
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
        // The service is started here, and the back handlers in both welcome activities stop it.
        startService(new Intent(this, MyService.class));
        activity = this;
        surfaceView = (SurfaceView) findViewById(R.id.sf);
        tiaoZhuan = (Button) findViewById(R.id.tiaoZhuan);
        SharedPreferences sp = getSharedPreferences("key",MODE_PRIVATE);

        isFirstIn = sp.getBoolean("isFirstIn", true);
        // The skip button is shown only when the stored flag is false; otherwise its visibility is
        // left as the layout sets it.
        if(!isFirstIn){
            tiaoZhuan.setVisibility(View.VISIBLE);
        }
        // The click listener reads `player` only when clicked, so it can be set before the player
        // below is created.
        setListener();
        holder = surfaceView.getHolder();
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);

        holder.addCallback(this);
        String dataPath = "android.resource://" + getPackageName() + "/" + R.raw.intro_two;
        mUri = Uri.parse(dataPath);
        try {
            player.setDataSource(this, mUri);
            Log.v("Next:::", "surfaceDestroyed called");
            player.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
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

    private void setListener() {
        tiaoZhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.release();
                // Setting `skipped` stops a later `onCompletion` from opening a second login
                // screen after this one has already been started.
                skipped = true;
                Intent in = new Intent();
                in.setClass(WelcomeActivityt.this,UserLoginActivity.class);
                startActivity(in);
                finish();

            }
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Navigates and closes this screen, then releases the player; `onDestroy` releases it
        // again.
        if (!skipped) {
            Intent intent = new Intent();
            intent.setClass(WelcomeActivityt.this, UserLoginActivity.class);
            startActivity(intent);
            finish();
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

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
        unregisterBroadcast();
    }

    private void registerBroadcast() {
        /**注册本地广播接收器**/
        IntentFilter filter = new IntentFilter("com.commonlibrary.mina");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private class MessageBroadcastReceiver extends BroadcastReceiver {
        @Override

        public void onReceive(Context context, Intent intent) {
            Log.e("message", intent.getStringExtra("message"));

            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("message"));
                // Matched on the raw message text; a message without the word is ignored.
                if (intent.getStringExtra("message").contains("client_id")) {

                    String client_id = jsonObject.optString("client_id");
                    // `flag` stays true in this class, so every client_id broadcast is saved and
                    // triggers another server request.
                    if(flag){
                        clientPrefs = getSharedPreferences("client",MODE_PRIVATE);
                        SharedPreferences.Editor editor = clientPrefs.edit();
                        editor.putString("client_id",client_id);
                        editor.commit();
                        getNetData(client_id);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getNetData(String client_id) {
        Log.e("client_id", client_id);
        // The client id is appended as a query parameter of a GET request to the client endpoint.
        OkHttpUtils.get().url("http://203.0.113.20/applefarm/index.php/home/index/client?client_id=" + client_id)

                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failures are only logged, so neither the EventBus post nor "datas" is
                        // updated.
                        Log.e("", "error");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int status = json.optInt("status");
                                String info = json.optString("info");
                                // `data` is read as a string, giving "" when the field is missing.
                                String data = json.optString("data");
                                Log.e("info", info);
                                Message message = new Message();
                                message.what = 300;
                                // Posted on EventBus whatever the status value is.
                                PlaceMsg sessionMsg = new PlaceMsg("d");
                                sessionMsg.setContents(data);
                                EventBus.getDefault().post(sessionMsg);
                                Bundle bundle = new Bundle();
                                bundle.putInt("status", status);
                                bundle.putString("info", info);
                                bundle.putString("data", data);
                                message.setData(bundle);
                                // The handler stores `info` and `data`; the status in the bundle
                                // is not read.
                                handler.sendMessage(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

}
