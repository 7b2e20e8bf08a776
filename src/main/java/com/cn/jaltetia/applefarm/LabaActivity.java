/*
 * Lets the user type a text message and post it to the server under the current session. The
 * session id comes from the "data" intent extra. Pressing commit with non-empty text calls
 * getDataFromNet(2), which POSTs the text as "content". When the JSON reply has status 1, the code
 * shows a success toast and sends message 2345 to the handler, which clears the input box. The
 * back image simply finishes the activity.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.entity.Laba;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LabaActivity extends AppCompatActivity {
    private ImageView goBack;
    private EditText info;
    private Button commit;
    List<Laba> labas = new ArrayList<Laba>();
    String path = "";
    String uid = "";
    int panDuan=1;

    /**
     * Clears the input only when it receives what 2345, which is sent only after the server
     * confirms the post.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2345) {
                info.getText().clear();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boring_layout_t);
        findView();
        setListener();
        // uid is read after the listeners are attached, but no click can be handled before
        // onCreate returns, so it is set before any request.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        uid = intent.getStringExtra("data");
    }

    /**
     * Only the argument 2 sends a request, and any other value returns without doing anything.
     */
    private void getDataFromNet(int i) {
        //发送广播
        if (i==2){
            // Rebuilt on each send from the current session id.
            path = "http://203.0.113.10/applefarm/index.php/home/horn/addHorn?PHPSESSID=" + uid;
            OkHttpUtils.post()
                    .url(path)
                    .addParams("content", info.getText().toString()).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A transport failure shows the same toast as a rejected post, so the
                            // two cases look alike to the user.
                            Toast.makeText(LabaActivity.this,"发送失败",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("发送广播", response);
                            if (response != null) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // A missing or non-numeric status reads as 0 and falls to the
                                    // failure toast.
                                    int status = json.optInt("status");
                                    // This local string hides the EditText field of the same name
                                    // within this block, while the handler still reaches the
                                    // field.
                                    String info = json.optString("info");
                                    String data = json.optString("data");
                                    if(1 == status){
                                        Toast.makeText(LabaActivity.this,"发送成功",Toast.LENGTH_SHORT).show();
                                        // Clearing the box is routed through the handler rather
                                        // than done here.
                                        handler.sendEmptyMessage(2345);
                                    }else{
                                        Toast.makeText(LabaActivity.this,"发送失败",Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }


    private void setListener() {
        //监听
        goBack.setOnClickListener(new MyOnclickListener());
        commit.setOnClickListener(new MyOnclickListener());
    }

    private void findView() {
        //查找
        goBack = (ImageView) findViewById(R.id.go_back);
        info = (EditText) findViewById(R.id.info);
        commit = (Button) findViewById(R.id.commit);
    }
       //监听
    private class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.go_back:
                    Log.e("daodishi nage","这是yi");
                    finish();
                    break;
                case R.id.commit:
                    // toString never returns null, so only the empty-string test decides whether
                    // the post is sent.
                    if(info.getText().toString()!=null&&!"".equals(info.getText().toString())){
                        getDataFromNet(2);
                    }else{
                        Toast.makeText(LabaActivity.this,"发送的内容不能为空",Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    }

}
