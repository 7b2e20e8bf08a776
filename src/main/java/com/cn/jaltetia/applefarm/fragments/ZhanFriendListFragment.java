/*
 * Shows a paged list of friends loaded from the server, ten per page going by the page count. The
 * page number in pian is sent as form parameter p. Each load empties the shared friends list,
 * shows a progress dialog, posts a request, then appends the parsed entries. It then signals the
 * handler, which closes the dialog and recomputes totalPages. The back and forward arrows change
 * pian and reload. Clicking a row opens OtherPInfoActivity with that friend and the uid.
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

public class ZhanFriendListFragment extends Fragment {
    private View view;
    /**
     * Read from the "panDuan" argument; the request is built in getDatasFromNet when it equals 1.
     */
    private int panDuan;
    private ListView list;
    private String uid;
    private String path;
    private MyAdapter myAdapter;
    /**
     * Current 1-based page number, reset to 1 on every fresh load and when the fragment is shown
     * again.
     */
    int pian = 1;
    /**
     * The same list instance is handed to MyAdapter, so clearing or filling it here followed by
     * notifyDataSetChanged updates the ListView directly.
     */
    List<ZhanYouEntity> friends = new ArrayList<>();
    private int totalPages;
    private Button addFriend;
    /**
     * Default value that initData overwrites with the "status" argument before any request is
     * sent.
     */
    String friendStatus = "1";
    private ImageView houTui, qianJin;
    private AlertDialog dialog;
    private View layout;
    /**
     * Receives what == 1 after every network error and after every parsed response, whatever its
     * status.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (dialog != null) {
                    close(dialog);
                }

                Log.e("多少个", friends.size() + "");
                // Ceiling division by ten: 23 friends gives 23 % 10 = 3, so 2 + 1 = 3 pages, while
                // 20 friends gives exactly 2.
                totalPages = friends.size() % 10 == 0 ? friends.size() / 10
                        : friends.size() / 10 + 1;
                Log.e("页数", totalPages + "");

            }
        }
    };
    /**
     * Static, so one 500 ms debounce window is shared by row clicks, both arrows and every
     * instance of this fragment.
     */
    static long lastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        friends.clear();
        // Order matters: findView sets list before setAdapter attaches to it, and setAdapter
        // creates myAdapter before initData calls notifyDataSetChanged on it.
        findView();
        setAdapter();
        initData();
        setListener();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("isvisibale", isVisibleToUser + "");
        if (!isVisibleToUser) {
            friends.clear();
        } else {
            friends.clear();
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }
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
            pian = 1;
            myAdapter.notifyDataSetChanged();
            // Always true right after the clear above, so showing the fragment always triggers a
            // request.
            if (friends.size() == 0) {
                getDatasFromNet(pian);

            }

        }
    }

    private void setListener() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                long now = System.currentTimeMillis();
                // Example: a click at 1000 ms after one at 800 ms gives 200, which is not over
                // 500, so it is ignored.
                if (now - lastClickTime > 500) {
                    Log.e("斤", (now - lastClickTime) + "");
                    lastClickTime = System.currentTimeMillis();
                    Intent in = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("entity", friends.get(position));
                    bundle.putString("uid", uid);

                    in.putExtra("bundleData", bundle);
                    in.setClass(getActivity(), OtherPInfoActivity.class);
                    startActivity(in);
                }
            }
        });
        houTui.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The list is emptied before the debounce check, so a click inside the 500 ms
                // window leaves the list empty without reloading.
                friends.clear();
                myAdapter.notifyDataSetChanged();
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 500) {
                    lastClickTime = System.currentTimeMillis();

                    if (friends.size() == 0) {
                        // 第一页上后退: 重新加载第一页
                        if (pian > 1) {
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
                friends.clear();
                myAdapter.notifyDataSetChanged();
                long now = System.currentTimeMillis();
                if (now - lastClickTime > 500) {
                    lastClickTime = System.currentTimeMillis();

                    if (friends.size() == 0) {
                        // No upper bound is checked against totalPages; the page number simply
                        // increases and the server's reply decides what is shown.
                        pian++;
                        getDatasFromNet(pian);

                    }

                }
            }
        });
    }

    private void findView() {
        list = (ListView) view.findViewById(R.id.lv_friend);
        houTui = (ImageView) view.findViewById(R.id.hou_tui);
        qianJin = (ImageView) view.findViewById(R.id.qian_jin);
    }

    private void initData() {
        // getArguments() must be non-null with "panDuan", "uid" and "status" set by whoever
        // creates this fragment.
        panDuan = getArguments().getInt("panDuan");
        uid = getArguments().getString("uid");
        friendStatus = getArguments().getString("status");

        friends.clear();
        myAdapter.notifyDataSetChanged();

        pian = 1;
        if (friends.size() == 0) {
            getDatasFromNet(pian);

        }

    }

    /**
     * The layout is inflated on every call, but the dialog is built only once, so later calls
     * reuse the first layout. The width is 30% of the screen: 1080 px gives 324.
     */
    private void showWindow() {
        layout = getActivity().getLayoutInflater().inflate(R.layout.pro, null);
        AutoFrameLayout.LayoutParams params = new AutoFrameLayout.LayoutParams(AutoFrameLayout.LayoutParams.MATCH_PARENT, AutoFrameLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create(); // 先得到构造器
            dialog.setView(layout, 0, 0, 0, 0);
        }
        Log.e("", (layout.getHeight() + layout.getWidth()) + "");

        dialog.show();
        // Set after show(), so a tap outside the dialog does not dismiss it while a request is
        // running.
        dialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        lp.width = (int) (width * 0.3f); // 宽度

        // 将属性设置给窗体
        dialogWindow.setLayout(lp.width, lp.height);

        // Makes the whole dialog window 30% opaque.
        lp.alpha = 0.3f;
        dialogWindow.setAttributes(lp);
    }

    private void close(AlertDialog dialog) {
        try {
            // The field is looked up on the direct superclass of the dialog's runtime class. Any
            // reflection failure is only printed, and dismiss() runs regardless.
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

    private void setAdapter() {
        myAdapter = new MyAdapter(getActivity(), friends);
        list.setAdapter(myAdapter);

    }

    /**
     * Renders each friend's nickname and avatar, reusing row views through ViewHolder tags.
     */
    private class MyAdapter extends BaseAdapter {
        List<ZhanYouEntity> friends;
        Context context;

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
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder vh;
            if (convertView == null) {
                // A new row is inflated only when no recycled view is offered; the found views are
                // cached in the tag and scaled once by AutoUtils.
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.item_friend_list, null);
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
            Log.e("头像地址", "http://203.0.113.10/applefarm/Public/Uploads/" + friends.get(position).getHeadimg());
            // The avatar URL is the server's upload folder plus the entry's headimg value; the tou
            // drawable shows until Glide finishes loading.
            Glide.with(context).load("http://203.0.113.10/applefarm/Public/Uploads/" + friends.get(position).getHeadimg()).placeholder(R.drawable.tou).into(vh.touxiang);
            return convertView;
        }

    }

    /**
     * Holds a row's views so getView skips findViewById on recycled rows.
     */
    private static class ViewHolder {
        TextView nickName, level;
        ImageView touxiang;
    }

    /**
     * The pian parameter shadows the field, so callers decide the page; the list is cleared and
     * the dialog shown before the request so the old page disappears at once.
     */
    private void getDatasFromNet(int pian) {
        showWindow();
        friends.clear();
        myAdapter.notifyDataSetChanged();
        Log.e("+++++++", "====");
        PostFormBuilder builder = null;
        Log.e("status",friendStatus);
        if (panDuan == 1) {
            // uid is passed in the URL as the PHPSESSID session id, while status and page go as
            // POST form fields.
            path = "http://203.0.113.10/applefarm/index.php/home/user/getFriend?PHPSESSID=" + uid;
            builder = OkHttpUtils.post().url(path).addParams("status", friendStatus).addParams("p", pian + "");
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(";;;;;;;", ".........");
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    Log.e("好友数据", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // optInt returns 0 when "status" is missing, which takes the else branch
                        // and only closes the dialog.
                        int status = json.optInt("status");
                        if (status == 1) {

                            JSONArray data = json.getJSONArray("data");
                            Log.e("friendsize======", friends.size() + "");

                            // An empty data array leaves the list empty but still closes the
                            // dialog below.
                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data
                                            .getJSONObject(i);
                                    // optString yields an empty string for any missing key, so
                                    // absent fields become empty values rather than exceptions.
                                    String friendId = jsonObject.optString("id");
                                    String username = jsonObject
                                            .optString("username");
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
                                    Log.e("friendsize--------", friends.size() + "");
                                    friends.add(zhanYou);
                                    Log.e("friendsize00===---====", friends.size() + "");
                                    // Notifying inside the loop refreshes the ListView once per
                                    // appended friend rather than once per page.
                                    myAdapter.notifyDataSetChanged();

                                }
                            }
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        });

    }
}
