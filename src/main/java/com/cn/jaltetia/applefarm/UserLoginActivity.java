/*
 * Runs the login screen: it waits for a session id, then lets the user log in, register or reset a
 * password, and remembers credentials on request. onCreate shows a transparent loading dialog and
 * fills the fields from the "user_info" preferences. The session id reaches datas either from a
 * background thread polling the "data_info" preferences or from a PlaceMsg event with msg "d", and
 * its arrival closes the dialog. Register, forgot-password and login are refused until datas is
 * non-empty, and datas is sent as PHPSESSID. A successful login stores the returned data as "sid"
 * and starts MainActivity, while back exits the process.
 */
package com.cn.jaltetia.applefarm;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.entity.PlaceMsg;
import com.cn.jaltetia.applefarm.entity.UserEntity;
import com.cn.jaltetia.applefarm.service.MyService;
import com.cn.jaltetia.applefarm.utils.NetUtils;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Field;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends AppCompatActivity {
    EditText mEditTextCount;
    EditText mEditTextPassword;
    private Button login;
    private Button mRegister;
    private Button forgivePwd;
    private CheckBox jiZhu;
    /**
     * Request code used when starting MainActivity. A result for it finishes this screen in
     * onActivityResult.
     */
    public final int REQUEST_CODE = 1;
    public final int REQUEST_CODEREGISTER = 2;//通过注册跳转到登录界面
    /**
     * Reassigned to whichever preferences file the last method opened ("user_info" or "user_id"),
     * so each use reloads it first.
     */
    SharedPreferences sp = null;
    String infos = "";
    /**
     * Session id. The empty string means it has not arrived yet and blocks register,
     * forgot-password and login. It is written by the polling thread and the EventBus subscriber,
     * and read on the main thread.
     */
    String datas = "";
    private SharedPreferences dataInfoPrefs;
    /**
     * Loading dialog from showWindow. It is non-null once init has run and is never reset, so the
     * null checks on it pass after that.
     */
    private AlertDialog dialog;
    private View layout;
    private String count;
    private static boolean flag = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops MyService and empties the stored session id, so a later init waits for a new
        // one. It then finishes the welcome screen if it is still referenced and ends the process
        // with System.exit(0). Other keys return false.
        boolean handled = false;
        Log.e("login", "back   " + event.getAction());
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MyService.class);
            stopService(intent);
            SharedPreferences sp = getSharedPreferences("data_info", MODE_PRIVATE);
            sp.edit().putString("datas", "").commit();
            if (WelcomeActivity.activity != null) {

                WelcomeActivity.activity.finish();
            }


            System.exit(0);

            handled = true;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        System.out.println("按下了back键   onBackPressed()");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_login);
        // Registered before init creates the dialog, so a PlaceMsg arriving this early finds
        // dialog null and is ignored.
        EventBus.getDefault().register(this);
        findView();
        init();
        setListener();

        //从本地获取用户的信息
        getLocalUser();

    }

    private void init() {
        showWindow();

        Log.e("是否选择", "" + jiZhu.isChecked());
        // getSP returns null unless both a stored name and a stored password are non-empty; in
        // that case both fields are cleared.
        if (jiZhu.isChecked()) {
            UserEntity user = getSP();
            if (user != null) {
                mEditTextCount.setText(user.getUserName());
                mEditTextPassword.setText(user.getPassword());
            } else {
                mEditTextCount.getText().clear();
                mEditTextPassword.getText().clear();
            }

        } else {
            mEditTextCount.getText().clear();
            mEditTextPassword.getText().clear();
        }

        //循环读取本地保存的datas，读到后关闭加载框
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs only when showWindow has created the dialog. It re-reads "data_info" on
                // every iteration until "datas" is non-empty, then posts 500 to close the dialog
                // and exits. If the value never arrives, the thread keeps running.
                if (dialog != null) {
                    while (true) {
                        dataInfoPrefs = getSharedPreferences("data_info", MODE_PRIVATE);
                        if (dataInfoPrefs != null) {
                            datas = dataInfoPrefs.getString("datas", "");
                        }

                        if (datas != null && !"".equals(datas)) {
                            handler.sendEmptyMessage(500);
                            break;
                        }
                    }
                }
            }
        }).start();


    }

    /**
     * Runs on the main thread, which receives results from the background thread and the network
     * callbacks. Messages 500 and 300 close the loading dialog, and 200 completes a login.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 500 && dialog != null) {

                close(dialog);

            }
            if(msg.what == 200 ){
                Intent in=new Intent();
                Log.e("这是登陆ssid",datas);
                // datas goes to MainActivity as the "datas" extra. The server's login data,
                // carried in the message bundle under "data", is saved as "sid" in the "user_id"
                // preferences.
                in.putExtra("datas",datas);
                sp = getSharedPreferences("user_id", MODE_PRIVATE);
                SharedPreferences.Editor edt = sp.edit();
                String data=msg.getData().getString("data");
                edt.putString("sid",data);
                edt.commit();
                in.setClass(UserLoginActivity.this,MainActivity.class);
                startActivityForResult(in,REQUEST_CODE);
                finish();

            }
            if (msg.what == 300 && dialog != null) {

                close(dialog);

            }
        }
    };

    private void showWindow() {
        layout = getLayoutInflater().inflate(R.layout.pro, null);
        layout.setLayoutParams(new AutoFrameLayout.LayoutParams(AutoFrameLayout.LayoutParams.MATCH_PARENT, AutoFrameLayout.LayoutParams.MATCH_PARENT));

        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(layout, 0, 0, 0, 0);
        Log.e("", "" + (layout.getHeight() + layout.getWidth()));
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is a quarter of the display width, for example 270 px on a 1080 px screen.
        // Alpha 0 makes the shown dialog window fully transparent, and taps outside it do not
        // cancel it.
        lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.25);

        dialogWindow.setLayout(lp.width, lp.height);
        lp.alpha = 0f;
        dialogWindow.setAttributes(lp);
    }

    //关闭对话框
    private void close(AlertDialog dialog) {
        try {
            // Uses reflection to set the showing flag declared in the dialog class's superclass to
            // true before calling dismiss(). Any reflection failure is printed, and dismiss()
            // still runs.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe()
    public void onEventBackground(PlaceMsg placeMsg) {
        // Only msg "d" is handled. Its contents become datas and, if non-empty, message 500 closes
        // the dialog, the same signal the polling thread sends. With the default @Subscribe thread
        // mode this runs on the posting thread, so closing the dialog is left to the main-thread
        // handler.
        switch (placeMsg.getMsg()) {
            case "d":
                Log.e("死了", "是滴");
                if (dialog != null) {
                    datas = placeMsg.getContents();
                    Log.e("datas", datas);
                    if (datas != null && !"".equals(datas)) {
                        handler.sendEmptyMessage(500);
                    }
                }

        }
    }

    private void setListener() {
        jiZhu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the box wipes the saved name and password. Checking it saves nothing
                // until the next successful login.
                if (false == isChecked) {
                    sp = getSharedPreferences("user_info", MODE_PRIVATE);
                    SharedPreferences.Editor edt = sp.edit();
                    edt.putString("count", "");
                    edt.putString("password", "");
                    edt.commit();
                }
            }
        });
    }

    private void findView() {
        mEditTextCount = (EditText) findViewById(R.id.mEdiTextCount);
        mEditTextPassword = (EditText) findViewById(R.id.mEdiTextPassword);
        login = (Button) findViewById(R.id.login);
        jiZhu = (CheckBox) findViewById(R.id.count_jizhu);
        forgivePwd = (Button) findViewById(R.id.forgivePwd);
        mRegister = (Button) findViewById(R.id.register);
    }
    /**
     * Click handler keyed on the clicked view's id. Each action needs datas, which is passed to
     * register and forgot-password as the "data" extra.
     */
    public void myOnclick(View v) {
        Intent in = new Intent();
        switch (v.getId()) {
            case R.id.register:
                    if(!"".equals(datas)){
                        in.setClass(this, UserRegisterActivity.class);
                        in.putExtra("data",datas);
                        startActivityForResult(in, REQUEST_CODEREGISTER);
                    }

                break;
            case R.id.forgivePwd:
                if(!"".equals(datas)){
                    in.putExtra("data",datas);
                    in.setClass(this, ForgivePwdActivity.class);
                    startActivity(in);
                }
                break;
            case R.id.login:
                Log.e("你点击了","登陆按钮");
                if(!"".equals(datas)){
                    // Login() sends the request asynchronously. A new loading window then replaces
                    // the dialog field when a network is available; without a network only a toast
                    // appears, and the request has already been issued.
                    Login();
                    if (dialog != null) {
                        if (!NetUtils.isNetworkAvailable(UserLoginActivity.this)) {
                            Toast.makeText(UserLoginActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                        } else {
                            showWindow();
                        }


                    }
                    Log.e("22222","看到这儿没222222");
                }else {
                    Toast.makeText(getApplicationContext(),"请重新登陆",Toast.LENGTH_SHORT).show();
                }
               break;
            default:
                break;
        }

    }

    public String path;

    private void Login() {

        if ("".equals(datas)) {
            Toast.makeText(this, "datas为空", Toast.LENGTH_SHORT).show();
        }
        // Builds the login URL with datas as PHPSESSID. The log line prints only the part before
        // '?', so the session id is not logged.
        path = "http://203.0.113.10/applefarm/index.php/home/user/login?PHPSESSID="+datas;
        Log.e("denglu " ,path.substring(0, path.indexOf('?')));
        final String userName = mEditTextCount.getText().toString();
        final String password = mEditTextPassword.getText().toString();

        if (path != null && path != "") {
            postLogin(userName, password);
        } else {
            Log.e("denglu ", userName);
        }

    }

    private void postLogin(final String userName, final String password) {
        // Posts username and psw as form fields. Status 0 or a network error shows a toast and
        // sends 300 to close the loading dialog, and status 1 sends 200 with the returned data.
        // Any other status or malformed JSON sends nothing and leaves the dialog open.
        OkHttpUtils.post().url(path)
                .addParams("username", userName)
                .addParams("psw", password)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(UserLoginActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(300);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("服务器返回的数据：",response);
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                //status 状态值表示数据是否返回正确 1 成功 0表示发生错误
                                int status = jsonObject.optInt("status");
                                Log.e("状态",""+status);

                                //如果状态值为0，用户名或者密码错误
                                if (status == 0) {
                                    Toast.makeText(UserLoginActivity.this, "用户名或者密码错误，请重新登陆", Toast.LENGTH_SHORT).show();
                                    handler.sendEmptyMessage(300);
                                } else if (1 == status) {//登陆成功
                                    Log.e("登陆","成功");
                                    String data = jsonObject.optString("data");

                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", data);
                                    UserEntity user = new UserEntity();
                                    user.setUserName(userName);
                                    user.setPassword(password);
                                    //登录成功创建SP
                                    if (jiZhu.isChecked() == true) {
                                        // Credentials are saved only when the remember box is
                                        // ticked at the moment the response arrives.
                                        createSP(user);
                                    }

                                    user.setData(data);
                                    Message message = new Message();
                                    message.what = 200;
                                    message.setData(bundle);
                                    handler.sendMessage(message);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });


    }

    //创建SP
    private void createSP(UserEntity user) {

        // Writes under the "count" and "password" keys of "user_info", the same keys that getSP,
        // getLocalUser and the checkbox listener use.
        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        SharedPreferences.Editor edt = sp.edit();
        edt.putString("count", user.getUserName());
        edt.putString("password", user.getPassword());
        edt.commit();

    }


    /**
     * Returns a user only when both the stored name and password are non-empty. Otherwise it
     * returns null, even if one of them was present.
     */
    private UserEntity getSP() {
        sp = getSharedPreferences("user_info", MODE_PRIVATE);
        String userName = sp.getString("count", "");
        Log.e(userName, "用户名");

        String pwd = sp.getString("password", "");
        Log.e(userName, "密码");
        UserEntity user = new UserEntity();
        if (userName != null && !"".equals(userName)) {
            user.setUserName(userName);
            Log.e(userName, "设置用户名");
        }
        if (userName != null && !"".equals(pwd)) {
            user.setPassword(pwd);
            Log.e(userName, "设置密码");
        }
        if ((userName != null && !"".equals(userName)) && (pwd != null && !"".equals(pwd))) {
            Log.e(userName, "返回");
        } else {
            Log.e(userName, "返回null");
            user = null;
        }


        return user;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration returns the account as the "count" extra, which is put into the account
        // field. A result for REQUEST_CODE finishes this screen, and a null Intent is ignored.
        if (data != null) {
            if (requestCode == REQUEST_CODEREGISTER) {
                String count = data.getStringExtra("count");
                //将用户名设置在手机号位置上
                mEditTextCount.setText(count);
            } else if (requestCode == REQUEST_CODE) {
                finish();


            }

        }


    }

    //判定用户名与密码是否规范
    public boolean isUserValued(EditText count, EditText pwd) {
        boolean value = false;

        // The account must be a letter followed by 1 to 11 letters or digits, 2 to 12 characters
        // in total: "a1" passes and "1ab" fails. The password must be 1 to 22 letters or digits.
        // matches() tests the whole untrimmed text.
        String reg = "[a-zA-Z][a-zA-Z0-9]{1,11}";
        String reg2 = "[a-zA-Z0-9]{1,22}";
        Log.e("XYY", count.getText().toString().length() + "");
        String str = count.getText().toString().trim();
        Log.e("XYY", "" + reg.matches(str));


        if (count.getText().toString().matches(reg)) {//用户名字符串匹配完毕
            if ((pwd.getText().toString()).matches(reg2)) {//密码字符串匹配完毕

                value = true;
            } else {
                // A bad password clears only the activity's password field; a bad account clears
                // both fields.
                Toast.makeText(UserLoginActivity.this, "密码错误,请重新输入", Toast.LENGTH_SHORT).show();
                mEditTextPassword.getText().clear();
            }
        } else {
            Toast.makeText(UserLoginActivity.this, "用户名格式不正确,请重新输入", Toast.LENGTH_SHORT).show();
            mEditTextCount.getText().clear();
            mEditTextPassword.getText().clear();
        }

        return value;
    }

    public void getLocalUser() {
        sp = getSharedPreferences("user_info",MODE_PRIVATE);
        String localCount = sp.getString("count", "");
        // Fills the fields only when both a stored name and password are non-empty; otherwise the
        // fields keep what init put in them.
        if (!"".equals(localCount)) {
            String localPwd = sp.getString("password", "");
            if (!"".equals(localPwd)) {
                //登陆界面直接显示本地用户与密码
                mEditTextCount.setText(localCount);
                mEditTextPassword.setText(localPwd);
            }
        }
    }
}
