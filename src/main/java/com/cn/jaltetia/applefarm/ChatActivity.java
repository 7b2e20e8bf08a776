/*
 * Shows a chat with one friend and keeps every message in the shared entities list, which
 * MyChatAdapter renders. init reads the friend and session id from the launching intent and loads
 * the stored history over HTTP. New messages arrive from two other paths: the user's own sends,
 * which are added to the list and written through SessionManager, and "com.commonlibrary.mina"
 * local broadcasts picked up by MessageBroadcastReceiver. Each path appends to the list, refreshes
 * the adapter and scrolls to the last row. The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.cn.jaltetia.applefarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.jaltetia.applefarm.entity.ChatEntity;
import com.cn.jaltetia.applefarm.entity.ZhanYouEntity;
import com.cn.jaltetia.applefarm.manager.SessionManager;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {

    private ImageView goBack;
    private Button commit;
    private EditText say;
    private ListView list;
    private ZhanYouEntity friend;
    /**
     * uid is the session id that init takes from the intent; path is the history URL built from
     * it.
     */
    private String uid,path;
    private int flag=2;
    private MyChatAdapter adapter;
    private String content,msg;
    private MessageBroadcastReceiver receiver;
    private TextView msgNum;

    /**
     * Single message store shared by the history loader, the send button, the broadcast receiver
     * and the adapter; rows show in insertion order.
     */
    List<ChatEntity> entities=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat2);
        // The receiver must exist before registerBroadcast, which registers this instance and
        // later unregisters the same one.
        receiver=new MessageBroadcastReceiver();
        registerBroadcast();
        findView();
        init();
        setAdapter();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
    }

    private void setAdapter() {
        adapter=new MyChatAdapter(this);
        list.setAdapter(adapter);
    }

    private void setListener() {
        commit.setOnClickListener(new MyOnclickListener());
        goBack.setOnClickListener(new MyOnclickListener());
    }

    private void init() {
        // The caller must pass a "bundledata" bundle holding a serializable ZhanYouEntity under
        // "entity" and the session id under "uid".
        Bundle bundle=getIntent().getBundleExtra("bundledata");
        friend= (ZhanYouEntity) bundle.getSerializable("entity");
        uid=bundle.getString("uid");
        // The session id goes in as the PHPSESSID query parameter, and the friend's id selects
        // which conversation the server returns.
        path="http://203.0.113.10/applefarm/index.php/home/chat/getchat?PHPSESSID="+uid+"&to_user="+friend.getId();
        // init runs before setAdapter, so the response handler relies on adapter and list being
        // set by the time the reply is handled.
        getOfflineMsg();
    }

    /**
     * Fetches the stored conversation and appends it after any messages already in entities; a
     * failed request is ignored and the list stays as it is.
     */
    private void getOfflineMsg() {
        OkHttpUtils.get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response!=null){
                            Log.e("离线聊天",response);
                            try {
                                JSONObject json=new JSONObject(response);
                                int status=json.optInt("status");
                                // Only status 1 is read; any other status leaves the list
                                // unchanged, and a missing "data" array throws JSONException,
                                // which is caught below.
                                if (1==status){
                                    JSONArray data=json.getJSONArray("data");
                                    for (int i=0;i<data.length();i++){
                                        JSONObject jsonObject=data.getJSONObject(i);
                                        // optString yields "" for absent keys, so from_user is
                                        // never null when getView compares it.
                                        String id1=jsonObject.optString("id");
                                        String from_user=jsonObject.optString("from_user");
                                        String to_user=jsonObject.optString("to_user");
                                        String content=jsonObject.optString("content");
                                        String create_time=jsonObject.optString("create_time");
                                        String is_send=jsonObject.optString("is_send");
                                        ChatEntity chatEntity=new ChatEntity();
                                        chatEntity.setId(id1);
                                        chatEntity.setFrom_user(from_user);
                                        chatEntity.setTo_user(to_user);
                                        chatEntity.setContent(content);
                                        chatEntity.setCreate_time(create_time);
                                        chatEntity.setIs_send(is_send);
                                        entities.add(chatEntity);
                                    }
                                    Log.e("原来的",""+entities.size());
                                    adapter.notifyDataSetChanged();
                                    // Scrolls to the newest row; for example, three loaded
                                    // messages give size 3 and selection index 2.
                                    list.setSelection(entities.size() - 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void findView() {
        list=(ListView)findViewById(R.id.list);
        say=(EditText)findViewById(R.id.say);
        commit=(Button)findViewById(R.id.commit);
        goBack=(ImageView)findViewById(R.id.go_back);
    }

    //注册广播
    private void registerBroadcast(){
        // Only broadcasts with this exact action reach MessageBroadcastReceiver, and
        // LocalBroadcastManager keeps them inside this app's process.
        IntentFilter filter=new IntentFilter("com.commonlibrary.mina");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,filter);
    }

    //取消注册广播
    private void unregisterBroadcast(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.go_back:
                    finish();
                    break;
                case R.id.commit:
                    Log.e("这儿","1");
                    // The message is shown locally before it is sent, so it appears whether or not
                    // writeToServer succeeds. Its from_user is the "sid" saved in the "user_id"
                    // preferences, or "" if none is saved, which makes getView use the own-message
                    // layout unless it equals the friend's id.
                    content=say.getText().toString();
                    String toUid=friend.getId();
                    ChatEntity entity=new ChatEntity();
                    entity.setContent(content);
                    SharedPreferences shared=getSharedPreferences("user_id", MODE_PRIVATE);
                    String sid=shared.getString("sid","");
                    entity.setFrom_user(sid);
                    entities.add(entity);
                    adapter.notifyDataSetChanged();
                    list.setSelection(entities.size() - 1);

                    // Builds the outgoing payload, for example
                    // {"type":"say","to_uid":"7","content":"hi"}, in the same format the receiver
                    // parses for incoming messages.
                    JSONObject json=new JSONObject();
                    try {
                        json.put("type","say");
                        json.put("to_uid",toUid);
                        json.put("content",content);
                        msg=json.toString().trim();
                        SessionManager.getInstance().writeToServer(msg);
                        // The input is cleared only after the message has been handed to
                        // SessionManager.
                        say.getText().clear();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("msg==========",msg);
                    break;
            }
        }
    }

    /**
     * Reads entities directly, so every change to that list must be followed by
     * notifyDataSetChanged to keep the ListView in step.
     */
    private class MyChatAdapter extends BaseAdapter{
        Context context;

        public  MyChatAdapter(Context context){
            this.context=context;
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            adapter.notifyDataSetChanged();
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
                View view=null;
                // Picks the layout by sender. A message whose from_user equals the friend's id
                // uses item_chat_list; every other message uses item_isay_list. A new row is
                // inflated on each call, and convertView is not reused.
                if (entities.get(position).getFrom_user().equals(friend.getId())) {
                    view=getLayoutInflater().inflate(R.layout.item_chat_list,null);
                    holder=new ViewHolder();
                    holder.content=(TextView)view.findViewById(R.id.content);
                    holder.touxiang=(ImageView)view.findViewById(R.id.img_tou);
                    view.setTag(holder);
                    view.setFocusable(true);
                    AutoUtils.autoSize(view);
                }else{
                    view=getLayoutInflater().inflate(R.layout.item_isay_list,null);
                    holder=new ViewHolder();
                    holder.content=(TextView)view.findViewById(R.id.content);
                    holder.touxiang=(ImageView)view.findViewById(R.id.img_tou);
                    view.setTag(holder);
                    AutoUtils.autoSize(view);
                }
                // Only the text is set here; the touxiang view keeps whatever the inflated layout
                // shows.
                holder.content.setText(entities.get(position).getContent());
                return view;
        }
    }

    /**
     * Holds the two child views found in each inflated row.
     */
    private static class  ViewHolder{
        TextView content;
        ImageView touxiang;
    }

    private class MessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message=intent.getStringExtra("message");
                // The substring test is a quick filter before full parsing; the exact type check
                // below still decides.
                if (message.contains("say")){
                    Log.e("说的话：",message);
                    try {
                        JSONObject json=new JSONObject(message);
                        String type=json.optString("type");
                        if ("say".equals(type)) {
                            String from_uid=json.optString("from_uid");
                            String content=json.optString("content");
                            ChatEntity entity=new ChatEntity();
                            entity.setContent(content);
                            entity.setFrom_user(from_uid);
                            // Messages from other senders are dropped, so only this conversation
                            // grows. For example, with the friend's id "7",
                            // {"type":"say","from_uid":"7","content":"hi"} is appended and the
                            // same message from "8" is not.
                            if (from_uid.equals(friend.getId())) {
                                entities.add(entity);
                                Log.e("geshu", "" + entities.size());
                                adapter.notifyDataSetChanged();
                                list.setSelection(entities.size() - 1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
    }

}
