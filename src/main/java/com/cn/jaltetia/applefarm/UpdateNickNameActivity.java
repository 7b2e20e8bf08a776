/*
 * Edits the user's nickname and, on success, closes itself and tells other screens over EventBus
 * to refresh. init builds the update URL only when a non-empty "uid" extra is present, using it as
 * the PHPSESSID query value. The confirm button posts the typed nickname through updateNickName. A
 * status of 1 goes to the handler as message 100, which finishes the activity and posts
 * RefreshMsg(3); any other status shows the server's "info" text. The cancel button just finishes.
 */
package com.cn.jaltetia.applefarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.entity.RefreshMsg;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNickNameActivity extends AppCompatActivity {
    private Button sure;
    private Button quxiao;
    private EditText input;
    /**
     * Stays null when the "uid" extra is missing or empty, because init assigns it only in that
     * case.
     */
    private String pathUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nick_name);
        findview();
        init();
        setListener();

    }

    private void setListener() {
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNickName(pathUpdate);

            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        Intent intent=getIntent();
        if(intent!=null&&intent.getStringExtra("uid")!=null&&!"".equals(intent.getStringExtra("uid"))){
            String uid=intent.getStringExtra("uid");
            pathUpdate="http://203.0.113.10/applefarm/index.php/home/user/updateUser?PHPSESSID="+uid;
        }
    }

    private void findview() {
        input = (EditText) findViewById(R.id.nickName);
        sure = (Button) findViewById(R.id.sure);
        quxiao = (Button) findViewById(R.id.quxiao);
    }
    /**
     * Bound to the main looper because it is created in a field initializer. Message 100 is the
     * success signal from the network callback.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 100:
                    Log.e("是的 ","djflasd");
                    UpdateNickNameActivity.this.finish();
                    // RefreshMsg(3) goes to any subscribers registered with the default EventBus.
                    // finish() above only schedules teardown, so this post still runs.
                    EventBus.getDefault().post(new RefreshMsg(3));
                    break;
            }
        }
    };
    private void updateNickName(String pathUpdate) {
        Log.e("==========","到这儿了");
        // Empty input is rejected locally with a toast, and no request is sent.
        if(input.getText()!=null&&!"".equals(input.getText().toString())){
            OkHttpUtils.post().url(pathUpdate)
                    .addParams("nickname", input.getText().toString())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("修改昵称", response);
                            if (response != null) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int status = json.optInt("status");
                                    // optString returns an empty string when "info" is absent, so
                                    // a failed status without info shows a blank toast.
                                    String msg = json.optString("info");
                                    if(status==1){
                                        handler.sendEmptyMessage(100);
                                    }else{
                                        Toast.makeText(UpdateNickNameActivity.this,msg, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    // Malformed JSON is only printed, and the activity stays open
                                    // with no message.
                                    e.printStackTrace();
                                }


                            }

                        }
                    });
        }else{
            Toast.makeText(this,"请输入您的昵称", Toast.LENGTH_SHORT).show();
        }



    }
}
