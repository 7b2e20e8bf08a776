/*
 * A registration screen that collects an 11-digit account number, a password, an SMS verification
 * code and an optional inviter number, then posts them to the server. Three flows share the `uid`
 * session id, which `init` reads from the launching intent: the inviter lookup in `getData` runs
 * when the inviter field reaches 11 characters, the send button's `sendMes` requests an SMS code,
 * and the register button's `register` runs after `isUserValued` passes. Each network callback
 * parses the JSON reply and posts a `Message` to `handler`. The handler acts on code 100
 * (registration result) and 200 (inviter loaded). On success it returns the account to the caller
 * with result code 2 and finishes.
 */
package com.cn.jaltetia.applefarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.entity.UserEntity;
import com.cn.jaltetia.applefarm.entity.UserInfoEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends AppCompatActivity {
    /**
     * Used as the result code passed to `setResult` on a successful registration, so the caller
     * receives 2 together with the "count" extra.
     */
    public final int REQUEST_CODEREGISTER = 2;
    /**
     * Registration endpoint, assigned in `init`; `register` posts to it.
     */
    public String path;
    /**
     * Session id from the launching intent's "data" extra, appended as PHPSESSID to the inviter
     * lookup and SMS URLs.
     */
    String uid;

    /**
     * Account (must be 11 digits to register), password (6 or more letters or digits) and SMS code
     * fields; all are read as-is when the requests are built.
     */
    EditText mEditTextCount,mEditTextPassword,mEditCheckNum;
    /**
     * Inviter's phone number; reaching exactly 11 characters triggers `getData`.
     */
    private EditText mEditeInivite;
    private Button mBtnRegister,send,goBack;

    /**
     * Account number captured by the latest `sendMes` call and sent as the `mobile` parameter.
     */
    String number;
    private String pathCheck;
    private String inviterPath;
    private TextView shareNickName;
    /**
     * Inviter details filled by `getData`. The object is created on first use and then reused, so
     * each later lookup overwrites its fields.
     */
    private UserInfoEntity infoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_register);
        // `findView` must run before `setListener`, which attaches a watcher to the inviter field
        // it binds, and `init` sets `uid` before any request can use it.
        findView();
        init();
        setListener();
    }

    private void setListener() {

        mEditeInivite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 邀请人手机号输入满 11 位时查询其信息
                if(mEditeInivite.getText().length() == 11){
                    getData();
                }
            }
        });
    }

    private void init() {
        Intent i = getIntent();
        uid = i.getStringExtra("data");


        path = "http://203.0.113.10/applefarm/index.php/home/user/addUser";
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取邀请人的信息
     */
    private void getData() {

        // Rebuilt on every lookup so it carries the current `uid`.
        inviterPath = "http://203.0.113.10/applefarm/index.php/home/user/getUser?PHPSESSID=" + uid;
        OkHttpUtils.post()
                .url(inviterPath)
                .addParams("username",mEditeInivite.getText().toString())
                .build()
                .execute(new StringCallback() {
                    // Failures are dropped, so the nickname label keeps whatever it showed before.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            Log.e("个人信息",response);

                            try {
                                JSONObject json = new JSONObject(response);
                                // A missing status gives 0 through `optInt`, so the reply is
                                // ignored unless the server sends exactly 1.
                                int status = json.optInt("status");
                                if (1 == status) {
                                    // `getJSONArray` throws if "data" is absent or not an array,
                                    // and the catch below only prints the trace.
                                    JSONArray data = json.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);

                                        String username = jsonObject.optString("username");
                                        String  nickName = jsonObject.optString("nickname");
                                        String sex  = jsonObject.optString("sex");
                                        String url_path = jsonObject.optString("headimg");
                                        String farm_name = jsonObject.optString("farm_name");
                                        String cash = jsonObject.optString("cash");
                                        String level = jsonObject.optString("level");
                                        String is_fock = jsonObject.optString("is_fock");
                                        String names = jsonObject.optString("names");
                                        String blank_num = jsonObject.optString("blank_num");
                                        String status1 = jsonObject.optString("status");
                                        String last_time = jsonObject.optString("last_time");
                                        String create_time = jsonObject.optString("create_time");
                                        String ip = jsonObject.optString("ip");
                                        String exp = jsonObject.optString("exp");
                                        String appleNum = jsonObject.optString("appleNum");
                                        if (infoEntity == null){
                                            infoEntity = new UserInfoEntity();

                                        }

                                        // Only sex, apple count, names, level, cash, username,
                                        // head image and nickname are copied into the shared
                                        // entity.
                                        infoEntity.setSex(sex);
                                        infoEntity.setAppleNum(appleNum);
                                        infoEntity.setNames(names);
                                        infoEntity.setLevel(level);
                                        infoEntity.setCash(cash);
                                        infoEntity.setUsername(username);
                                        infoEntity.setHeadimg(url_path);
                                        infoEntity.setNickname(nickName);
                                        Log.e("nickName",nickName);
                                        // Code 200 makes the handler copy the entity's nickname
                                        // into the label. With several array entries, each one
                                        // overwrites the entity and sends another 200 message.
                                        Message message = new Message();
                                        message.what = 200;
                                        handler.sendMessage(message);
                                    }

                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void register() {

        // The inviter may be empty and is sent unchanged as the `share` parameter.
        String iniviter = mEditeInivite.getText().toString();
        String userName = mEditTextCount.getText().toString();
        String password = mEditTextPassword.getText().toString();


        Log.e("邀请人",iniviter);
        Log.e("用户名",userName);
        OkHttpUtils.post()
                .url(path)
                .addParams("username",userName)
                .addParams("psw",password)
                .addParams("share",iniviter)
                .addParams("verify",mEditCheckNum.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network failures are only logged, so the user sees no toast.
                        Log.e("错","cuo");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("请求之后的返回结果:",response);
                        if (response != null) {
                            try {
                                JSONObject mJSONObject;
                                String data;
                                mJSONObject = new JSONObject(response);
                                // The status goes to the handler in a Bundle under code 100, and
                                // the handler treats anything other than 1 (including 0 from a
                                // missing field) as a failure.
                                int status = mJSONObject.optInt("status");
                                String info = mJSONObject.optString("info");
                                data = mJSONObject.optString("data");
                                UserEntity user = new UserEntity();
                                user.setData(data);
                                Message msg = new Message();
                                msg.what = 100;
                                Bundle b = new Bundle();
                                b.putInt("status", status);
                                msg.setData(b);
                                handler.sendMessage(msg);

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Created with the activity on the main thread, so its messages are handled there and it may
     * touch views and show toasts.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                int status = msg.getData().getInt("status");
                // For example, status 0 shows the failure toast and leaves the screen open so the
                // user can retry.
                if (status != 1) {
                    Toast.makeText(UserRegisterActivity.this, "用户注册失败，请重新注册", Toast.LENGTH_SHORT).show();
                } else if (status == 1) {
                    Toast.makeText(UserRegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // Reuses the launching intent to carry the entered account back under "count"
                    // with result code 2, then closes the screen.
                    Intent intent = getIntent();
                    intent.putExtra("count", mEditTextCount.getText().toString());
                    setResult(REQUEST_CODEREGISTER, intent);
                    finish();
                }
            }
            if(msg.what == 200){
                if(infoEntity != null){
                    // `optString` returns "" for a missing nickname, so an absent value clears the
                    // label rather than leaving it unchanged.
                    if(infoEntity.getNickname() != null){
                        shareNickName.setText(infoEntity.getNickname());
                    }
                }
            }
        }
    };
    private void sendMes() {

        // The account is not validated here; `sendMes` is not gated by `isUserValued`.
        number = mEditTextCount.getText().toString();

        Log.e("手机号码",number);
        String psw = mEditTextPassword.getText().toString();

        // Mobile number and session id are passed as query parameters of a GET request.
        pathCheck = "http://203.0.113.10/applefarm/index.php/home/user/sendmes?mobile=" + number + "&PHPSESSID=" + uid;


        OkHttpUtils.get()
                .url(pathCheck)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("错","cuo");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("请求之后的返回结果:",response);
                        if (response != null) {
                            try {
                                JSONObject mJSONObject;
                                JSONObject data;
                                mJSONObject = new JSONObject(response);
                                int status = mJSONObject.optInt("status");
                                String info = mJSONObject.optString("info");
                                data = mJSONObject.optJSONObject("data");

                                // On status 1, a code-300 message is sent, which the handler does
                                // not act on. Both branches show the server's `info` text as a
                                // toast.
                                if (1 == status) {
                                    Message msg = new Message();
                                    msg.what = 300;
                                    Bundle b = new Bundle();
                                    b.putInt("status", status);
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                    Toast.makeText(UserRegisterActivity.this, info, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(UserRegisterActivity.this, info, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * Binds the widgets from `activity_user_register`, so it must run after `setContentView`.
     */
    private void findView() {

        mEditTextCount = (EditText) findViewById(R.id.mEdiTextCount);
        mEditTextPassword = (EditText) findViewById(R.id.mEdiTextPassword);
        mEditCheckNum = (EditText) findViewById(R.id.checkNum);
        mBtnRegister = (Button) findViewById(R.id.mBtnRegister);
        send = (Button) findViewById(R.id.send);
        goBack = (Button) findViewById(R.id.go_back);
        mEditeInivite = findViewById(R.id.yaoqing);
        shareNickName = findViewById(R.id.share_nickName);
    }

    /**
     * Dispatches on the clicked view's id: back closes the screen, send requests an SMS code, and
     * register validates first.
     */
    public void myOnclick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.go_back:
                UserRegisterActivity.this.finish();
                break;

            case R.id.send:
                sendMes();
                break;
            case R.id.mBtnRegister:
                Log.e("-----","你点击了按钮");
                // Validation shows its own toast and clears the offending fields, so nothing is
                // posted when it fails.
                if (isUserValued(mEditTextCount, mEditTextPassword)) {
                    register();
                }
                break;
        }

    }

    /**
     * Checks the trimmed account against exactly 11 digits and the trimmed password against at
     * least 6 ASCII letters or digits. For example, "1380000000" (10 digits) fails and clears both
     * fields, while a valid account with "abc12" clears only the password. `register` reads the
     * fields again without trimming.
     */
    public  boolean isUserValued(EditText count, EditText password){
        boolean valid=false;
        String countReg="[0-9]{11}";
        String pwdReg="[a-zA-Z0-9]{6,}";
        Log.e("----",count.getText().toString().trim());
        if(count.getText().toString().trim().matches(countReg)){
            if(password.getText().toString().trim().matches(pwdReg)){

                valid=true;
            }else{
                Toast.makeText(UserRegisterActivity.this,"密码错误,请重新输入",Toast.LENGTH_SHORT).show();
                // Clears the activity's own fields rather than the parameters; from `myOnclick`
                // they are the same views.
                mEditTextPassword.getText().clear();
            }
        }else{

            Toast.makeText(UserRegisterActivity.this,"用户名格式不正确,请重新输入",Toast.LENGTH_SHORT).show();

            mEditTextCount.getText().clear();
            mEditTextPassword.getText().clear();
        }

        return  valid;
    }
}
