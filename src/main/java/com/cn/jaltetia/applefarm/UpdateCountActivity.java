/*
 * Lets a user set a new password for the account whose phone number arrives in the launching
 * intent. init reads the session id and phone number extras and builds the POST URL with the
 * session id as the PHPSESSID query value. The commit button's listener checks the two password
 * fields, and commitData sends the request. A response with status 1 goes to the main-thread
 * handler, which opens the login screen and finishes this activity, so the user must log in again
 * with the new password.
 */
package com.cn.jaltetia.applefarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCountActivity extends AppCompatActivity {
    private EditText mima;
    private EditText checkMima;
    private Button commit;
    /** 会话ID（PHPSESSID）**/
    private String uid;
    /** 用户的手机号**/
    private String count;
    /**
     * POST endpoint, built once in init, that carries the session id taken from the "data" extra.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_update_count);
        findView();
        init();
        setListener();
    }

    private void setListener() {
        commit.setOnClickListener(new MyOnClickListener());
    }

    private void init() {
        // If the "data" extra is missing, string concatenation in the next lines puts the text
        // "null" into the query.
        uid=getIntent().getStringExtra("data");
        count=getIntent().getStringExtra("count");
        path = "http://203.0.113.10/applefarm/index.php/home/user/updateuser?PHPSESSID="+uid;
    }

    private void findView() {
        mima = (EditText) findViewById(R.id.mima);
        checkMima = (EditText) findViewById(R.id.check_mima);
        commit = (Button) findViewById(R.id.commit);
    }
    //修改密码 (密码放在请求体里, 不进 URL)
    private void commitData() {
        // Phone number and new password are sent as form fields. The password is read from the
        // first field only, because the click handler has already required both fields to match.
        OkHttpUtils.post().url(path)
                .addParams("phonenum",count)
                .addParams("psw",mima.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(UpdateCountActivity.this,"修改密码失败，请重新设置密码", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The body is parsed as JSON. optInt gives 0 when "status" is missing or
                        // not numeric, which leads to the failure toast. Malformed JSON is only
                        // printed and shows no toast.
                        if (response != null) {
                            Log.e("修改密码", response);
                            JSONObject json = null;
                            try {
                                json = new JSONObject(response);
                                int status=json.optInt("status");
                                if(1==status){
                                    // Navigation is handed to the handler as message 200 instead
                                    // of being started inside the callback.
                                    handler.sendEmptyMessage(200);
                                }else{
                                    Toast.makeText(UpdateCountActivity.this,"修改密码失败，请重新设置密码", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                });
    }
    /**
     * It is created in a field initializer, so it is bound to the main thread's looper. Only what
     * == 200 is acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    Intent in = new Intent();
                    in.setClass(UpdateCountActivity.this, UserLoginActivity.class);
                    startActivity(in);
                    finish();
                    break;
            }
        }
    };
    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commit:
                    // Submission needs both fields non-empty and equal. For example, "abc" and
                    // "abd" send nothing and show no message.
                    if (mima.getText() != null && !"".equals(mima.getText().toString())) {
                        if (checkMima.getText() != null && !"".equals(checkMima.getText().toString())) {
                            if ((mima.getText().toString()).equals(checkMima.getText().toString())) {
                                commitData();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    }
}
