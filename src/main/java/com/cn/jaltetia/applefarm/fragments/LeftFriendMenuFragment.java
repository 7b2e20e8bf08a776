/*
 * Shows a two-tab friends panel in which two buttons swap the child list fragment shown in the
 * friend_list container. onCreateView registers with EventBus, finds the views, reads the session
 * id from the "data" argument, builds the child fragments and adds the first tab, then wires the
 * buttons. Each click sets arguments on that tab's fragment if it has not been added yet, and
 * calls addContent to hide the previous fragment and add or show the new one. Only after that does
 * it record the new fragment in preFragment, which addContent reads.
 */
package com.cn.jaltetia.applefarm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.jaltetia.applefarm.R;
import com.cn.jaltetia.applefarm.entity.Msg;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LeftFriendMenuFragment extends Fragment {

    private Button qinYou;
    private Button zhanYou;
    private int totalPages;
    private TextView page;
    private TextView totalPage;
    private ImageView hylyfy;
    private ImageView hyzfy;
    private AutoRelativeLayout group;
    private AutoFrameLayout list;
    /**
     * The child fragment currently shown; addContent hides it before showing a different one.
     */
    private Fragment preFragment;
    private FriendListFragment qinYouFragment;
    private FriendListFragment zhanYouFragment;
    private ZhanFriendListFragment zhanFriendListFragment;
    /**
     * Session id read from the "data" argument and forwarded to each child list as "uid".
     */
    private String uid;
    private boolean tag = false;
    /**
     * Set to 2 for the qin_you tab and to 1 for the zhan_you tab, then copied into that tab's
     * arguments as "panDuan".
     */
    private int panDuan;
    private View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_left_friend_men, container, false);
        // 界面重建时已注册过, 到 onDestroy 才注销
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        findView();
        initData();
        setListener();
        return view;

    }

    private void setListener() {
        qinYou.setOnClickListener(new MyOnClickListener());
        zhanYou.setOnClickListener(new MyOnClickListener());

    }

    private void initData() {
        qinYou.setSelected(true);
        zhanYou.setSelected(false);
        qinYou.setBackgroundResource(R.drawable.qinyou);
        zhanYou.setBackgroundResource(R.drawable.zhanyou_wxz);
        // getArguments() must carry a "data" entry; if no arguments were set, it returns null and
        // this line throws a NullPointerException.
        uid = getArguments().getString("data");
        qinYouFragment = new FriendListFragment();
        zhanYouFragment = new FriendListFragment();
        zhanFriendListFragment = new ZhanFriendListFragment();
        // preFragment is set to the first tab before addContent runs, so addContent sees
        // preFragment == fragment and does a plain add without hiding anything.
        preFragment = qinYouFragment;
        //判断高亮
        Bundle bundle = new Bundle();
        bundle.putInt("panDuan", 2);
        bundle.putString("uid", uid);
        bundle.putString("status", "3");
        qinYouFragment.setArguments(bundle);
        addContent(qinYouFragment);
    }

    private void findView() {
        group = (AutoRelativeLayout) view.findViewById(R.id.group);//自动填充容器
        qinYou = (Button) view.findViewById(R.id.qin_you);
        zhanYou = (Button) view.findViewById(R.id.zhan_you);
        list = (AutoFrameLayout) view.findViewById(R.id.friend_list);//填充内容区域,放置每一个Button的内容区域
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEveMain(Msg msg) {
    }

    /**
     * Example: while qinYou shows, the first click on zhanYou runs hide(qinYou).add(zhanYou), and
     * a later click on qinYou runs hide(zhanYou).show(qinYou). Clicking the tab already shown only
     * calls show. preFragment is not updated here; callers do that afterwards.
     */
    private void addContent(Fragment fragment) {

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            //没有加载过,直接添加并显示
            if (preFragment != fragment) {
                //把前一页面隐藏 隐藏原先正显示的 添加新的
                ft.hide(preFragment).add(R.id.friend_list, fragment);
            } else {
                //说明就是同一界面,直接显示
                ft.add(R.id.friend_list, fragment);
            }
        } else {
            //说明已经添加过,只需要隐藏上一个,显示当前的
            if (preFragment != fragment) {
                ft.hide(preFragment).show(fragment);
            } else {
                ft.show(fragment);
            }
        }
        ft.commit();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Both branches update the child fragment first, then set the selected state and backgrounds
     * of both buttons so that only the clicked one looks selected.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int currentPage;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.qin_you:
                    panDuan = 2;
                    if (qinYouFragment != null) {
                        // Arguments are set only before the fragment's first add, because a
                        // Fragment rejects setArguments once it is active; later clicks reuse the
                        // first arguments.
                        if (!qinYouFragment.isAdded()) {
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("panDuan", panDuan);
                            bundle1.putString("uid", uid);
                            bundle1.putString("status", "3");
                            qinYouFragment.setArguments(bundle1);
                        }
                        // addContent reads the old preFragment to decide what to hide, so
                        // preFragment is reassigned only after it returns.
                        addContent(qinYouFragment);
                        preFragment = qinYouFragment;
                    }
                    qinYou.setSelected(true);
                    zhanYou.setSelected(false);
                    qinYou.setBackgroundResource(R.drawable.qinyou);
                    zhanYou.setBackgroundResource(R.drawable.zhanyou_wxz);
                    break;
                case R.id.zhan_you:

                    panDuan = 1;
                    if (zhanYouFragment != null) {
                        if (!zhanYouFragment.isAdded()) {
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("panDuan", panDuan);
                            bundle1.putString("uid", uid);
                            bundle1.putString("status", "1");
                            zhanYouFragment.setArguments(bundle1);
                        }
                        addContent(zhanYouFragment);
                        preFragment = zhanYouFragment;

                    }
                    qinYou.setSelected(false);
                    zhanYou.setSelected(true);
                    zhanYou.setBackgroundResource(R.drawable.zhanyou);
                    qinYou.setBackgroundResource(R.drawable.qinyou_wxz);
                    break;

            }
        }


    }

}
