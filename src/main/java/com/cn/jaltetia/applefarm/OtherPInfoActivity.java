/*
 * Shows another player's nickname, level and avatar from a ZhanYouEntity passed in the
 * "bundleData" bundle, and routes the user to that player's home, chat or gift screen. The home
 * button posts a PlaceMsg through EventBus and closes this screen. The chat and gift buttons start
 * new activities, passing the entity in a "bundledata" bundle, and then close. EventBus
 * registration in onCreate is paired with unregistration in onDestroy.
 */
package com.cn.jaltetia.applefarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.jaltetia.applefarm.entity.ChatEntity;
import com.cn.jaltetia.applefarm.entity.ChatMsg;
import com.cn.jaltetia.applefarm.entity.PlaceMsg;
import com.cn.jaltetia.applefarm.entity.ZhanYouEntity;
import com.cn.jaltetia.applefarm.manager.SessionManager;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OtherPInfoActivity extends AppCompatActivity {
    private Button zhuye; // 主页按钮
    private Button chat; //  聊天按钮
    private Button zengSongApple; // 赠送苹果按钮
    private TextView nickName; // 昵称
    private TextView level; // 等级
    private ImageView goBack;
    private ImageView imgTou;
    private EditText info;
    private ImageView commit;

    private  String  uid;
    private ZhanYouEntity friend; // 接收另一个用户的信息
    String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boring_layout_o);
        // Registering is valid because the class declares a @Subscribe method; the matching
        // unregister happens in onDestroy.
        EventBus.getDefault().register(this);
        findView();
        initData();
        setListener();
    }
    private void initData(){
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundleData");
        // The caller must supply the bundleData extra; if it is absent, bundle is null and this
        // line throws a NullPointerException.
        uid = bundle.getString("uid");
        friend = (ZhanYouEntity) bundle.getSerializable("entity");
        // The entity is optional; when it is absent, the labels and avatar keep their layout
        // defaults.
        if(friend != null){
            nickName.setText(friend.getNickname());
            level.setText(friend.getLevel());
            // The avatar is loaded from the uploads path plus headimg, and the tou drawable is
            // shown until the image arrives.
            Picasso.with(this).load("http://203.0.113.1/applefarm/Public/Uploads/"+friend.getHeadimg()).placeholder(R.drawable.tou).into(imgTou);
        }

    }
    private  void  setListener(){
        goBack.setOnClickListener(new MyOnclickListener());
        zhuye.setOnClickListener(new MyOnclickListener());
        zengSongApple.setOnClickListener(new MyOnclickListener());
        chat.setOnClickListener(new MyOnclickListener());
    }
    private  void findView(){
        goBack = (ImageView) findViewById(R.id.go_back);
        imgTou = (ImageView) findViewById(R.id.img_tou);
        nickName = (TextView) findViewById(R.id.nickName);
        level = (TextView) findViewById(R.id.level); // 等级
        zhuye = (Button) findViewById(R.id.zhuye);
        chat = (Button) findViewById(R.id.chat);
        zengSongApple = (Button) findViewById(R.id.zeng_song);
    }

    private class MyOnclickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // A fresh intent and bundle are built for each click, and only the chat and gift
            // branches use them.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            switch (view.getId()){
                case R.id.go_back:
                    Log.e("点击了嘛？","点击了");
                    finish();
                    break;
                case R.id.zhuye:
                    Log.e("点击了","主页");
                    // Tagged "friendinfo" and carrying the friend's id; when friend is null
                    // nothing is posted and the screen stays open.
                    PlaceMsg msg = new PlaceMsg("friendinfo");
                    if(friend != null){
                        msg.setContents(friend.getId());// 所要访问的好友的id
                        EventBus.getDefault().post(msg);
                        finish();
                    }
                    break;
                case R.id.chat:
                    Log.e("点击了","聊天");
                    Log.e("uid",uid);
                    // Chat sends both the entity and the uid inside the bundle, while the gift
                    // branch below sends the uid as a direct intent extra.
                    bundle.putSerializable("entity",friend);
                    bundle.putString("uid",uid);
                    intent.putExtra("bundledata",bundle);
                    intent.setClass(OtherPInfoActivity.this,ChatActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.zeng_song:
                    Log.e("点击了","赠送");
                    Log.e("uid",uid);
                    intent.putExtra("uid",uid);
                    bundle.putSerializable("entity",friend);
                    intent.putExtra("bundledata",bundle);
                    intent.setClass(OtherPInfoActivity.this, ZengSongApple.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }
    private void  setChat(){
        ChatEntity chatEntity = new ChatEntity();
        chatEntity.setContent(info.getText().toString());
        SessionManager.getInstance().writeToServer("{\"type\":\"say\",\"content\":"+info.getText().toString()+"}");
    }
    @Subscribe
    public void onEventAsync(final ChatMsg event) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
