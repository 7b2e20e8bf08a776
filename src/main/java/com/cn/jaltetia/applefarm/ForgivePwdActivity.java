/*
 * Drives a two-step password reset in which the user enters a phone number, asks the server to
 * send a verification code, then enters that code for the server to check. The session id arrives
 * as the "data" intent extra and is appended as PHPSESSID to both request URLs. sendMes requests
 * the code, and checkNum submits the phone number and code together. Both parse a JSON reply whose
 * integer "status" decides the outcome. When the check succeeds, the session id and phone number
 * are passed to UpdateCountActivity and this screen closes.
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

/**
 * 文件描述：重置密码界面
 */
public class ForgivePwdActivity extends AppCompatActivity {
    //手机号输入框
    private EditText phoneNum;
    // 验证码输入框
    private EditText checkNum;
    //发送验证码
    private Button send;
    private Button nextStep;
    private String uid;
    private String number;
    /**
     * Holds the verification URL that init builds from the session id, and checkNum reads it, so
     * init must have run before the next-step button can act.
     */
    String path="";
    /**
     * Rebuilt on every sendMes call, so it always carries the phone number typed at that moment.
     */
    private String pathCheck="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView so the layout is created without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_forgive_pwd);
        // findView must come before setListener, because the listeners are attached to the views
        // it looks up.
        findView();
        init();
        setListener();
    }
    private void init() {
        Intent intent = getIntent();
        // If the extra is absent, uid is null and string concatenation puts the text "null" into
        // the URL as the session id.
        uid = intent.getStringExtra("data");
        path="http://203.0.113.10/applefarm/index.php/home/user/isverify?PHPSESSID="+uid;
    }


    private void setListener() {
        // Both buttons share one listener class, and onClick branches on the view id.
        send.setOnClickListener(new MyOnClickListener());
        nextStep.setOnClickListener(new MyOnClickListener());
    }

    private void findView() {

        phoneNum = (EditText) findViewById(R.id.phoneNum);
        checkNum = (EditText) findViewById(R.id.checkNum);
        send = (Button) findViewById(R.id.send);
        nextStep = (Button) findViewById(R.id.next_step);
    }

    // 重置密码界面监听
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //验证码发送
              case R.id.send:
                  // Only emptiness is checked, so any non-empty text, whatever its format,
                  // triggers the code request.
                  if(phoneNum.getText()!=null&&!"".equals(phoneNum.getText().toString())){
                      sendMes();
                  }else{
                      Toast.makeText(ForgivePwdActivity.this,"电话不能为空",Toast.LENGTH_SHORT).show();
                  }
                    break;
                // 进入下一步
                case R.id.next_step:
                    // An empty code shows a toast and sends nothing to the server.
                    if(!"".equals(checkNum.getText().toString())&&checkNum.getText()!=null){
                        // 验证码校验通过后才进入修改密码界面
                        checkNum();
                    }else{
                        Toast.makeText(ForgivePwdActivity.this,"验证码不能为空",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * 发送验证码
     */
    private void sendMes() {
        number=phoneNum.getText().toString();
        Log.e("手机号码", number);
        // The phone number and session id both go into the query string of a GET request.
        pathCheck="http://203.0.113.10/applefarm/index.php/home/user/sendmes?mobile="+number+"&PHPSESSID="+uid;
        OkHttpUtils.get().url(pathCheck).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("错","cuo");
            }
            @Override
            public void onResponse(String response, int id) {
                Log.e("请求之后的返回结果:", response);
                if (response != null)
                    try {
                        JSONObject json = new JSONObject(response);
                        // optInt yields 0 when "status" is missing or not numeric, so such a reply
                        // never takes the success branch.
                        int status = json.optInt("status");
                        String info = json.optString("info");
                        // getJSONObject throws if "data" is absent or not an object, which jumps
                        // to the catch before status is checked and only prints the trace.
                        JSONObject dataObject = json
                                .getJSONObject("data");

                        if (1 == status) {
                            Message msg = new Message();
                             // On success the handler receives a message with what 200 and the
                             // status in its bundle, for example status 1 gives the bundle entry
                             // status=1.
                             msg.what=200;

                            Bundle bundle = new Bundle();
                            bundle.putInt("status",status);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });
    }
    // -----------------------------------------》》checkNum

    private void checkNum() {
        // The phone number and code are added as phonenum and verify query parameters to the URL
        // that already carries PHPSESSID.
        OkHttpUtils.get().url(path).addParams("phonenum",phoneNum.getText().toString()).addParams("verify",checkNum.getText().toString()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }
            @Override
            public void onResponse(String response, int id) {
                if (response!=null){
                    Log.e("检验验证码",response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.optInt("status");
                        // Status 0 means the code was rejected, status 1 moves on, and any other
                        // value leaves the screen unchanged with no message.
                        if(status==0){
                            Toast.makeText(ForgivePwdActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                        }
                        else if(status==1){
                            Toast.makeText(ForgivePwdActivity.this,"验证码发送成功，等待接收",Toast.LENGTH_SHORT).show();
                            Intent in =new Intent();
                            in.putExtra("data",uid);
                            // The next screen receives the session id under "data" and the phone
                            // number under "count".
                            in.putExtra("count",phoneNum.getText().toString());
                            in.setClass(ForgivePwdActivity.this,UpdateCountActivity.class);
                            startActivity(in);
                            // Finishing removes this screen from the back stack, so pressing back
                            // from the next screen skips it.
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
