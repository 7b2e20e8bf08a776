/*
 * Shows a paged list of friends fetched from a server and opens a detail screen for the tapped
 * friend. The arguments supply a panDuan mode, a uid sent as the session id, and a status. Each
 * fetch clears the shared friends list, refills it from the JSON response and notifies the
 * adapter, which reads that same list. A Handler message then closes the loading dialog. The back
 * and forward buttons change the page number pian, show the dialog and fetch again, under a 500 ms
 * debounce they share with item clicks.
 */
package com.cn.jaltetia.applefarm.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cn.jaltetia.applefarm.OtherPInfoActivity;
import com.cn.jaltetia.applefarm.R;
import com.cn.jaltetia.applefarm.entity.ZhanYouEntity;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.utils.AutoUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListFragment extends Fragment {
    private String path;
    private String uid;
    private ListView list;
    private MyAdapter myAdapter;
    private View view;
    private ImageView houTui;
    private ImageView qianJin;
    /**
     * Static, so the 500 ms debounce is shared by every instance, by the list and by both buttons;
     * for example, a tap at 1000 ms followed by one at 1400 ms drops the second.
     */
    static long lastClickTime=0;
    private int totalPages;
    private AlertDialog dialog;
    private View layout;
    /**
     * Page number sent as the p parameter. It is reset to 1 in initData and whenever the fragment
     * is shown again.
     */
    int pian=1;
    /**
     * MyAdapter holds this same list by reference, so clearing or filling it here changes what the
     * list shows after notifyDataSetChanged.
     */
    List<ZhanYouEntity> friends=new ArrayList<>();
    /**
     * Read from the arguments; 1 selects the getFriend request with a status, and any other value
     * selects getDownFriend with only the page.
     */
    private int panDuan;
    private Button addFriend;
    /**
     * initData replaces this with the status argument, so the default holds only until then.
     */
    String friendStatus="1";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        // Emptied before the fetch starts so a recreated view does not show entries from an
        // earlier fetch.
        friends.clear();
        findView();
        initData();
        // The request started in initData is asynchronous, so its callback, which uses myAdapter,
        // runs after setAdapter has created it.
        setAdapter();
        setListener();
        return view;

    }
    /**
     * Both branches empty the shared list. Only the visible branch refreshes the adapter, and
     * neither branch starts a fetch.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("isvisibale",""+isVisibleToUser);
        if(!isVisibleToUser){
            friends.clear();
        }else{
            friends.clear();
            myAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            System.out.println("界面不可见");
            friends.clear();
            myAdapter.notifyDataSetChanged();
        } else {
            friends.clear();
            pian=1;
            // Always true right after clear(), so the fetch always runs.
            if(friends.size()==0){
                getDatasFromNet(pian);
            }

        }
    }



    private void setListener() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long now = System.currentTimeMillis();
                if(now-lastClickTime>500) {
                    Log.e("斤", "" + (now-lastClickTime));
                    lastClickTime = System.currentTimeMillis();
                    Intent in = new Intent();
                    Bundle bundle = new Bundle();
                    // position indexes friends directly, as getView does, rather than going
                    // through getItem.
                    bundle.putSerializable("entity", friends.get(position));
                    bundle.putString("uid", uid);
                    // The entity and the uid travel in a nested Bundle under the key bundleData,
                    // so the receiving activity must read them with that key.
                    in.putExtra("bundleData", bundle);
                    in.setClass(getActivity(), OtherPInfoActivity.class);
                    startActivity(in);
                }
            }
        });
        houTui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("==========","后退");
                long now = System.currentTimeMillis();
                if(now-lastClickTime>500) {
                    lastClickTime = System.currentTimeMillis();
                    // The dialog appears before the fetch and closes only when the handler
                    // receives message 1.
                    showWindow();
                    friends.clear();
                    myAdapter.notifyDataSetChanged();
                    if(friends.size()==0){
                        // 第一页上后退: 重新加载第一页
                        if (pian > 1) {
                            // For example, page 3 goes back to page 2.
                            pian--;
                        }
                        getDatasFromNet(pian);
                    }

                }
            }
        });
        qianJin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("==========","前进");
                long now = System.currentTimeMillis();
                if(now-lastClickTime>500) {
                    lastClickTime = System.currentTimeMillis();
                    friends.clear();
                    myAdapter.notifyDataSetChanged();
                    showWindow();
                    if(friends.size()==0){
                        // Increments without consulting totalPages; if the new page returns an
                        // empty data array, the list stays empty.
                        pian++;
                        getDatasFromNet(pian);
                    }

                }

            }
        });
    }

    private void findView() {
        list = (ListView) view.findViewById(R.id.lv_friend);
        houTui= (ImageView) view.findViewById(R.id.hou_tui);
        qianJin= (ImageView) view.findViewById(R.id.qian_jin);
    }

    private void showWindow() {
        // A new progress layout is inflated on every call, but only the first call attaches one,
        // because the dialog is created once and then reused.
        layout = getActivity().getLayoutInflater().inflate(R.layout.pro, null);
        layout.setLayoutParams(new AutoFrameLayout.LayoutParams(AutoFrameLayout.LayoutParams.MATCH_PARENT, AutoFrameLayout.LayoutParams.MATCH_PARENT));
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setView(layout, 0, 0, 0, 0);
        }
        Log.e("", "" + (layout.getHeight() + layout.getWidth()));
        dialog.show();
        // Touching outside does not dismiss the dialog; only close() does.
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The dialog is 30% of the display width, so a 1080 px wide display gives 324; the height
        // stays as the window had it.
        lp.width = (int) (width * 0.3f);
        dialogWindow.setLayout(lp.width, lp.height);

        // Makes the whole dialog window 30% opaque once setAttributes applies it.
        lp.alpha = 0.3f;

        dialogWindow.setAttributes(lp);
    }
    /**
     * 取消dialog
     */
    private void close(AlertDialog dialog) {
        try {
            // Looks up mShowing on the dialog class's superclass by reflection. If that fails, the
            // exception is printed and dismiss still runs.
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，使dismiss能关闭对话框
            field.set(dialog, true);
        } catch (Exception e) {

            e.printStackTrace();
        }
        dialog.dismiss();
    }
    /**
     * Stored in each row's tag so that recycled rows skip findViewById.
     */
    static private class  ViewHolder{
        ImageView touxiang;
        TextView nickName;
        TextView level;
    }
    private void initData() {
        // getArguments() must be non-null; getInt returns 0 for a missing panDuan, which selects
        // getDownFriend.
        panDuan = getArguments().getInt("panDuan");
        uid = getArguments().getString("uid");
        friendStatus = getArguments().getString("status");
        friends.clear();
        pian=1;
        if(friends.size()==0){
            getDatasFromNet(pian);
        }


    }

    private void setAdapter() {
        // Passes the friends list itself, not a copy, so fetch results reach the adapter.
        myAdapter = new MyAdapter(getActivity(), friends);
        list.setAdapter(myAdapter);

    }
    private class MyAdapter extends BaseAdapter {
        Context context;
        List<ZhanYouEntity> friends;

        public MyAdapter(Context context, List<ZhanYouEntity> friends) {

            this.context = context;
            this.friends = friends;
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position+pian*4);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // A null convertView means a fresh row; otherwise the holder cached in its tag is
            // reused.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_friend_list, null);
                vh = new ViewHolder();
                vh.nickName = (TextView) convertView.findViewById(R.id.deng_ji);
                vh.touxiang = (ImageView) convertView.findViewById(R.id.touxiang);
                vh.level = (TextView) convertView.findViewById(R.id.level);
                convertView.setTag(vh);
                AutoUtils.autoSize(convertView);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.nickName.setText(friends.get(position).getNickname());
            Log.e("头像地址","http://203.0.113.10/applefarm/Public/Uploads/"+friends.get(position).getHeadimg());
            // Loads the avatar from the uploads folder plus the headimg name, and shows
            // R.drawable.tou until the image arrives.
            Glide.with(context)
                    .load("http://203.0.113.10/applefarm/Public/Uploads/"+friends.get(position).getHeadimg())
                    .placeholder(R.drawable.tou)

                    .into(vh.touxiang);

            return convertView;
        }
    }
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the fragment. Each fetch outcome, except a null response or a JSON failure, sends
     * message 1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // dialog is still null if no button has been pressed yet, as after the first fetch
                // from initData.
                if (dialog != null) {
                    close(dialog);
                }
                Log.e("多少个",""+friends.size());
                // Ceiling of friends.size() / 10: 20 friends give 2 pages, 21 give 3 and 0 give 0.
                totalPages = friends.size() % 10 == 0 ? friends.size() / 10 : friends.size() / 10 + 1;
                Log.e("页数",""+totalPages);

            }
        }

    };
    /**
     * The final parameter shadows the pian field. The list is cleared before the request, so the
     * old page is gone from the data before any response arrives.
     */
    private void getDatasFromNet(final int pian) {
        friends.clear();
        Log.e("+++++++","====");
        Log.e("status",friendStatus);
        PostFormBuilder builder;
        if (panDuan == 1) {
            // uid is sent as the PHPSESSID query value, so it selects the server session.
            path = "http://203.0.113.10/applefarm/index.php/home/user/getFriend?PHPSESSID=" + uid;
            builder=OkHttpUtils.post().url(path).addParams("status",friendStatus).addParams("p",pian+"");

        } else {
            path = "http://203.0.113.10/applefarm/index.php/home/user/getDownFriend?PHPSESSID=" + uid;
            builder=OkHttpUtils.post().url(path).addParams("p",pian+"");
        }
        // The request runs asynchronously. Success and error both end by sending message 1 and
        // refreshing the adapter.
        builder.build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(";;;;;;;",".........");
                        handler.sendEmptyMessage(1);
                        myAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // On a null response, neither message 1 nor a refresh is sent.
                        if (response != null) {
                            Log.e("好友数据",response);
                            try {
                                JSONObject json = new JSONObject(response);
                                // optInt gives 0 when status is missing or not numeric. Any status
                                // other than 1 adds nothing, but the dialog still closes and the
                                // list refreshes empty.
                                int status = json.optInt("status");
                                if (status == 1) {
                                    JSONArray data = json.getJSONArray("data");
                                    if (data.length() > 0) {
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject jsonObject = data.getJSONObject(i);
                                            // optString returns an empty string for a missing key,
                                            // so absent fields become empty text rather than null.
                                            String friendId = jsonObject.optString("id");
                                            String username = jsonObject.optString("username");
                                            String nickname = jsonObject.optString("nickname");
                                            String sex = jsonObject.optString("sex");
                                            String headimg = jsonObject.optString("headimg");
                                            String farm_name = jsonObject.optString("farm_name");
                                            String level = jsonObject.optString("level");
                                            String last_time = jsonObject.optString("last_time");
                                            ZhanYouEntity zhanYou = new ZhanYouEntity();
                                            zhanYou.setUsername(username);
                                            zhanYou.setNickname(nickname);
                                            zhanYou.setSex(sex);
                                            zhanYou.setId(friendId);
                                            zhanYou.setHeadimg(headimg);
                                            zhanYou.setFarm_name(farm_name);
                                            zhanYou.setLevel(level);
                                            zhanYou.setLast_time(last_time);

                                            // Entries are appended in the order the server sent
                                            // them.
                                            friends.add(zhanYou);
                                    }
                                }
                            }
                                handler.sendEmptyMessage(1);
                                myAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                });
    }


}
