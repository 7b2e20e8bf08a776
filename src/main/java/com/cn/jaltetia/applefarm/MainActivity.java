/*
 * Runs the main farm screen. On creation it registers with EventBus and a local broadcast
 * receiver, fetches the player's profile and system messages over HTTP, attaches the farm and
 * friend-list fragments, and starts background music and the drifting cloud animations. Server
 * pushes reach the receiver: "laba" messages show a scrolling banner and start a sender lookup
 * whose reply comes back to the handler as what 300, while farm-plot messages are forwarded as
 * PlaceMsg events on EventBus. The player's own profile comes back as what 200 and fills the name,
 * level and round avatar. The session string from the launching Intent is sent as PHPSESSID with
 * both requests and is passed on to the activities opened from here.
 */
package com.cn.jaltetia.applefarm;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.cn.jaltetia.applefarm.entity.Laba;
import com.cn.jaltetia.applefarm.entity.RefreshMsg;
import com.cn.jaltetia.applefarm.entity.PlaceMsg;
import com.cn.jaltetia.applefarm.entity.UserInfoEntity;
import com.cn.jaltetia.applefarm.fragments.LeftFriendMenuFragment;
import com.cn.jaltetia.applefarm.fragments.SecondFragment;
import com.cn.jaltetia.applefarm.service.BackMusicService;
import com.cn.jaltetia.applefarm.service.MyService;
import com.cn.jaltetia.applefarm.utils.SaveAndLoadCaoZuo;
import com.cn.jaltetia.applefarm.view.MarqueeTextView;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private ImageView chat, backBag, exchangeStore, store, touXiang;
    private AutoRelativeLayout right_btm, right, right_wi,right_friend_wi;
    private AutoFrameLayout second;
    private Button storeArrow, friendsArrow;
    private SecondFragment secondFragment;
    private LeftFriendMenuFragment leftFriendMenFragment;
    /**
     * Session string read from the "datas" Intent extra; it goes into request URLs and is handed
     * to every child activity and fragment.
     */
    public String data;
    private FragmentTransaction farmTransaction, friendMenuTransaction;
    /**
     * Each flag is true while its panel sits in its starting position; a click on its arrow
     * scrolls the panel and flips the flag, so the flag must stay in step with the panel's scroll
     * offset.
     */
    private boolean isRightArrowGoBack = true, isBottomArrowGoBack = true, isLeftFriendListArrowGoBack = true;
    /**
     * Cloud images moved by setCold; coldTh stays hidden until the second phase of that method.
     */
    private ImageView cold, coldT, coldTh;
    private String path;
    private MarqueeTextView labaContent;
    private AutoLinearLayout labaLayout;
    /**
     * Every banner message the receiver builds is appended here.
     */
    List<Laba> labas = new ArrayList<>();
    private TextView nicName, level;
    /**
     * Created once with the activity, so registerBroadcast and unregisterBroadcast act on the same
     * instance.
     */
    private MessageBroadcastReceiver receiver = new MessageBroadcastReceiver();
    private String uid;
    /**
     * Latest banner message; the receiver replaces it on each "laba" push, and the what 300 branch
     * of the handler fills in the sender before storing it.
     */
    private Laba laba;
    /**
     * Holds the player's own profile at index 0, which the handler reads for what 200; a
     * RefreshMsg with value 2 clears it and loads it again.
     */
    List<UserInfoEntity> entities = new ArrayList<>();
    Context context;
    /**
     * Built by the no-argument constructor during activity construction, so it is bound to the
     * main thread's Looper and its handleMessage can touch views even when messages come from
     * network callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Own profile loaded: fill nickname, level and avatar from the first stored entity.
            if (msg.what == 200) {
                nicName.setText(entities.get(0).getNickname());
                Log.e("头地址", "http://203.0.113.10/applefarm/Public/Uploads/" + entities.get(0).getHeadimg());
                level.setText(entities.get(0).getLevel());
                // Glide decodes the image as a bitmap and center-crops it; the overridden
                // setResource wraps the bitmap in a circular RoundedBitmapDrawable before setting
                // it, which turns the square avatar into a circle.
                Glide.with(context).load("http://203.0.113.10/applefarm/Public/Uploads/" + entities.get(0).getHeadimg()).asBitmap().centerCrop().into(new BitmapImageViewTarget(touXiang) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        touXiang.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
            // Banner sender's profile loaded: record the banner only when it came from another
            // player.
            if (msg.what == 300) {
                if (msg.getData().getSerializable("userinfo") != null) {
                    UserInfoEntity userInfoEntity = (UserInfoEntity) msg.getData().getSerializable("userinfo");
                    // A sender with a null or empty id leaves the banner unrecorded.
                    if ("".equals(userInfoEntity.getId()) || userInfoEntity.getId() == null) {
                    } else {
                        // A sender id equal to the player's own id means the player's own banner,
                        // which is not recorded.
                        if (entities.get(0).getId().equals(userInfoEntity.getId())) {

                        } else {
                            // The username set by the receiver is replaced by the nickname from
                            // the profile, the sender id is added, and the banner goes into the
                            // shared static listLaba.
                            if (laba != null) {
                                laba.setFrom_user(userInfoEntity.getNickname());
                                laba.setId(userInfoEntity.getId());
                                SaveAndLoadCaoZuo.listLaba.add(laba);
                            }
                        }

                    }
                }
            }

        }
    };

    /**
     * Back tears down the whole app: result code 1, the saved "datas" entry in "data_info" is
     * emptied, both services are stopped, the receiver is unregistered, the shared system message
     * list is cleared, and WelcomeActivity is finished if its static reference is set.
     * System.exit(0) then ends the process, so the return after it is not reached; any other key
     * returns false and keeps default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            setResult(1, intent);
            SharedPreferences prefs = getSharedPreferences("data_info", MODE_PRIVATE);
            prefs.edit().putString("datas", "").commit();
            stopService(new Intent(this, MyService.class));
            Intent intent1 = new Intent(this, BackMusicService.class);
            stopService(intent1);
            unregisterBroadcast();
            SaveAndLoadCaoZuo.list.clear();
            if (WelcomeActivity.activity != null) {
                WelcomeActivity.activity.finish();
            }
            System.exit(0);
            return true;
        }
        return false;
    }

    /**
     * Order matters: the fullscreen flag has to be set before setContentView, findView has to fill
     * the view fields before initData and setListener use them, and the static activity reference
     * is set so other screens can reach this one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        setContentView(R.layout.activity_main);
        activity = this;
        registerBroadcast();
        findView();
        initData();
        setListener();
        setBackMusic();
    }

    /**
     * Music stops whenever the screen leaves the foreground; onRestart starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("backMusic", "=====");
        Intent intent = new Intent(this, BackMusicService.class);
        stopService(intent);

    }

    /**
     * onRestart runs only after an onStop, so first launch relies on setBackMusic from onCreate
     * instead.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Intent intent = new Intent(this, BackMusicService.class);
        startService(intent);

    }

    /**
     * Undoes both registrations made in onCreate so no EventBus event or broadcast reaches a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.e("backMusic", "=====");
        Intent intent = new Intent(this, BackMusicService.class);
        stopService(intent);
        unregisterBroadcast();
    }

    /**
     * Sets up the banner and the fragments, reads the session and user id, and starts both network
     * requests.
     */
    private void initData() {
        context = this;
        // The banner row stays hidden until a "laba" push arrives.
        labaLayout.setVisibility(View.GONE);
        // Alpha runs from 0 to 255, so 220 leaves the background slightly see-through.
        findViewById(R.id.view).getBackground().setAlpha(220);
        // A marquee scrolls only while its TextView has focus, hence focusable together with the
        // MARQUEE ellipsize mode.
        labaContent.setFocusable(true);
        labaContent.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        findViewById(R.id.lalalaba).getBackground().setAlpha(230);
        Intent intent = getIntent();
        data = intent.getStringExtra("datas");
        SharedPreferences sp = getSharedPreferences("user_id", MODE_PRIVATE);
        // Own user id from "user_id" prefs, empty when never saved; getData sends it as the "uid"
        // form parameter.
        sid = sp.getString("sid", "");
        SharedPreferences spp = getSharedPreferences("key", MODE_PRIVATE);
        SharedPreferences.Editor editor = spp.edit();
        // Marks the first launch as done in the "key" prefs.
        editor.putBoolean("isFirstIn", false);
        editor.commit();
        // uid holds the same session string as data and is used as PHPSESSID in getData.
        uid = data;
        getData(sid, true);
        if (secondFragment == null) {
            secondFragment = new SecondFragment();
        }

        // One Bundle carrying "data" is given to both fragments.
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        secondFragment.setArguments(bundle);
        // A FragmentTransaction can be committed only once; the fields are null on first creation,
        // so each gets a fresh transaction here.
        if (farmTransaction == null) {
            farmTransaction = getSupportFragmentManager().beginTransaction();
        }
        // A fragment not yet attached is added into its container; one already attached is only
        // shown.
        if (!secondFragment.isAdded()) {
            Log.e("是否已经添加", "是的");
            farmTransaction.add(R.id.second, secondFragment);
        } else {
            farmTransaction.show(secondFragment);
        }
        farmTransaction.commit();
        if (leftFriendMenFragment == null) {
            leftFriendMenFragment = new LeftFriendMenuFragment();
        }
        leftFriendMenFragment.setArguments(bundle);
        if (friendMenuTransaction == null) {
            friendMenuTransaction = getSupportFragmentManager().beginTransaction();
        }
        if (!leftFriendMenFragment.isAdded()) {
            friendMenuTransaction.add(R.id.right_friend_wi, leftFriendMenFragment);
        } else {
            friendMenuTransaction.show(leftFriendMenFragment);
        }
        friendMenuTransaction.commit();
        Log.e("====", second.getChildAt(0) + "");

        getSystemMsg();

    }

    /**
     * GETs system messages; when status is 1, each non-empty "content" of the "data" array is
     * appended to the shared SaveAndLoadCaoZuo.list. Network errors and malformed JSON leave the
     * list unchanged.
     */
    private void getSystemMsg() {
        String pathSystem = "http://203.0.113.10/applefarm/index.php/home/system/sendsystem?PHPSESSID=" + data;
        OkHttpUtils.get().url(pathSystem).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    Log.e("系统消息", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.optInt("status");
                        if (status == 1) {
                            String info = json.optString("info");
                            // This local data shadows the session field inside the callback.
                            JSONArray data = json.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                String content = jsonObject.optString("content");
                                if (!"".equals(content)) {
                                    SaveAndLoadCaoZuo.list.add(content);
                                    Log.e("消息", "" + SaveAndLoadCaoZuo.list.size());
                                }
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
     * Starts the background music service; onStop and onRestart stop and start it again later.
     */
    private void setBackMusic() {
        Intent intent = new Intent(this, BackMusicService.class);
        intent.addFlags(Service.START_FLAG_RETRY);
        startService(intent);
    }

    /**
     * Every view gets its own listener object, but they share the static lastClickTime, so the
     * half-second debounce covers all buttons together. setCold starts the clouds once listeners
     * are set.
     */
    private void setListener() {
        chat.setOnClickListener(new MyOnclickListener());
        backBag.setOnClickListener(new MyOnclickListener());
        exchangeStore.setOnClickListener(new MyOnclickListener());
        store.setOnClickListener(new MyOnclickListener());
        storeArrow.setOnClickListener(new MyOnclickListener());
        friendsArrow.setOnClickListener(new MyOnclickListener());
        touXiang.setOnClickListener(new MyOnclickListener());
        labaContent.setOnClickListener(new MyOnclickListener());
        setCold();
    }

    /**
     * Own user id from prefs, filled in initData before the first getData call.
     */
    private String sid;

    /**
     * Posts a profile request with PHPSESSID=uid in the URL. With isSelfDataId true it sends the
     * stored sid as "uid" and fromName is ignored; otherwise it sends fromName as "username". Each
     * entry of a status-1 reply becomes a UserInfoEntity, which goes to the handler as what 200
     * for the own profile or what 300 for another player.
     */
    private void getData(final String fromName, final boolean isSelfDataId) {
        // path is rewritten on each call, so it always reflects the latest request.
        path = "http://203.0.113.10/applefarm/index.php/home/user/getUser?PHPSESSID=" + uid;
        PostFormBuilder postFormBuilder;
        if (isSelfDataId) {
            postFormBuilder = OkHttpUtils.post().url(path).addParams("uid", sid);
        } else {
            postFormBuilder = OkHttpUtils.post().url(path).addParams("username", fromName);
        }
        postFormBuilder.build().execute(new StringCallback() {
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
                            JSONArray data = json.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                final String id1 = jsonObject.optString("id");
                                String username = jsonObject.optString("username");
                                String nickname = jsonObject.optString("nickname");
                                // Only the own profile saves its nickname and id to the
                                // "userinfoNickName" prefs.
                                if (isSelfDataId) {
                                    SharedPreferences.Editor editor = getSharedPreferences("userinfoNickName", MODE_PRIVATE).edit();
                                    editor.putString("nickName", nickname);
                                    editor.putString("id", id1);
                                    editor.commit();
                                }
                                String sex = jsonObject.optString("sex");
                                String headimg = jsonObject.optString("headimg");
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
                                // The entity receives only id, sex, appleNum, names, level, cash,
                                // username, headimg and nickname from the parsed fields.
                                UserInfoEntity infoEntity = new UserInfoEntity();
                                infoEntity.setId(id1);
                                infoEntity.setSex(sex);
                                infoEntity.setAppleNum(appleNum);
                                infoEntity.setNames(names);
                                infoEntity.setLevel(level);
                                infoEntity.setCash(cash);
                                infoEntity.setUsername(username);
                                infoEntity.setHeadimg(headimg);
                                infoEntity.setNickname(nickname);
                                // Own profile: added to entities and signalled with an empty what
                                // 200. Other player: the entity travels inside the message Bundle
                                // under "userinfo" as a Serializable.
                                if (isSelfDataId) {
                                    handler.sendEmptyMessage(200);
                                    entities.add(infoEntity);
                                } else {
                                    Message m = new Message();
                                    m.what = 300;
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("userinfo", infoEntity);
                                    m.setData(bundle);
                                    handler.sendMessage(m);
                                }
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
     * Ignores any click that comes 500 ms or less after the last accepted one. Example: accepted
     * at 1000 ms, click at 1400 gives 400, ignored and lastClickTime stays 1000; click at 1600
     * gives 600, accepted and the time is reset.
     */
    private class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent in = new Intent();
            long now = System.currentTimeMillis();
            if (now - lastClickTime > 500) {
                Log.e("斤", (now - lastClickTime) + "");
                lastClickTime = System.currentTimeMillis();
                switch (v.getId()) {
                    case R.id.info:
                        in.setClass(MainActivity.this, OtherChatActivity.class);
                        in.putExtra("uid", data);
                        startActivity(in);
                        break;
                    case R.id.pack:
                        in.setClass(MainActivity.this, PackActivity.class);
                        in.putExtra("data", data);
                        startActivity(in);
                        break;
                    case R.id.exchange_store:
                        in.setClass(MainActivity.this, ExchangeStoreActivity.class);
                        in.putExtra("data", data);
                        startActivity(in);
                        break;
                    case R.id.store:
                        in.setClass(MainActivity.this, StoreActivity.class);
                        in.putExtra("data", data);
                        startActivity(in);
                        break;
                    case R.id.store_arrow:
                        // scrollBy with a negative x moves the content right by the width of
                        // right_wi; e.g. width 200 takes scrollX from 0 to -200, and the next
                        // click adds 200 back to 0. The toggle returns to the start only if the
                        // width has not changed between clicks.
                        int width = right_wi.getWidth();
                        if (isRightArrowGoBack) {
                            right_btm.scrollBy(-width, 0);
                            storeArrow.setBackgroundResource(R.drawable.lashen);
                            isRightArrowGoBack = false;
                        } else {
                            right_btm.scrollBy(width, 0);
                            storeArrow.setBackgroundResource(R.drawable.shousuo);
                            isRightArrowGoBack = true;
                        }
                        break;
                    case R.id.friends_arrow:
                        // Same toggle for the friend list, using the width of the container that
                        // holds LeftFriendMenuFragment.
                        int width1 = right_friend_wi.getWidth();
                        if (isLeftFriendListArrowGoBack) {
                            right.scrollBy(-width1, 0);
                            friendsArrow.setBackgroundResource(R.drawable.lashen);
                            isLeftFriendListArrowGoBack = false;
                        } else {
                            right.scrollBy(width1, 0);
                            friendsArrow.setBackgroundResource(R.drawable.shousuo);
                            isLeftFriendListArrowGoBack = true;
                        }
                        break;
                    case R.id.touxiang:
                        //开启用户信息界面
                        Intent intent = new Intent();
                        // Passes the session string under "uid", the same value this screen uses
                        // as PHPSESSID.
                        intent.putExtra("uid", uid);
                        intent.setClass(MainActivity.this, PersonInfoActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.laba_content:
                        //开启聊天界面
                        if (labaContent.getText() != null && !"".equals(labaContent.getText().toString())) {
                            Intent i = new Intent();
                            if (laba != null) {
                                i.putExtra("uid", uid);
                                i.setClass(MainActivity.this, OtherChatActivity.class);
                                startActivity(i);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Builds the cloud animations on a worker thread and hands each start to the UI thread through
     * runOnUiThread, since views must be animated there. coldT moves one own width right over 60 s
     * once and stays there (fillAfter); cold loops from one width left to one width right every
     * 120 s forever.
     */
    private void setCold() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                final TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                translateAnimation.setDuration(60000);
                translateAnimation.setInterpolator(new LinearInterpolator());
                translateAnimation.setFillAfter(true);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.i("information", " onAnimationStart" + " animation 1" + " left: " + cold.getLeft() + " x :" + cold.getX());
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the one-shot animation ends, the coldT field is set to null.
                        coldT = null;
                        Log.i("information", "onAnimationEnd" + " animation 1" + " left: " + cold.getLeft() + " x :" + cold.getX());
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.i("information", "onAnimationRepeat" + " animation 1" + " left: " + cold.getLeft() + " x :" + cold.getX());
                    }
                });
                // Offsets are fractions of the view's own width: -1.0 to 1.0 crosses two widths in
                // 120 s with linear speed.
                final TranslateAnimation translateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                translateAnimation1.setDuration(120000);
                translateAnimation1.setRepeatMode(Animation.RESTART);
                translateAnimation1.setInterpolator(new LinearInterpolator());
                translateAnimation1.setRepeatCount(Animation.INFINITE);
                translateAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.i("information", " onAnimationStart" + " animation " + " left: " + cold.getLeft() + " x :" + cold.getX());
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.i("information", "onAnimationEnd" + " animation " + " left: " + cold.getLeft() + " x :" + cold.getX());

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.i("information", "onAnimationRepeat" + " animation " + " left: " + cold.getLeft() + " x :" + cold.getX());
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cold.startAnimation(translateAnimation1);
                        coldT.startAnimation(translateAnimation);
                    }
                });

                // Waits 60050 ms, just past the 60 s one-shot animation, so coldTh appears as
                // coldT finishes. Both loops last 120 s, so the two looping clouds run half a
                // cycle apart.
                SystemClock.sleep(60050);
                final TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                translateAnimation2.setDuration(120000);
                translateAnimation2.setRepeatMode(Animation.RESTART);
                translateAnimation2.setInterpolator(new LinearInterpolator());
                translateAnimation2.setRepeatCount(Animation.INFINITE);
                translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.i("information", " onAnimationStart" + " animation 2" + " left: " + cold.getLeft() + " x :" + cold.getX());
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.i("information", "onAnimationEnd" + " animation 2" + " left: " + cold.getLeft() + " x :" + cold.getX());

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.i("information", "onAnimationRepeat" + " animation 2" + " left: " + cold.getLeft() + " x :" + cold.getX());
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // coldTh is made visible only now, so it is hidden for the first minute.
                        coldTh.setVisibility(View.VISIBLE);
                        coldTh.startAnimation(translateAnimation2);
                    }
                });
            }
        }.start();
    }

    /**
     * Static, so it is shared by all listener instances and survives a new MainActivity instance
     * in the same process.
     */
    static long lastClickTime = 0;

    /**
     * Binds every view field; it must run before initData, setListener and setCold, which use
     * these fields.
     */
    private void findView() {
        chat = (ImageView) findViewById(R.id.info);
        backBag = (ImageView) findViewById(R.id.pack);
        exchangeStore = (ImageView) findViewById(R.id.exchange_store);
        store = (ImageView) findViewById(R.id.store);
        storeArrow = (Button) findViewById(R.id.store_arrow);
        friendsArrow = (Button) findViewById(R.id.friends_arrow);
        right_btm = (AutoRelativeLayout) findViewById(R.id.right_btm);
        right = (AutoRelativeLayout) findViewById(R.id.right);
        right_wi = (AutoRelativeLayout) findViewById(R.id.right_wi);
        right_friend_wi = (AutoRelativeLayout) findViewById(R.id.right_friend_wi);
        second = (AutoFrameLayout) findViewById(R.id.second);
        cold = (ImageView) findViewById(R.id.cold);
        coldT = (ImageView) findViewById(R.id.cold_t);
        coldTh = (ImageView) findViewById(R.id.cold_th);
        touXiang = (ImageView) findViewById(R.id.touxiang);
        labaContent = (MarqueeTextView) findViewById(R.id.laba_content);
        nicName = (TextView) findViewById(R.id.name);
        level = (TextView) findViewById(R.id.level);
        labaLayout = (AutoLinearLayout) findViewById(R.id.lalalaba);
    }

    @Subscribe
    public void onEventMainThread(RefreshMsg m) {
        switch (m.msg) {
            case 2:
                Log.e("死了", "是滴");
                entities.clear();
                getData(sid, true);
                break;
        }
    }

    /**
     * Handles pushes sent on the local "com.commonlibrary.mina" action; LocalBroadcastManager
     * calls onReceive on the main thread, so views are changed directly.
     */
    private class MessageBroadcastReceiver extends BroadcastReceiver {
        /**
         * Set when the receiver is created; it is moved forward only when two pushes come within
         * 19999 ms of each other and feeds only the log.
         */
        long lastReceiveTime = System.currentTimeMillis();

        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("message");
            long now = System.currentTimeMillis();
            Log.e("当前事件", lastReceiveTime + "--------" + now);
            if (now - lastReceiveTime <= 19999)
                lastReceiveTime = System.currentTimeMillis();
            Log.i("xiaoxi", value);
            // The first substring test that matches picks the branch, and inside it the exact
            // "type" must also match; otherwise the message is dropped and no later branch is
            // tried.
            if (value.contains("laba")) {
                try {
                    JSONObject json = new JSONObject(value);
                    String type = json.optString("type");
                    if ("laba".equals(type)) {
                        MainActivity.this.labaLayout.setVisibility(View.VISIBLE);
                        String content = json.optString("content");
                        String from_user = json.optString("from_user");
                        // Looks up the sender by username; the reply reaches the handler as what
                        // 300 and completes the laba built below.
                        MainActivity.this.getData(from_user, false);
                        // Each banner push replaces the previous laba, so the handler always fills
                        // the most recent one.
                        laba = new Laba();
                        laba.setContent(content);
                        laba.setFrom_user(from_user);
                        labaContent.setText(content);

                        // ABSOLUTE units are pixels: the text slides from x 1 to x -300 over 20 s,
                        // played once.
                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 1.0f, Animation.ABSOLUTE, -300, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
                        translateAnimation.setDuration(20000);
                        translateAnimation.setRepeatCount(0);
                        translateAnimation.setRepeatMode(Animation.RESTART);
                        // setAnimation plus startNow starts the slide at once; the listener hides
                        // the banner row again when the slide ends.
                        labaContent.setAnimation(translateAnimation);
                        translateAnimation.startNow();
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                MainActivity.this.labaLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        Log.e("喇叭的长度", "" + labaContent.getText().length());

                        labas.add(laba);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (value.contains("mes_apple")) {
                try {
                    JSONObject json = new JSONObject(value);
                    String type = json.optString("type");
                    if ("mes_apple".equals(type)) {
                        String message = json.optString("message");
                        // optInt yields 0 when "place_id" is missing or not a number.
                        int place_id = json.optInt("place_id");
                        // Harvest message for a plot, sent to EventBus subscribers with tag
                        // "gain".
                        PlaceMsg m = new PlaceMsg("gain");
                        m.setContents(message);
                        m.setPlaceId(place_id);
                        EventBus.getDefault().post(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (value.contains("mes_event")) {
                try {
                    JSONObject json = new JSONObject(value);
                    String type = json.optString("type");
                    if ("mes_event".equals(type)) {
                        Log.e("type", type);
                        String message = json.optString("message");
                        int place_id = json.optInt("place_id");
                        int event_id = json.optInt("event_id");
                        // Event message: like "gain" but also carries event_id, tagged "event".
                        PlaceMsg m = new PlaceMsg("event");
                        m.setContents(message);
                        m.setPlaceId(place_id);
                        m.setEventId(event_id);
                        EventBus.getDefault().post(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (value.contains("mes_die")) {
                try {
                    JSONObject json = new JSONObject(value);
                    String type = json.optString("type");
                    if ("mes_die".equals(type)) {
                        String message = json.optString("message");
                        int place_id = json.optInt("place_id");
                        int is_die = json.optInt("isDie");
                        // Death message; the flag comes from the JSON key "isDie" and is tagged
                        // "die".
                        PlaceMsg m = new PlaceMsg("die");
                        m.setContents(message);
                        m.setIsDie(is_die);
                        m.setPlaceId(place_id);
                        EventBus.getDefault().post(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (value.contains("mes_growp")) {
                try {
                    JSONObject json = new JSONObject(value);
                    String type = json.optString("type");
                    if ("mes_growp".equals(type)) {
                        String message = json.optString("message");
                        int place_id = json.optInt("place_id");
                        // Growth message; subscribers have to match the tag spelled exactly
                        // "grouth".
                        PlaceMsg m = new PlaceMsg("grouth");
                        m.setContents(message);
                        m.setPlaceId(place_id);
                        EventBus.getDefault().post(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (value.contains("system")) {
                try {
                    JSONObject json = new JSONObject(value);
                    String type = json.optString("type");
                    if ("system".equals(type)) {
                        String message = json.optString("message");
                        // System messages join the same shared list that getSystemMsg fills.
                        SaveAndLoadCaoZuo.list.add(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent inside this app's process
     * arrive.
     */
    private void registerBroadcast() {
        //注册广播
        IntentFilter intentFilter = new IntentFilter("com.commonlibrary.mina");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                receiver, intentFilter);
    }


    /**
     * Called both on Back and in onDestroy.
     */
    private void unregisterBroadcast() {
        // 解除广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                receiver);
    }

    /**
     * Set in onCreate so other screens can reach this activity.
     */
    static Activity activity;
}
