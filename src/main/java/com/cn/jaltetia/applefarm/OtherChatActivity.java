/*
 * Shows a broadcast message list (the world tab) and a system message list, and lets the user post
 * a broadcast only while their pack count is above zero. onCreate binds the views, reads the
 * stored sid and the intent's uid, and then requests the pack. The pack response fills
 * packEntities, and message 200 to the handler turns that into hornNumber and the count label. A
 * successful send posts message 2345, which appends a Laba to SaveAndLoadCaoZuo.listLaba, clears
 * the input and fetches the pack again. Both adapters read the static lists in SaveAndLoadCaoZuo
 * directly, so whatever those shared lists hold is what the screen shows.
 */
package com.cn.jaltetia.applefarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.entity.Laba;
import com.cn.jaltetia.applefarm.entity.PackEntity;
import com.cn.jaltetia.applefarm.entity.UserInfoEntity;
import com.cn.jaltetia.applefarm.utils.SaveAndLoadCaoZuo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherChatActivity extends AppCompatActivity{
    private MsgAdapter adapter;
    private CaoZuoAdapter caoZuoAdapter;
    private Button shijie;
    private Button system;

    private ListView content;
    private ImageView goBack;
    private EditText info;//输入内容
    private Button commit;// 提交内容
    private Laba laba;
    private String sid; // 用户id
    private String uid; // 会话ID（PHPSESSID）
    private  String path;
    private  String getUserPath;
    List<Laba> entities = new ArrayList<>();
    List<String> caozuo = new ArrayList<>();
    /**
     * Cleared and refilled on every pack response; the handler only uses it when it holds exactly
     * zero or one entry.
     */
    List<PackEntity> packEntities = new ArrayList<>(); // 用于查看喇叭数目
    private TextView hornNum;
    /**
     * Send gate: the commit button only posts while this is above zero; it is set from things_num
     * in the pack response.
     */
    private int hornNumber = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Views must be bound first, because init sets the tab selection on the buttons and
        // setAdapter attaches to the list view.
        findView();
        init();
        setAdapter();
        setListener();
    }
    private void  setAdapter(){
        adapter = new MsgAdapter(this);
        caoZuoAdapter = new CaoZuoAdapter(this);
        content.setAdapter(adapter);
    }

    private  void init(){
        // Falls back to an empty sid when nothing is stored; sid is later sent as the uid
        // parameter when requesting the user's own info.
        SharedPreferences sharePre = getSharedPreferences("user_id", MODE_PRIVATE);
        sid = sharePre.getString("sid","");
        // The world tab starts selected to match the adapter installed in setAdapter; item clicks
        // only open a friend page while this stays selected.
        shijie.setSelected(true);
        system.setSelected(false);
        Intent in  = getIntent();
        // The Laba extra is optional, so each level of the bundle is null-checked before casting.
        if(in.getBundleExtra("data") != null){
            if(in.getBundleExtra("data").getSerializable("laba")!=null){
                laba = (Laba) in.getBundleExtra("data").getSerializable("laba");
            }
        }
        // The pack is only requested when a uid is supplied; without one hornNumber stays 0 and
        // every send attempt shows the shop toast.
        if(in.getStringExtra("uid") != null ){
            uid = in.getStringExtra("uid");
            Log.e("uid",uid);
            getDataFromNet(); // 获取背包信息获取喇叭数目

        }
    }
    private void  getDataFromNet(){
        path =  "http://203.0.113.1/applefarm/index.php/home/pack/getPack?PHPSESSID=" + uid;
        // Logs only the text before '?', which keeps the session id out of the log.
        Log.e("path",path.substring(0, path.indexOf('?')));
        OkHttpUtils.post().url(path)
                .addParams("things_id","7").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if(response != null){
                    Log.e("背包",response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int  status = json.optInt("status");
                        // 每次重新加载背包时丢弃旧数据
                        packEntities.clear();
                        // On any status other than 1 the list stays empty after the clear, so the
                        // handler shows X0.
                        if(1 == status){
                            Log.e("zhuanftia",""+status);
                            JSONArray data = json.getJSONArray("data");
                            for (int i=0;i<data.length();i++){
                                JSONObject json2 = data.getJSONObject(i);
                                String id1 = json2.optString("id");
                                String userId = json2.optString("uid");
                                String thingsId = json2.optString("things_id");
                                String thingsNum =json2.optString("things_num");
                                PackEntity packEntity = new PackEntity();
                                packEntity.setId(id1);
                                packEntity.setUid(userId);
                                packEntity.setThings_id(thingsId);
                                packEntity.setThings_num(thingsNum);
                                packEntities.add(packEntity);
                            }
                        }
                        // Sent whether or not status was 1, so a failed pack lookup resets the
                        // count to 0 instead of leaving a stale number.
                        handler.sendEmptyMessage(200);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Queries by uid=sid when isMe is true and by username otherwise; each record in the response
     * fills the same entity and posts message 300.
     */
    private  void  getUserInfo(String fromUser,final  boolean isMe){
        getUserPath =  "http://203.0.113.1/applefarm/index.php/home/user/getUser?PHPSESSID=" + uid;
        PostFormBuilder builder ;
        if(isMe){
            builder =  OkHttpUtils.post().url(getUserPath)
                    .addParams("uid",sid);
        }else{
            builder =  OkHttpUtils.post().url(getUserPath)
                    .addParams("username",fromUser);
        }
        builder.build().execute(new StringCallback() {
            // One entity per request, created lazily and overwritten by each record in the data
            // array.
            private  UserInfoEntity infoEntity;
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if(response != null){
                    Log.e("个人信息",response);
                    try {
                        JSONObject json = new JSONObject(response);
                        int  status = json.optInt("status");
                        if (1 == status) {
                            JSONArray data = json.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                String username = jsonObject.optString("username");
                                String nickname = jsonObject.optString("nickname");
                                String sex = jsonObject.optString("sex");
                                String headimg = jsonObject.optString("headimg");
                                String cash = jsonObject.optString("cash");
                                String level = jsonObject.optString("level");
                                String names = jsonObject.optString("names");
                                String appleNum = jsonObject.optString("appleNum"); // 苹果数量
                                if(infoEntity == null){
                                    infoEntity = new UserInfoEntity();
                                }
                                infoEntity.setSex(sex);
                                infoEntity.setAppleNum(appleNum);
                                infoEntity.setNames(names);
                                infoEntity.setLevel(level);
                                infoEntity.setCash(cash);
                                infoEntity.setUsername(username);
                                infoEntity.setHeadimg(headimg);
                                infoEntity.setNickname(nickname);
                                Log.e("nickName",nickname);
                                Message m  = new Message();
                                m.what = 300;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("userinfo",infoEntity);
                                handler.sendMessage(m);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
    /*
                增加事件
            */
    private void setListener() {
        shijie.setOnClickListener(new MyOnClickListener());
        system.setOnClickListener(new MyOnClickListener());
        goBack.setOnClickListener(new MyOnClickListener());
        commit.setOnClickListener(new MyOnClickListener());
        // Row taps open AddFriendActivity with the session uid as "data" and the tapped
        // broadcast's id as "userid", but only on the world tab.
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(shijie.isSelected()){
                    Intent intent = new Intent();
                    intent.setClass(OtherChatActivity.this,AddFriendActivity.class);
                    intent.putExtra("data", uid); // 传递ID用于查询好友
                    // The position i matches listLaba because MsgAdapter is backed by that same
                    // list; nothing starts when the list is empty.
                    if(SaveAndLoadCaoZuo.listLaba.size() > 0){
                        Log.e("userid", SaveAndLoadCaoZuo.listLaba.get(i).getId()+"====="+SaveAndLoadCaoZuo.listLaba.size());
                        intent.putExtra("userid",SaveAndLoadCaoZuo.listLaba.get(i).getId());
                        startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * 获取控件
     */
    private void findView() {
        content = (ListView) findViewById(R.id.content);
        shijie = (Button) findViewById(R.id.shijie);
        system = (Button) findViewById(R.id.system);
        goBack = (ImageView) findViewById(R.id.go_back);
        info = (EditText) findViewById(R.id.say);
        commit = (Button) findViewById(R.id.commit);
        hornNum = (TextView)findViewById(R.id.msg_num);
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // One listener class serves all four views and is dispatched by view id.
            switch (view.getId()) {
                case R.id.go_back: //返回按钮 事件
                    Log.e("daodishi nage", "这是yi");
                    finish();
                    break;
                case R.id.shijie: // 点击世界按钮
                    entities.clear();
                    adapter.notifyDataSetChanged();
                    shijie.setSelected(true);
                    system.setSelected(false);
                    // Re-setting the adapter switches the list back from the system adapter;
                    // listLaba itself is left untouched.
                    content.setAdapter(adapter);
                    break;
                case R.id.system: // 点击系统按钮
                    Log.e("listsize",""+ SaveAndLoadCaoZuo.list.size());
                    // Switches the list to the static system strings; the broadcast list is kept
                    // intact for when the world tab is selected again.
                    content.setAdapter(caoZuoAdapter);
                    shijie.setSelected(false);
                    system.setSelected(true);
                    break;
                case R.id.commit: // 点击发送的按钮
                    // Checks the count before the text, so with hornNumber 0 the shop toast
                    // appears even for empty input and no request is made.
                    if(hornNumber>0){
                        if(info.getText().toString() != null && !"".equals(info.getText().toString())){

                            getDataFromNet(2); // 发送喇叭内容
                        }else{
                            Toast.makeText(OtherChatActivity.this,"发送的内容不能为空",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                       Toast.makeText(OtherChatActivity.this,"请到官方商店购买喇叭",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
    /**
     * Only panDuan 2 does anything (it posts the input text as content); any other value returns
     * without a request.
     */
    private void  getDataFromNet(int panDuan){
        if(panDuan == 2){
            path =  "http://203.0.113.1/applefarm/index.php/home/horn/addHorn?PHPSESSID=" + uid;
            OkHttpUtils.post().url(path)
                    .addParams("content",info.getText().toString())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    Log.e("发送广播",response);
                    if(response != null){
                        try {
                            JSONObject json = new JSONObject(response);
                            int  status = json.optInt("status");
                            String info = json.optString("info");
                            // Both outcomes show the server's info text, but only status 1
                            // triggers message 2345 to update the list and the count.
                            if(1 == status){
                                Toast.makeText(OtherChatActivity.this, info, Toast.LENGTH_SHORT).show();
                                handler.sendEmptyMessage(2345); //显示内容
                            }else{
                                Toast.makeText(OtherChatActivity.this, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }
    /**
     * Handles 2345 (a broadcast was sent) and 200 (the pack was loaded); other codes fall through.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The Laba must be built from the input before the text is cleared a few lines down,
            // or its content would be empty.
            if(msg.what == 2345){
                getUserInfo(sid,true);    // 获取头像和昵称的信息
                Laba sentLaba = new Laba();
                sentLaba.setContent(info.getText().toString());
                // The id and nickname come from a separate preferences file and default to empty
                // strings, so an unset nickname shows as ":" in the row.
                SharedPreferences shareInfo = getSharedPreferences("userinfoNickName", MODE_PRIVATE);
                String me = shareInfo.getString("id", "");
                Log.e("me",me);
                String nickName = shareInfo.getString("nickName", "");
                sentLaba.setId(me);
                sentLaba.setFrom_user(nickName);
                // Appended to the shared static list, so the entry survives this activity and
                // appears in any later MsgAdapter.
                SaveAndLoadCaoZuo.listLaba.add(sentLaba);
                adapter.notifyDataSetChanged();
                info.getText().clear();
                // Fetches the pack again so the label reflects the count after the send.
                getDataFromNet();

            }
            if(msg.what == 200){
                // Exactly one entry sets the count; for example, things_num "3" gives hornNumber 3
                // and label X3. A non-numeric value makes parseInt throw, and two or more entries
                // leave both unchanged.
                if(packEntities.size() == 1){
                    hornNumber = Integer.parseInt(packEntities.get(0).getThings_num());
                    hornNum.setText("X"+packEntities.get(0).getThings_num());
                }else if(packEntities.size()==0) {
                    hornNumber = 0;
                    hornNum.setText("X"+0);
                }
            }
        }
    };
    static class CaoZuoViewHolder {
        TextView count;
    }

    /**
     * Lists the plain strings in SaveAndLoadCaoZuo.list, one per row, in list order.
     */
    private class CaoZuoAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        public CaoZuoAdapter(Context ctx) {
            context = ctx;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return SaveAndLoadCaoZuo.list.size();
        }

        @Override
        public Object getItem(int i) {
            return SaveAndLoadCaoZuo.list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            CaoZuoViewHolder holder = null;
            // Recycled rows reuse the holder stored in the view's tag, so findViewById only runs
            // when a row is first inflated.
            if (convertView == null) {
                holder = new CaoZuoViewHolder();
                convertView = inflater.inflate(R.layout.item_caozuo, null);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(holder);
            }else{
                holder = (CaoZuoViewHolder) convertView.getTag();
            }
            holder.count.setText(SaveAndLoadCaoZuo.list.get(i));
            return convertView;
        }
    }

    static class ViewHolder {
        TextView count;
        TextView mess;
    }

    /**
     * Rows show "from_user:" and the content of each Laba in SaveAndLoadCaoZuo.listLaba, in list
     * order, including entries added locally after sending.
     */
    private class MsgAdapter extends BaseAdapter{
        Context context;
        LayoutInflater inflater;
        String uid;
        private String orderPath;
        private String buyOrderPath;
        private  String path;

        public MsgAdapter(Context ctx) {
            context = ctx;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return SaveAndLoadCaoZuo.listLaba.size();
        }

        @Override
        public Object getItem(int i) {
            return SaveAndLoadCaoZuo.listLaba.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_msg_list, null);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.mess = (TextView) convertView.findViewById(R.id.msg);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The colon is appended here, so the nickname field itself holds no separator.
            holder.count.setText(SaveAndLoadCaoZuo.listLaba.get(i).getFrom_user()+":");
            holder.mess.setText(SaveAndLoadCaoZuo.listLaba.get(i).getContent());
            return convertView;
        }
    }
}
