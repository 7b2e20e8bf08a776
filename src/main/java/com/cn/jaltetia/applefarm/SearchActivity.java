/*
 * Looks up a user by the account name typed into the field, sending the session id received in the
 * "data" extra, and opens AddFriendActivity with the found user. The request callback fills a
 * single UserInfoEntity and sends message 200 to the handler. The handler passes that entity and
 * the session id to the next screen and then finishes this one, so pressing back does not return
 * to the search.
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

import com.cn.jaltetia.applefarm.entity.UserInfoEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private ImageView goBack;
    private EditText input;
    private Button search;
    /**
     * A single object, created the first time a record is parsed and then overwritten field by
     * field for each later record.
     */
    private UserInfoEntity infoEntity;
    private String getUserPath;
    /**
     * Stays null when the "data" extra is missing.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_pop_search);
        findSearch();
        init();
        listenSearch();
    }

    private void init() {
        Intent intent = getIntent();
        if (intent.getStringExtra("data") != null) {
            uid = intent.getStringExtra("data");
        }
    }

    private void listenSearch() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a prompt instead of sending the request.
                if (input.getText() == null || "".equals(input.getText().toString())) {
                    Toast.makeText(SearchActivity.this, "请输入要添加的好友账号", Toast.LENGTH_SHORT).show();
                } else {
                    // Only an exactly empty session id blocks the lookup; a null uid does not
                    // equal "" and still proceeds.
                    if (!"".equals(uid)){
                        getData();
                    }
                }
            }
        });
    }

    private void getData() {
        // The session id goes in the query string, and the typed account name goes in the body as
        // "username".
        getUserPath = "http://203.0.113.10/applefarm/index.php/home/user/getUser"+"?"+"PHPSESSID="+uid;
        OkHttpUtils
                .post()
                .url(getUserPath)
                .addParams("username",input.getText().toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            Log.e("个人信息", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int status = json.optInt("status");
                                String info = json.optString("info");
                                // Any status other than 1 shows the server's "info" text as a
                                // toast.
                                if (1 == status) {
                                    JSONArray data = json.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        String userId = jsonObject.optString("id");
                                        String username = jsonObject.optString("username");
                                        String nickname = jsonObject.optString("nickname");
                                        String sex = jsonObject.optString("sex");
                                        String headimg = jsonObject.optString("headimg");
                                        String farmName = jsonObject.optString("farm_name");
                                        String cash = jsonObject.optString("cash");
                                        String level = jsonObject.optString("level");
                                        String isFock = jsonObject.optString("is_fock");
                                        String names = jsonObject.optString("names");
                                        String blankNum = jsonObject.optString("blank_num");
                                        String status1 = jsonObject.optString("status");
                                        String lastTime = jsonObject.optString("last_time");
                                        String createTime = jsonObject.optString("create_time");
                                        String ip = jsonObject.optString("ip");
                                        String exp = jsonObject.optString("exp");
                                        String appleNum = jsonObject.optString("appleNum");
                                        // Created lazily, so repeated searches and multiple
                                        // records all fill the same instance.
                                        if (infoEntity == null){
                                            infoEntity = new UserInfoEntity();
                                        }
                                        infoEntity.setId(userId);
                                        infoEntity.setSex(sex);
                                        infoEntity.setAppleNum(appleNum);
                                        infoEntity.setNames(names);
                                        infoEntity.setLevel(level);
                                        infoEntity.setCash(cash);
                                        infoEntity.setUsername(username);
                                        infoEntity.setHeadimg(headimg);
                                        infoEntity.setNickname(nickname);
                                        Log.e("nickName", nickname);
                                        // One 200 message is sent per record; the handler reads
                                        // the infoEntity field rather than the message, so the
                                        // bundle built here is not what it uses.
                                        Message message = new Message();
                                        message.what = 200;
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("userinfo",infoEntity);
                                        handler.sendMessage(message);
                                    }
                                }else {
                                    Toast.makeText(SearchActivity.this, info, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void findSearch() {
        search = (Button) findViewById(R.id.search);
        input = (EditText) findViewById(R.id.input);
        goBack = (ImageView) findViewById(R.id.go_back);
    }

    /**
     * On 200, it hands the entity and the session id to AddFriendActivity and then finishes this
     * screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    // Guards against a 200 arriving before any record has been parsed into the
                    // entity.
                    if (infoEntity != null) {
                        Intent intent = new Intent();
                        intent.putExtra("entity",infoEntity);
                        intent.putExtra("data",uid);
                        intent.setClass(SearchActivity.this, AddFriendActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }
        }
    };
}
