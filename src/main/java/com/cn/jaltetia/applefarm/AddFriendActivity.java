/*
 * Shows another user's profile and lets the signed-in user send that user a friend request. init
 * reads the session id and the target user's id from the starting Intent, either with a serialized
 * UserInfoEntity (its nickname and level are shown at once) or as a plain "userid" string, then
 * calls loadUser. loadUser posts to the getUser endpoint and its callback fills infoEntity and
 * sends message 200 to handler, which copies nickname, level and head image into the views.
 * Pressing the add button calls getData, a GET to the addFriend endpoint whose outcome is shown in
 * a toast. uid, friendId and infoEntity are the state these steps share.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cn.jaltetia.applefarm.entity.UserInfoEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//添加好友
public class AddFriendActivity extends AppCompatActivity {

    /**
     * Session id from the "data" extra, appended as PHPSESSID to every request URL here.
     */
    private String uid;
    private ImageView goBack;
    private ImageView imgTou;
    private TextView nickName;
    private TextView level;
    private Button addFriend;
    /**
     * Id of the profile being viewed; sent as friend_id when adding and as uid when loading the
     * profile.
     */
    private String friendId;
    private UserInfoEntity searchedUser;
    private String addFriendPath;
    /**
     * Filled lazily by the loadUser callback and read by handler on message 200; stays null until
     * a successful response arrives.
     */
    private UserInfoEntity infoEntity;
    private String getUserPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        // Views must be bound before init, because init may write the nickname and level straight
        // into them.
        findView();
        init();
        setListener();
    }

    private void setListener() {
        goBack.setOnClickListener(new MyOnclickListener());
        addFriend.setOnClickListener(new MyOnclickListener());
    }

    private void init() {
        Intent in = getIntent();
        if (in != null) {
            // The entity branch is taken when an "entity" extra exists and "data" is not the empty
            // string; a missing "data" extra gives null, which also passes this check.
            if (in.getSerializableExtra("entity")!=null&&!("".equals(in.getStringExtra("data")))){
                uid = in.getStringExtra("data");
                searchedUser=(UserInfoEntity) in.getSerializableExtra("entity");
                // Only empty strings are skipped here; a null id, nickname or level still passes
                // and is used.
                if (!"".equals(searchedUser.getId())){
                    friendId=searchedUser.getId();
                }
                if (!"".equals(searchedUser.getNickname())){
                    nickName.setText(searchedUser.getNickname());
                }if (!"".equals(searchedUser.getLevel())){
                    level.setText(searchedUser.getLevel());
                }
                // friendId is set only inside the check above, so it can still be null at this
                // point if the entity's id was empty.
                Log.e("username",friendId);
                loadUser();
            }else {
                // Fallback for callers that pass only the session id and a user id; if either
                // extra is the empty string, nothing is loaded and the screen keeps its layout
                // defaults.
                if (!"".equals(in.getStringExtra("data")) && !"".equals(in.getStringExtra("userid"))) {
                    uid = in.getStringExtra("data");
                    friendId=in.getStringExtra("userid");
                    Log.e("username",friendId);
                    loadUser();
                }
            }
        }

    }

    private void findView() {
        goBack = (ImageView) findViewById(R.id.go_back);
        imgTou = (ImageView) findViewById(R.id.img_tou);
        nickName = (TextView) findViewById(R.id.nickName);
        level = (TextView) findViewById(R.id.level);
        addFriend = (Button) findViewById(R.id.jiahaoyou);
    }

    private class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            Bundle b = new Bundle();
            switch (v.getId()) {
                // The add button sends the request; the Intent and Bundle built above are not used
                // by either case.
                case R.id.jiahaoyou:
                    getData();
                    Log.e("点击了","添加好友");
                    break;
                case R.id.go_back:
                    Log.e("点击了嘛？","点击了关闭");
                        finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the friend request for friendId using the current session; it can be sent again on
     * every click, with no guard against repeats.
     */
    private void getData() {
        // The session id goes into the URL, while friend_id is added as a query parameter by
        // addParams on this GET.
        addFriendPath = "http://203.0.113.10/applefarm/index.php/home/user/addFriend?PHPSESSID=" + uid;
        Log.e("sid",friendId);
        OkHttpUtils
                .get()
                .url(addFriendPath)
                .addParams("friend_id", friendId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            Log.e("添加好友", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                // optInt gives 0 when "status" is missing or not a number, so such
                                // a reply takes the failure branch and shows the server's "info"
                                // text.
                                int status = json.optInt("status");
                                String info = json.optString("info");
                                if (1 == status) {
                                    Message message = new Message();
                                    // Message 100 has no case in handler's switch and ends in its
                                    // default branch; the success toast is the only visible
                                    // result.
                                    message.what = 100;
                                    Toast.makeText(AddFriendActivity.this, "添加好友成功", Toast.LENGTH_SHORT).show();
                                    handler.sendMessage(message);
                                } else {
                                    Toast.makeText(AddFriendActivity.this, info, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    private void loadUser() {
        // Fetches the full profile of friendId so the screen also gets the head image, which the
        // Intent extras do not carry.
        getUserPath = "http://203.0.113.10/applefarm/index.php/home/user/getUser?PHPSESSID=" + uid;
        OkHttpUtils
                .post()
                .url(getUserPath)
                .addParams("uid", friendId)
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
                                if (1 == status) {
                                    // getJSONArray throws when "data" is missing or not an array;
                                    // that JSONException is caught below and the views keep their
                                    // current values.
                                    JSONArray data = json.getJSONArray("data");
                                    // Every element overwrites the same infoEntity and sends its
                                    // own 200 message; with two elements, both messages may
                                    // display the second one, since handler reads infoEntity when
                                    // the message is handled.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        String id1 = jsonObject.optString("id");
                                        String username = jsonObject.optString("username");
                                        String nickname = jsonObject.optString("nickname");
                                        String sex = jsonObject.optString("sex");
                                        String headimg = jsonObject.optString("headimg");
                                        String farmName = jsonObject.optString("farm_name");
                                        String cash = jsonObject.optString("cash");
                                        String level = jsonObject.optString("level");
                                        // Several of these values are parsed but only nine are
                                        // stored in infoEntity below.
                                        String is_fock = jsonObject.optString("is_fock");
                                        String names = jsonObject.optString("names");
                                        String blank_num = jsonObject.optString("blank_num");
                                        String status1 = jsonObject.optString("status");
                                        String last_time = jsonObject.optString("last_time");
                                        String create_time = jsonObject.optString("create_time");
                                        String ip = jsonObject.optString("ip");
                                        String exp = jsonObject.optString("exp");
                                        String appleNum = jsonObject.optString("appleNum");
                                        // Created once and reused, so later responses overwrite
                                        // fields rather than replacing the object.
                                        if (infoEntity == null) {
                                            infoEntity = new UserInfoEntity();
                                        }
                                        infoEntity.setId(id1);
                                        infoEntity.setSex(sex);
                                        infoEntity.setAppleNum(appleNum);
                                        infoEntity.setNames(names);
                                        infoEntity.setLevel(level);
                                        infoEntity.setCash(cash);
                                        infoEntity.setUsername(username);
                                        infoEntity.setHeadimg(headimg);
                                        infoEntity.setNickname(nickname);
                                        Log.e("nickName",nickname);
                                        Message message = new Message();
                                        message.what = 200;
                                        handler.sendMessage(message);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * Built with the no-argument constructor on the thread that creates the activity, so UI
     * updates from the network callbacks run on that thread's Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    // A null infoEntity means no profile has been parsed yet, so the message is
                    // ignored.
                    if (infoEntity != null) {
                        //nickName
                        if (!"".equals(infoEntity.getNickname())) {
                            nickName.setText(infoEntity.getNickname());
                        }
                        //level
                        if (!"".equals(infoEntity.getLevel())) {
                            level.setText(infoEntity.getLevel());
                        }
                        //head_img
                        if (!"".equals(infoEntity.getHeadimg())) {
                            // headimg is a file name relative to the server's Uploads folder;
                            // R.drawable.tou is shown until Glide finishes loading it.
                            Glide.with(AddFriendActivity.this)
                                    .load("http://203.0.113.10/applefarm/Public/Uploads/" + infoEntity.getHeadimg())
                                    .placeholder(R.drawable.tou)
                                    .into(imgTou);
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };
}
