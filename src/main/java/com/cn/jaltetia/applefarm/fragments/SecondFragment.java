/*
 * Renders a twelve-plot farm screen: it fetches the plot records from a server, maps them by list
 * position onto twelve tree ImageViews, and sets each tree's picture, visibility, vertical offset
 * and string tag from the plot's stage and from any disaster event. Network callbacks parse JSON
 * and post Messages to the handler, whose `what` code picks the view update; EventBus PlaceMsg
 * events and the click listener feed the same update methods. The shared state is placeEntities
 * (entry i drives tree i+1), the tags on the tree views, which every transition reads before
 * writing, and farm_id, which is empty on the user's own farm and holds another user's id while
 * visiting, where most actions are blocked. findView must run before initData, because initData
 * opens the loading dialog and starts the fetch whose what=200 message renders the plots into
 * those views.
 */
package com.cn.jaltetia.applefarm.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.BangDingActivity;
import com.cn.jaltetia.applefarm.BuyActivity;
import com.cn.jaltetia.applefarm.DogActivity;
import com.cn.jaltetia.applefarm.LiWuActivity;
import com.cn.jaltetia.applefarm.R;
import com.cn.jaltetia.applefarm.SearchActivity;
import com.cn.jaltetia.applefarm.entity.EventEntity;
import com.cn.jaltetia.applefarm.entity.PlaceEntity;
import com.cn.jaltetia.applefarm.entity.PlaceMsg;
import com.cn.jaltetia.applefarm.utils.SaveAndLoadCaoZuo;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns all plot views and the plot list; one instance can switch between the user's
 * farm and a visited farm without being recreated, by clearing its lists, resetting the views and
 * fetching again.
 */
public class SecondFragment extends Fragment {
    private Button addFriend;
    private Button yao;
    private Button bang;
    private Button chong;
    private Button liwu;
    private Button sure, goBack;
    private TextView inf;
    private boolean isPrepared;
    private boolean isVisable;
    private AutoRelativeLayout plotsLayout, lay, relativeLayout;
    private ImageView goHome, steal;
    private ImageView dog;
    /**
     * tree_one to tree_twelve show the plots; the view at position i+1 is driven by
     * placeEntities.get(i), and its tag (one of the TAG constants) is the only record of the stage
     * it currently shows.
     */
    private ImageView tree_one, tree_two, tree_three, tree_four, tree_five, tree_six, tree_seven, tree_eight, tree_nine, tree_ten, tree_eleven, tree_twelve;
    /**
     * suo_k sits on plot k+1, so tree_one has no counterpart; while suo_k is visible a tap on that
     * plot starts a purchase instead of opening the action popup, and rendering a plot hides its
     * suo view.
     */
    private ImageView suo_one, suo_two, suo_three, suo_four, suo_five, suo_six, suo_seven, suo_eight, suo_nine, suo_ten, suo_eleven;
    private ImageView plant;
    /**
     * These popup icons are reassigned by findPopView each time showPopuWindow inflates a new
     * popup, so they always point at the most recently opened popup.
     */
    private ImageView clear_cao, clear_chong, get;

    /*
     * 土地id组
     * */
    private String[] ids;
    /*
        屏幕比例及树的偏移量
     */
    private float bilie;
    /**
     * Pixel distance a tree is moved down while it shows the zhongzi stage, computed as 49 /
     * bilie; with a 1280-pixel-high display bilie is 720 / 1280 = 0.5625 and treeOffset is about
     * 87.1. Every path that leaves a zhongzi tag subtracts it again, so adding and removing must
     * stay paired.
     */
    private float treeOffset;
    /*
        Handler 相关参数
     */
    public static final int DIETREE = 1;
    public static final int ZHONGZITREE = 2;
    public static final int FLOWERTREE = 3;
    public static final int NOPLANT = 0;
    public static final int GAIN = 5;

    /*
        标记树的状态；
     */
    public static final String TAGNOPLANT_NOEVENT = "none";
    /**
     * Each stage has a plain tag and an "_event" tag: placeEvent turns a plain tag into its event
     * form, clearPlace turns it back, and getViewPlantChange carries the event form across stage
     * changes. The methods compare against getTag().toString(), so a tree view must have a tag
     * before they run.
     */
    public static final String TAGDIETREE_NOEVENT = "die";
    public static final String TAGDIETREE = "die_event";
    public static final String TAGZHONGZITREE_NOEVENT = "zhongzi";
    public static final String TAGZHONGZITREE = "zhongzi_event";
    public static final String TAGFLOWERTREE = "flower_event";
    public static final String TAGFLOWERTREE_NOEVENT = "flower";
    public static final String TAGGAINTREE = "gain_event";
    public static final String TAGGAINTREE_NOEVENT = "gain";
    /**
     * tu_one to tu_twelve are the tappable plot frames; a tap on a frame and a tap on the tree
     * inside it reach the same case of the click listener.
     */
    private AutoFrameLayout tu_one, tu_two, tu_three, tu_four, tu_five, tu_six, tu_seven, tu_eight, tu_nine, tu_ten, tu_eleven, tu_twelve;
    private View view;
    private View layout;
    /**
     * Loading dialog created once by showWindow and reused; close() dismisses it when the plot
     * list arrives or when the plot request fails.
     */
    private AlertDialog dialog;
    private boolean isPlaceAvisible = false;
    /*
        接口所需的相关参数
     */
    private String pathBuy = "";
    /**
     * Session value read from the "data" argument; it is appended as PHPSESSID to every endpoint
     * URL and handed to the activities this screen starts.
     */
    private String uid = "";
    /**
     * Result code that addPlace sends as arg1 of a what=1 message: 1 after a failed purchase, 2
     * after a successful one. A status other than 0 or 1 leaves it unchanged, so the previous
     * value is sent, which is 12 before any purchase and then matches neither handler branch.
     */
    int panDuan = 12;
    /**
     * Empty string means the user's own farm; a non-empty value is the visited user's id taken
     * from a "friendinfo" event, and goHome sets it back to empty.
     */
    String farm_id = "";
    /*
        土地和灾害事件数据的集合
     */
    List<PlaceEntity> placeEntities = new ArrayList<>();
    /**
     * placeEntities keeps the server's order, and that order fixes which tree view each record
     * drives; results are appended, so the list is cleared before every fetch.
     */
    List<EventEntity> eventEntities = new ArrayList<>();
    /*
        找不到id时的默认值；为了不崩溃；
     */
    String place_id = "6";
    /*
        操作土地的接口地址
     */
    private String pathTudiId = "";
    private String pathCaozuoTuDi = "";
    private String pathPlaceEvent = "";
    private String pathUpdateEvent = "";
    private String placeIds = "";
    /**
     * Store the ids carried by the latest "event" message.
     */
    private String eventIds = "";
    private boolean flagEvent = false;
    private String userId = "";
    /*
        挖除树的接口
     */
    private String pathUpdateKushu;
    /**
     * Index of the plot named by the last PlaceMsg, with 100 as the no-match value; it is not
     * reset between events, so a message whose id matches no plot reuses the index left by the
     * previous one.
     */
    private int msgPlaceIndex = 100;
    private boolean tag = false;
    /*
        偷取
     */
    private String stealPath = "";
    /**
     * Plot index for the event being applied in what=4; 100 lies outside 0 to 11, so getViewEvent
     * ignores an event whose place_id matches no plot.
     */
    private int eventPlaceIndex = 100;
    /**
     * Dispatcher for all network results: 200 plot list loaded, 1 purchase result, 2 planted, 3
     * harvested, 4 one disaster event, 5 event treated, 6 tree dug out, 7 steal result. The checks
     * are separate ifs, but a message has one `what`, so at most one block runs.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            /*
                操作土地的Id
             */
            if (msg.what == 200) {
                Log.e("多少块土地",placeEntities.size()+"");
                if (dialog != null) {
                    close(dialog);
                }
                // With an empty list neither userId nor ids change and the loop below does
                // nothing.
                if (placeEntities.size() > 0) {
                    userId = placeEntities.get(0).getUid();
                    ids = new String[placeEntities.size()];
                }
                // All three status branches make the same call; a status other than "0", "1" or
                // "2" skips the plot, so its view keeps whatever it showed before.
                for (int i = 0; i < placeEntities.size(); i++) {
                    if ("0".equals(placeEntities.get(i).getStatus())) {
                        getViewAllStatus(i,placeEntities.get(i).getStatus(),placeEntities.get(i).getFarm_id());
                    } else if ("2".equals(placeEntities.get(i).getStatus())) {
                        getViewAllStatus(i,placeEntities.get(i).getStatus(),placeEntities.get(i).getFarm_id());
                    } else if ("1".equals(placeEntities.get(i).getStatus())) {
                        getViewAllStatus(i,placeEntities.get(i).getStatus(),placeEntities.get(i).getFarm_id());
                    }
                }
                getPlaceEvent();
            }
            // arg1 carries panDuan from addPlace and arg2 the slot index that addPlace was given.
            if (msg.what == 1) {
                isPlaceAvisible = true;
                /*
                    添加土地失败
                */
                if (msg.arg1 == 1) {
                }
                /*
                    解锁土地
                 */
                else if (msg.arg1 == 2) {
                    // arg2 k hides suo_k and marks tree k+1 as empty; arg2 0 has no case, because
                    // the first plot has no suo view. Example: with three plots owned, a purchase
                    // sends arg2 3, so suo_three is hidden and tree_four gets TAGNOPLANT_NOEVENT.
                    switch (msg.arg2) {
                        case 1:
                            suo_one.setVisibility(View.GONE);
                            tree_two.setTag(TAGNOPLANT_NOEVENT);
                            break;
                        case 2:
                            suo_two.setVisibility(View.GONE);
                            tree_three.setTag(TAGNOPLANT_NOEVENT);
                            break;
                        case 3:
                            suo_three.setVisibility(View.GONE);
                            tree_four.setTag(TAGNOPLANT_NOEVENT);
                            break;
                        case 4:
                            suo_four.setVisibility(View.GONE);
                            tree_five.setTag(TAGNOPLANT_NOEVENT);
                            break;
                        case 5:
                            suo_five.setVisibility(View.GONE);
                            tree_six.setTag(TAGNOPLANT_NOEVENT);
                            break;
                        case 6:
                            suo_six.setVisibility(View.GONE);
                            tree_seven.setTag(TAGNOPLANT_NOEVENT);
                            break;
                        case 7:
                            suo_seven.setVisibility(View.GONE);
                            tree_eight.setTag(TAGNOPLANT_NOEVENT);
                            break;
                        case 8:
                            suo_eight.setVisibility(View.GONE);
                            tree_nine.setTag(TAGNOPLANT_NOEVENT);
                            break;
                        case 9:
                            suo_nine.setVisibility(View.GONE);
                            tree_ten.setTag(TAGNOPLANT_NOEVENT);
                            break;
                        case 10:
                            suo_ten.setVisibility(View.GONE);
                            tree_eleven.setTag(TAGNOPLANT_NOEVENT);
                            break;
                        case 11:
                            suo_eleven.setVisibility(View.GONE);
                            tree_twelve.setTag(TAGNOPLANT_NOEVENT);
                            break;
                    }
                }
            }
//            种植完成的index，返回客户端展示
            if (msg.what == 2) {
                // status1 is the server status that updatePlace put in the bundle; any non-zero
                // status is sent, but the view changes only for exactly 1, and a non-empty info
                // text is appended to SaveAndLoadCaoZuo.list.
                int status1 = msg.getData().getInt("status1");
                if (status1 == 1) {
                    if (!"".equals(msg.getData().getString("info"))) {
                        String info = msg.getData().getString("info");
                        SaveAndLoadCaoZuo.list.add(info);
                    }
                    // arg1 is the plot index given to updatePlace; the tree switches to the
                    // zhongzi picture and moves down by treeOffset unless it already holds
                    // TAGZHONGZITREE.
                    switch (msg.arg1) {
                        case 0:
                            Log.e("idjfsd", R.id.tree_one + "");
                            getViewPlant(ZHONGZITREE, tree_one);
                            break;
                        case 1:
                            getViewPlant(ZHONGZITREE, tree_two);
                            break;
                        case 2:
                            getViewPlant(ZHONGZITREE, tree_three);
                            break;
                        case 3:
                            getViewPlant(ZHONGZITREE, tree_four);
                            break;
                        case 4:
                            getViewPlant(ZHONGZITREE, tree_five);
                            break;
                        case 5:
                            getViewPlant(ZHONGZITREE, tree_six);
                            break;
                        case 6:
                            getViewPlant(ZHONGZITREE, tree_seven);
                            break;
                        case 7:
                            getViewPlant(ZHONGZITREE, tree_eight);
                            break;
                        case 8:
                            getViewPlant(ZHONGZITREE, tree_nine);
                            break;
                        case 9:
                            getViewPlant(ZHONGZITREE, tree_ten);
                            break;
                        case 10:
                            getViewPlant(ZHONGZITREE, tree_eleven);
                            break;
                        case 11:
                            getViewPlant(ZHONGZITREE, tree_twelve);
                            break;
                    }
                }

            }
//            摘取完成的index，返回客户端展示
            if (msg.what == 3) {
                // Same bundle layout as what=2; after a harvest, getNextState returns the tree to
                // the flower stage and keeps its event marker.
                Bundle data = msg.getData();
                int status1 = data.getInt("status1");
                if (status1 == 1) {
                    Log.e("idjfsd", "213162423411111");
                    if (!"".equals(msg.getData().getString("info"))) {
                        String info = msg.getData().getString("info");
                        SaveAndLoadCaoZuo.list.add(info);
                    }
                    getNextState(msg.arg1);
                }
            }
//            判断土地是否有灾害事件
            if (msg.what == 4) {
                // One message per event from getPlaceEvent. An event is applied only when its
                // place_id is non-empty and its end_time is the literal text "null"; every other
                // event is ignored.
                EventEntity event = (EventEntity) msg.getData().getSerializable("event");
                if (event != null) {
                    String place_id = event.getPlace_id();
                    String end_time = event.getEnd_time();
                    Log.e("endTime",end_time);
                    Log.e("place_id",place_id);
                    Log.e("" + "null".equals(end_time), "是否为真");
                    if (place_id == null || "".equals(place_id)) {
                    } else if ("null".equals(end_time)) {
                        Log.e("11111111111111111","");
                        eventPlaceIndex = 100;
                        // Without a break the loop keeps the last matching index; when none
                        // matches, 100 reaches getViewEvent and nothing changes.
                        for (int i = 0; i < placeEntities.size(); i++) {
                            if (place_id.equals(placeEntities.get(i).getId())) {
                                eventPlaceIndex = i;
                                Log.e("place_id", eventPlaceIndex + "");
                            }
                        }
                        getViewEvent(eventPlaceIndex);
                    }
                }
            }
            // Sent by updatePlaceEvent after a successful treatment; clearPlace swaps the event
            // picture of that plot back to the plain one for its stage.
            if (msg.what == 5) {
                switch (msg.arg1) {
                    case 0:
                        clearPlace(tree_one);
                        break;
                    case 1:
                        clearPlace(tree_two);
                        break;
                    case 2:
                        clearPlace(tree_three);
                        break;
                    case 3:
                        clearPlace(tree_four);
                        break;
                    case 4:
                        clearPlace(tree_five);
                        break;
                    case 5:
                        clearPlace(tree_six);
                        break;
                    case 6:
                        clearPlace(tree_seven);
                        break;
                    case 7:
                        clearPlace(tree_eight);
                        break;
                    case 8:
                        clearPlace(tree_nine);
                        break;
                    case 9:
                        clearPlace(tree_ten);
                        break;
                    case 10:
                        clearPlace(tree_eleven);
                        break;
                    case 11:
                        clearPlace(tree_twelve);
                        break;
                }
            }
            // Sent by updateWashu after a successful dig; the plot is hidden and tagged as empty.
            if (msg.what == 6) {
                Log.e("挖除1","");
                whichViewDie(msg.arg1);
            }
//            偷苹果返回的信息
            if (msg.what == 7) {
                // arg1 is the server status of the steal request; popu shows info in a dialog
                // chosen by that status, and the info text of statuses 1 and 2 is appended to
                // SaveAndLoadCaoZuo.list.
                String info = msg.getData().getString("info");
                Log.e(msg.arg1 + "", "=====" + info);
                popu(msg.arg1, info);
                if (msg.arg1 == 0) {
                } else if(msg.arg1 == 1){
                    SaveAndLoadCaoZuo.list.add(info);
                }else if(msg.arg1 == 2){
                    SaveAndLoadCaoZuo.list.add(info);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The inflated view is cached in a field, so when the host asks for the view again the
            // same view is returned and the setup, including the plot fetch, is not repeated.
            if (view == null) {
                Log.e("view为空", "==============");
                view = inflater.inflate(R.layout.fragment_second, container, false);
                findView();
                initData();
                setListener();
            }
        // 界面重建时已注册过, 到 onDestroy 才注销
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("次数","");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("检查问题",placeEntities.size()+"=============" + eventEntities.size());

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Pairs with the registration in onCreateView; after this no PlaceMsg reaches the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("检查问题1",placeEntities.size()+"=============" + eventEntities.size());
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs each time the fragment becomes the visible page after its view exists: views are looked
     * up again, the loading dialog reopens, both lists are cleared and the own-farm plots are
     * fetched, while farm_id keeps its current value.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && view != null) {
            Log.e("是否可见", "shi");
            isVisable = true;
               findView();
               initData();
               setListener();
        } else {
            isVisable = false;
        }
    }

    /**
     * Order matters: the scale values come first because rendering uses treeOffset, the loader is
     * shown before the request whose reply closes it, and the lists are cleared before
     * getDataFromNet appends to them. getArguments() must carry a "data" entry.
     */
    private void initData() {
        /*
            计算屏幕的比例；
        */
        bilie = (float) (720.0 / getActivity().getWindowManager().getDefaultDisplay().getHeight());
        treeOffset = 49 / bilie;
        Log.e("比例是=============", "");
        showWindow();
        uid = getArguments().getString("data");
        setDog();
        // Every endpoint URL carries uid as the PHPSESSID query parameter, so a change to uid
        // needs initData to run again before requests use it.
        pathBuy = "http://203.0.113.10/applefarm/index.php/home/place/addPlace?PHPSESSID=" + uid;
        pathCaozuoTuDi = "http://203.0.113.10/applefarm/index.php/home/place/updatePlace?PHPSESSID=" + uid;
        pathTudiId = "http://203.0.113.10/applefarm/index.php/home/place/getPlace?PHPSESSID=" + uid;
        pathPlaceEvent = "http://203.0.113.10/applefarm/index.php/home/event/getPlaceEvent?PHPSESSID=" + uid;
        pathUpdateEvent = "http://203.0.113.10/applefarm/index.php/home/event/updateEvent?PHPSESSID=" + uid;
        pathUpdateKushu = "http://203.0.113.10/applefarm/index.php/home/place/del_AppleTree?PHPSESSID=" + uid;
        stealPath = "http://203.0.113.10/applefarm/index.php/home/place/StealApple?PHPSESSID=" + uid;
        placeEntities.clear();
        eventEntities.clear();
        getDataFromNet("");

    }

    /**
     * Shows the steal result: status 1 inflates one layout, 0 and 2 another, and findPop then
     * binds inf and sure to that layout. For any other status nothing is inflated and inf keeps
     * the view from an earlier popup.
     */
    private void popu(int status, String stealInfo) {
        Log.e("======", "======");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = null;
        if (status == 1) {
            layout = inflater.inflate(R.layout.item_pop_steal_info, null);
            findPop(layout);
        } else if (status == 0 || status == 2) {
            layout = inflater.inflate(R.layout.item_pop_steal_info_fa, null);
            findPop(layout);
        }
        // This local dialog hides the loading-dialog field of the same name, so closing the result
        // dialog leaves the loader untouched.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(layout, 0, 0, 0, 0);
        //设置
        inf.setText(stealInfo);
        listen(dialog);
        //展示
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);//空白处是否消失
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.alpha = 0.8f;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
    }

//    弹窗控件
    private void findPop(View layout) {
        inf = (TextView) layout.findViewById(R.id.info);
        sure = (Button) layout.findViewById(R.id.sure);
    }

    /**
     * Wires sure to close dia; if reflection cannot find or set the mShowing field of the dialog's
     * superclass, the exception is printed and dismiss() is still called.
     */
    private void listen(AlertDialog dia) {
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Field field = dia.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dia, true);       // 恢复mShowing，使dismiss()能关闭对话框
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dia.dismiss();
            }
        });
    }

    /**
     * Runs after a successful harvest. A tree tagged TAGGAINTREE goes through getViewPlantChange
     * and becomes TAGFLOWERTREE with the event picture, so the disaster marker survives; any other
     * tree is set to the plain flower stage by getViewPlant. Indexes outside 0 to 11 change
     * nothing.
     */
    private void getNextState(int index) {
        switch (index) {
            case 0:
                if (TAGGAINTREE.equals(tree_one.getTag())) {
                    Log.e("属于受灾未处理的树", TAGFLOWERTREE);
                    getViewPlantChange(FLOWERTREE, tree_one);
                } else {
                    getViewPlant(FLOWERTREE, tree_one);
                }
                break;
            case 1:
                if (TAGGAINTREE.equals(tree_two.getTag())) {
                    Log.e("属于受灾未处理的树", TAGFLOWERTREE);
                    getViewPlantChange(FLOWERTREE, tree_two);
                } else {
                    getViewPlant(FLOWERTREE, tree_two);
                }
                break;
            case 2:
                if (TAGGAINTREE.equals(tree_three.getTag())) {
                    Log.e("属于受灾未处理的树", TAGFLOWERTREE);
                    getViewPlantChange(FLOWERTREE, tree_three);
                } else {
                    getViewPlant(FLOWERTREE, tree_three);
                }
                break;
            case 3:
                if (TAGGAINTREE.equals(tree_four.getTag())) {
                    Log.e("属于受灾未处理的树", TAGFLOWERTREE);
                    getViewPlantChange(FLOWERTREE, tree_four);
                } else {
                    getViewPlant(FLOWERTREE, tree_four);
                }
                break;
            case 4:
                if (TAGGAINTREE.equals(tree_five.getTag())) {
                    Log.e("属于受灾未处理的树", TAGFLOWERTREE);
                    getViewPlantChange(FLOWERTREE, tree_five);
                } else {
                    getViewPlant(FLOWERTREE, tree_five);
                }
                break;
            case 5:
                if (TAGGAINTREE.equals(tree_six.getTag())) {
                    Log.e("属于受灾未处理的树", TAGFLOWERTREE);
                    getViewPlantChange(FLOWERTREE, tree_six);
                } else {
                    getViewPlant(FLOWERTREE, tree_six);
                }
                break;
            case 6:
                if (TAGGAINTREE.equals(tree_seven.getTag())) {
                    Log.e("属于受灾未处理的树", TAGFLOWERTREE);
                    getViewPlantChange(FLOWERTREE, tree_seven);
                } else {
                    getViewPlant(FLOWERTREE, tree_seven);
                }
                break;
            case 7:
                if (TAGGAINTREE.equals(tree_eight.getTag())) {
                    Log.e("属于受灾未处理的树", TAGFLOWERTREE);
                    getViewPlantChange(FLOWERTREE, tree_eight);
                } else {
                    getViewPlant(FLOWERTREE, tree_eight);
                }
                break;
            case 8:
                if (TAGGAINTREE.equals(tree_nine.getTag())) {
                    Log.e("属于受灾未处理的树", TAGFLOWERTREE);
                    getViewPlantChange(FLOWERTREE, tree_nine);
                } else {
                    getViewPlant(FLOWERTREE, tree_nine);
                }
                break;
            case 9:
                if (TAGGAINTREE.equals(tree_ten.getTag())) {
                    Log.e("属于受灾未处理的树", TAGFLOWERTREE);
                    getViewPlantChange(FLOWERTREE, tree_ten);
                } else {
                    getViewPlant(FLOWERTREE, tree_ten);
                }
                break;
            case 10:
                if (TAGGAINTREE.equals(tree_eleven.getTag())) {
                    Log.e("属于受灾未处理的树", TAGFLOWERTREE);
                    getViewPlantChange(FLOWERTREE, tree_eleven);
                } else {
                    getViewPlant(FLOWERTREE, tree_eleven);
                }
                break;
            case 11:
                if (TAGGAINTREE.equals(tree_twelve.getTag())) {
                    Log.e("属于受灾未处理的树", TAGFLOWERTREE);
                    getViewPlantChange(FLOWERTREE, tree_twelve);
                } else {
                    getViewPlant(FLOWERTREE, tree_twelve);
                }
                break;
        }
    }

    /**
     * Records the plot's farm_id in ids, hides the suo view for indexes 1 to 11, then shows an
     * empty plot for status "0" and lets whichView pick the stage for any other status. Records
     * past index 11 are stored in ids but have no view.
     */
    private void getViewAllStatus(int i, String status, String id) {
        Log.e("id", id);
        ids[i] = id;
        switch (i) {
            case 0:
                Log.e("是否为空地", !"0".equals(status) + "");
                if (!"0".equals(status)) {
                    whichView(i,tree_one);
                } else {
                    getViewPlant(NOPLANT, tree_one);
                }
                break;
            case 1:
                Log.e("是否为空地", !"0".equals(status) + "");
                suo_one.setVisibility(View.GONE);
                if (!"0".equals(status)) {
                    whichView(i,tree_two);
                } else {
                    getViewPlant(NOPLANT, tree_two);
                }
                break;
            case 2:
                Log.e("是否为空地", !"0".equals(status) + "");
                suo_two.setVisibility(View.GONE);
                if (!"0".equals(status)) {
                    whichView(i,tree_three);
                } else {
                    getViewPlant(NOPLANT, tree_three);
                }
                break;
            case 3:
                suo_three.setVisibility(View.GONE);
                if (!"0".equals(status)) {
                    whichView(i,tree_four);
                } else {
                    getViewPlant(NOPLANT, tree_four);
                }
                break;
            case 4:
                suo_four.setVisibility(View.GONE);
                if (!"0".equals(status)) {
                    whichView(i,tree_five);
                } else {
                    getViewPlant(NOPLANT, tree_five);
                }
                break;
            case 5:
                suo_five.setVisibility(View.GONE);
                if (!"0".equals(status)) {
                    whichView(i,tree_six);
                } else {
                    getViewPlant(NOPLANT, tree_six);
                }
                break;
            case 6:
                suo_six.setVisibility(View.GONE);
                if (!"0".equals(status)) {
                    whichView(i,tree_seven);
                } else {
                    getViewPlant(NOPLANT, tree_seven);
                }
                break;
            case 7:
                suo_seven.setVisibility(View.GONE);
                if (!"0".equals(status)) {
                    whichView(i,tree_eight);
                } else {
                    getViewPlant(NOPLANT, tree_eight);
                }
                break;
            case 8:
                suo_eight.setVisibility(View.GONE);
                if (!"0".equals(status)) {
                    whichView(i,tree_nine);
                } else {
                    getViewPlant(NOPLANT, tree_nine);
                }
                break;
            case 9:
                suo_nine.setVisibility(View.GONE);
                if (!"0".equals(status)) {
                    whichView(i,tree_ten);
                } else {
                    getViewPlant(NOPLANT, tree_ten);
                }
                break;
            case 10:
                suo_ten.setVisibility(View.GONE);
                if (!"0".equals(status)) {
                    whichView(i,tree_eleven);
                } else {
                    getViewPlant(NOPLANT, tree_eleven);
                }
                break;
            case 11:
                suo_eleven.setVisibility(View.GONE);
                if (!"0".equals(status)) {
                    whichView(i,tree_twelve);
                } else {
                    getViewPlant(NOPLANT, tree_twelve);
                }
                break;
        }
    }

    /**
     * With get_status "0" the growth value picks the picture: "0" dead, "1" zhongzi, "2" flower,
     * and any other value leaves the view unchanged. A get_status other than "0" shows the
     * harvest-ready stage whatever growth says.
     */
    private void whichView(int i,ImageView v) {
        String status = placeEntities.get(i).getGrowth();
        Log.e(status, "");
        if("0".equals(placeEntities.get(i).getGet_status())) {
            switch (status) {
                case "0":
                    getViewPlant(DIETREE, v);
                    break;
                case "1":
                    getViewPlant(ZHONGZITREE, v);
                    break;
                case "2":
                    getViewPlant(FLOWERTREE, v);
                    break;
            }
        }else {
            getViewPlant(GAIN,v);
        }
    }

    /**
     * Indexes 0 to 3 go through getViewPlantChange, which also shows a toast, and indexes 4 to 11
     * through getViewPlant, which does not; both hide the tree and tag it as empty. Neither path
     * subtracts treeOffset.
     */
    private void whichViewDie(int i) {
        switch (i) {
            case 0:
                getViewPlantChange(NOPLANT, tree_one);
                break;
            case 1:
                getViewPlantChange(NOPLANT, tree_two);
                break;
            case 2:
                getViewPlantChange(NOPLANT, tree_three);
                break;
            case 3:
                getViewPlantChange(NOPLANT, tree_four);
                break;
            case 4:
                getViewPlant(NOPLANT, tree_five);
                break;
            case 5:
                getViewPlant(NOPLANT, tree_six);
                break;
            case 6:
                getViewPlant(NOPLANT, tree_seven);
                break;
            case 7:
                getViewPlant(NOPLANT, tree_eight);
                break;
            case 8:
                getViewPlant(NOPLANT, tree_nine);
                break;
            case 9:
                getViewPlant(NOPLANT, tree_ten);
                break;
            case 10:
                getViewPlant(NOPLANT, tree_eleven);
                break;
            case 11:
                getViewPlant(NOPLANT, tree_twelve);
                break;
        }
    }

    /**
     * Sets a stage directly and writes its plain tag, dropping any event marker. Only the zhongzi
     * case moves the view, adding treeOffset unless the tag is already TAGZHONGZITREE; clearPlace
     * relies on that check when it removes an event from a zhongzi tree.
     */
    private void getViewPlant(int status, ImageView tree) {
        switch (status) {
            case NOPLANT:
                tree.setVisibility(View.GONE);
                Log.e("查看图片的数目", "" + plotsLayout.getChildCount());
                tree.setTag(TAGNOPLANT_NOEVENT);
                break;
            case DIETREE:
                tree.setVisibility(View.VISIBLE);
                tree.setImageResource(R.drawable.kushu);
                tree.setTag(TAGDIETREE_NOEVENT);
                break;
            case ZHONGZITREE:
                tree.setVisibility(View.VISIBLE);
                tree.setImageResource(R.drawable.zhongzitu);
                if (!TAGZHONGZITREE.equals(tree.getTag())) {
                    tree.setY(tree.getY() + treeOffset);
                    Log.e("============", tree.getY() + "=====" + tu_one.getHeight());
                }
                tree.setTag(TAGZHONGZITREE_NOEVENT);
                tree.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case FLOWERTREE:
                Log.e("这是到这儿； ","灾害bug");
                tree.setVisibility(View.VISIBLE);
                tree.setImageResource(R.drawable.pgs_kh);
                tree.setTag(TAGFLOWERTREE_NOEVENT);
                // tree_one must already have a tag here, or toString() fails.
                Log.e(tree_one.getTag().toString(),tree.getId() + "");
                break;
            case GAIN:
                Log.e("这是到这儿； ","灾害bug");
                tree.setVisibility(View.VISIBLE);
                tree.setImageResource(R.drawable.pgs_jg);
                tree.setTag(TAGGAINTREE_NOEVENT);
                break;
        }
    }

    /**
     * Moves a tree to a new stage while keeping its event state: plain source tags lead to the
     * plain target tag and "_event" source tags to the event picture and tag. Leaving a zhongzi
     * tag subtracts treeOffset. A tag that none of the branches lists only changes visibility.
     * Example: a tree tagged zhongzi_event that gets FLOWERTREE moves up by treeOffset and becomes
     * pgs_kh_sz with TAGFLOWERTREE.
     */
    private void getViewPlantChange(int status, ImageView tree) {
        switch (status) {
            case NOPLANT:
                tree.setVisibility(View.GONE);
                Log.e("挖了树","yes");
                Toast.makeText(getActivity(),"挖除枯树",Toast.LENGTH_SHORT).show();
                tree.setTag(TAGNOPLANT_NOEVENT);
                break;
            case DIETREE:
                tree.setVisibility(View.VISIBLE);
                // Only a tree that was in the zhongzi stage was moved down, so only that case is
                // moved back before the dead picture is set.
                if (TAGZHONGZITREE_NOEVENT.equals(tree.getTag().toString())||TAGZHONGZITREE.equals(tree.getTag().toString())) {
                    tree.setY(tree.getY() - treeOffset);
                }
                if (TAGDIETREE_NOEVENT.equals(tree.getTag().toString())||TAGGAINTREE_NOEVENT.equals(tree.getTag().toString())) {
                    tree.setImageResource(R.drawable.kushu);
                    tree.setTag(TAGDIETREE_NOEVENT);
                }else if(TAGGAINTREE.equals(tree.getTag().toString())||TAGDIETREE.equals(tree.getTag().toString())){
                    tree.setImageResource(R.drawable.kushu);
                    tree.setTag(TAGDIETREE);
                }
                break;
            // Keeps the tag and refreshes the picture; no offset is added here, unlike
            // getViewPlant.
            case ZHONGZITREE:
                tree.setVisibility(View.VISIBLE);
                if (TAGZHONGZITREE_NOEVENT.equals(tree.getTag().toString())) {
                    tree.setImageResource(R.drawable.zhongzitu);
                    tree.setTag(TAGZHONGZITREE_NOEVENT);
                    Log.e(tree_one.getTag().toString(),"tree_one");
                } else if (TAGZHONGZITREE.equals(tree.getTag().toString())) {
                    tree.setImageResource(R.drawable.zhongzi_sz);
                    tree.setTag(TAGZHONGZITREE);
                    Log.e(tree_one.getTag().toString(),"tree_one");
                }
                break;
            case FLOWERTREE:
                tree.setVisibility(View.VISIBLE);
                Log.e("tag",tree.getTag().toString());
                if (TAGZHONGZITREE.equals(tree.getTag().toString())||TAGZHONGZITREE_NOEVENT.equals(tree.getTag().toString())) {
                    tree.setY(tree.getY() - treeOffset);
                }
                if (TAGZHONGZITREE_NOEVENT.equals(tree.getTag().toString()) || TAGGAINTREE_NOEVENT.equals(tree.getTag().toString())) {
                    tree.setImageResource(R.drawable.pgs_kh);
                    tree.setTag(TAGFLOWERTREE_NOEVENT);
                    Log.e(tree_one.getTag().toString(),"tree_one");
                } else if (TAGZHONGZITREE.equals(tree.getTag().toString()) || TAGGAINTREE.equals(tree.getTag().toString())) {
                    tree.setImageResource(R.drawable.pgs_kh_sz);
                    tree.setTag(TAGFLOWERTREE);
                    Log.e(tree_one.getTag().toString(),"tree_one");
                }
                break;
            // Only a flower tag can become harvest-ready here; from any other tag the tree just
            // becomes visible, apart from the zhongzi offset correction.
            case GAIN:
                tree.setVisibility(View.VISIBLE);
                if (TAGZHONGZITREE_NOEVENT.equals(tree.getTag().toString())||TAGZHONGZITREE.equals(tree.getTag().toString())) {
                    tree.setY(tree.getY() - treeOffset);
                }
                if (TAGFLOWERTREE_NOEVENT.equals(tree.getTag().toString())) {
                    tree.setImageResource(R.drawable.pgs_jg);
                    tree.setTag(TAGGAINTREE_NOEVENT);
                } else if (TAGFLOWERTREE.equals(tree.getTag().toString())) {
                    tree.setImageResource(R.drawable.pgs_jg_sz);
                    tree.setTag(TAGGAINTREE);
                    Log.e(tree.getTag().toString(),"=========");
                }
                break;
        }
    }

    /**
     * Handles a "gain" PlaceMsg: the plot at this index moves from flower to harvest-ready and
     * keeps its event marker; indexes outside 0 to 11 are ignored.
     */
    private void getViewGain(int index) {
        switch (index) {
            case 0:
                Log.e("idjfsd", R.id.tree_one + "");
                getViewPlantChange(GAIN, tree_one);
                break;
            case 1:
                getViewPlantChange(GAIN, tree_two);
                break;
            case 2:
                getViewPlantChange(GAIN, tree_three);
                break;
            case 3:
                getViewPlantChange(GAIN, tree_four);
                break;
            case 4:
                getViewPlantChange(GAIN, tree_five);
                break;
            case 5:
                getViewPlantChange(GAIN, tree_six);
                break;
            case 6:
                getViewPlantChange(GAIN, tree_seven);
                break;
            case 7:
                getViewPlantChange(GAIN, tree_eight);
                break;
            case 8:
                getViewPlantChange(GAIN, tree_nine);
                break;
            case 9:
                getViewPlantChange(GAIN, tree_ten);
                break;
            case 10:
                getViewPlantChange(GAIN, tree_eleven);
                break;
            case 11:
                getViewPlantChange(GAIN, tree_twelve);
                break;
        }
    }
    /**
     * Maps a plot index to its tree view and applies a disaster event; 100 and any other index
     * outside 0 to 11 fall through with no effect.
     */
    private void getViewEvent(int key) {
        switch (key) {
            case 0:
                placeEvent(tree_one);
                break;
            case 1:
                placeEvent(tree_two);
                break;
            case 2:
                placeEvent(tree_three);
                break;
            case 3:
                placeEvent(tree_four);
                break;
            case 4:
                placeEvent(tree_five);
                break;
            case 5:
                placeEvent(tree_six);
                break;
            case 6:
                placeEvent(tree_seven);
                break;
            case 7:
                placeEvent(tree_eight);
                break;
            case 8:
                placeEvent(tree_nine);
                break;
            case 9:
                placeEvent(tree_ten);
                break;
            case 10:
                placeEvent(tree_eleven);
                break;
            case 11:
                placeEvent(tree_twelve);
                break;
        }
    }

    /**
     * The toast appears for every call, but the view changes only for the tags listed below. A
     * dead tree is just made visible, an empty plot is not changed, and a tag that is already an
     * event tag stays as it is.
     */
    private void placeEvent(ImageView v) {
        Toast.makeText(getActivity(), "受灾", Toast.LENGTH_SHORT).show();
        Log.e("哪个阶段受灾", v.getTag().toString() + v.getTag().toString());
        switch (v.getTag().toString()) {
            case TAGDIETREE_NOEVENT:
                v.setVisibility(View.VISIBLE);
                break;
            case TAGFLOWERTREE_NOEVENT:
                v.setImageResource(R.drawable.pgs_kh_sz);
                v.setVisibility(View.VISIBLE);
                v.setTag(TAGFLOWERTREE);
                Log.e(v.getTag().toString(),v.getId() + "");
                break;
            case TAGGAINTREE_NOEVENT:
                v.setImageResource(R.drawable.pgs_jg_sz);
                v.setVisibility(View.VISIBLE);
                v.setTag(TAGGAINTREE);
                Log.e("收窄",v.getTag().toString());
                break;
            case TAGZHONGZITREE_NOEVENT:
                v.setImageResource(R.drawable.zhongzi_sz);
                v.setVisibility(View.VISIBLE);
                v.setTag(TAGZHONGZITREE);
                break;
        }
    }

    /**
     * The layout and dialog are created once and reused on later calls. The window is 30 percent
     * of the display width, so a 1080-pixel-wide display gives 324 pixels, at 0.3 opacity; the
     * dialog stays open until close() runs.
     */
    private void showWindow() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        if (layout == null) {
            layout = inflater.inflate(R.layout.pro, null);
        }
        layout.setLayoutParams(new AutoFrameLayout.LayoutParams(AutoFrameLayout.LayoutParams.MATCH_PARENT, AutoFrameLayout.LayoutParams.MATCH_PARENT));
        if (dialog == null) {

            dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setView(layout, 0, 0, 0, 0);

        }
        Log.e("", layout.getHeight() + layout.getWidth() + "");
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);//空白处是否消失
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        lp.width = (int) (width * 0.3f);
        dialogWindow.setLayout(lp.width, lp.height);
        lp.alpha = 0.3f; // 0.0-1.0
        dialogWindow.setAttributes(lp);
    }

    /**
     * Dismisses the given dialog; if reflection on mShowing fails, the exception is printed and
     * dismiss() still runs.
     */
    private void close(AlertDialog dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);       // 恢复mShowing，使dismiss()能关闭对话框
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    @Subscribe
    public void onEventMainThread(PlaceMsg placeMsg) {
        String id = placeMsg.getPlaceId() + "";
        // Entities added by addPlace have only an id, which is enough for this match.
        for (int i = 0; i < placeEntities.size(); i++) {
            if (placeEntities.get(i).getId().equals(id)) {
                msgPlaceIndex = i;
                Log.e("事件土地id：", id);
            }
        }
            switch (placeMsg.getMsg()) {
                case "grouth":
                    Log.e("话", "hua");
                    if("".equals(farm_id)) {
                    getWhichPlaceFlower(msgPlaceIndex);
                    }
                    break;
                case "gain":
                    Log.e("土地信息", placeMsg.getMsg()+"第几块"+id);
                    // This unbraced if covers the whole if/else below, so while visiting a farm
                    // neither the update nor the error toast happens.
                    if("".equals(farm_id))
                    if(msgPlaceIndex != 100) {
                            getViewGain(msgPlaceIndex);
                    }else{
                        Toast.makeText(getActivity(),"网络错误，请连接网络",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "die":
                    // isDie 1 is ignored; 0 on the own farm shows the dead-tree picture through
                    // getViewPlant, which drops any event marker.
                    if (placeMsg.getIsDie() == 1) {
                    } else if ("".equals(farm_id)) {
                        if (placeMsg.getIsDie() == 0)
                            getViewDie(msgPlaceIndex);
                    }
                    break;
                case "event":
                    // The ids are stored even while visiting, but the view changes only on the own
                    // farm.
                    placeIds = placeMsg.getPlaceId() + "";
                    eventIds = placeMsg.getEventId() + "";
                    if("".equals(farm_id))
                    getViewEvent(msgPlaceIndex);
                    break;
                case "friendinfo":
                    // Switches to a visited farm: the lists are cleared, the loader is shown,
                    // every plot is reset to covered and empty, goHome and steal appear, farm_id
                    // takes the visited id, and the plots are fetched with that id; the what=200
                    // reply then uncovers the visited user's plots.
                    placeEntities.clear();
                    eventEntities.clear();
                    showWindow();
                    Log.e(placeMsg.getContents(), "这是farm_id");
                    initFriendData();
                    goHome.setVisibility(View.VISIBLE);
                    steal.setVisibility(View.VISIBLE);
                    farm_id = placeMsg.getContents();
                    getDataFromNet(farm_id);
                    break;
            }

    }

    /**
     * Index-to-view mapping for the "die" PlaceMsg; each case sets the plain dead stage and
     * indexes outside 0 to 11 do nothing.
     */
    private void getViewDie(int index) {
        switch (index) {
            case 0:
                getViewPlant(DIETREE, tree_one);
                break;
            case 1:
                getViewPlant(DIETREE, tree_two);
                break;
            case 2:
                getViewPlant(DIETREE, tree_three);
                break;
            case 3:
                getViewPlant(DIETREE, tree_four);
                break;
            case 4:
                getViewPlant(DIETREE, tree_five);
                break;
            case 5:
                getViewPlant(DIETREE, tree_six);
                break;
            case 6:
                getViewPlant(DIETREE, tree_seven);
                break;
            case 7:
                getViewPlant(DIETREE, tree_eight);
                break;
            case 8:
                getViewPlant(DIETREE, tree_nine);
                break;
            case 9:
                getViewPlant(DIETREE, tree_ten);
                break;
            case 10:
                getViewPlant(DIETREE, tree_eleven);
                break;
            case 11:
                getViewPlant(DIETREE, tree_twelve);
                break;
        }
    }

    /**
     * Index-to-view mapping for the "grouth" PlaceMsg; getViewPlantChange keeps an event marker
     * while the tree moves to flower.
     */
    private void getWhichPlaceFlower(int index) {
        switch (index) {
            case 0:
                getViewPlantChange(FLOWERTREE, tree_one);
                break;
            case 1:
                getViewPlantChange(FLOWERTREE, tree_two);
                break;
            case 2:
                getViewPlantChange(FLOWERTREE, tree_three);
                break;
            case 3:
                getViewPlantChange(FLOWERTREE, tree_four);
                break;
            case 4:
                getViewPlantChange(FLOWERTREE, tree_five);
                break;
            case 5:
                getViewPlantChange(FLOWERTREE, tree_six);
                break;
            case 6:
                getViewPlantChange(FLOWERTREE, tree_seven);
                break;
            case 7:
                getViewPlantChange(FLOWERTREE, tree_eight);
                break;
            case 8:
                getViewPlantChange(FLOWERTREE, tree_nine);
                break;
            case 9:
                getViewPlantChange(FLOWERTREE, tree_ten);
                break;
            case 10:
                getViewPlantChange(FLOWERTREE, tree_eleven);
                break;
            case 11:
                getViewPlantChange(FLOWERTREE, tree_twelve);
                break;
        }
    }

    /**
     * Resets the grid before another farm's plots are drawn: every suo view is shown and every
     * tree is hidden and untagged, so a plot missing from the next list appears covered.
     */
    private void initFriendData() {
        suo_one.setVisibility(View.VISIBLE);
        suo_two.setVisibility(View.VISIBLE);
        suo_three.setVisibility(View.VISIBLE);
        suo_four.setVisibility(View.VISIBLE);
        suo_five.setVisibility(View.VISIBLE);
        suo_six.setVisibility(View.VISIBLE);
        suo_seven.setVisibility(View.VISIBLE);
        suo_eight.setVisibility(View.VISIBLE);
        suo_nine.setVisibility(View.VISIBLE);
        suo_ten.setVisibility(View.VISIBLE);
        suo_eleven.setVisibility(View.VISIBLE);
        clearPlaceEvent(tree_one);
        clearPlaceEvent(tree_two);
        clearPlaceEvent(tree_three);
        clearPlaceEvent(tree_four);
        clearPlaceEvent(tree_five);
        clearPlaceEvent(tree_six);
        clearPlaceEvent(tree_seven);
        clearPlaceEvent(tree_eight);
        clearPlaceEvent(tree_nine);
        clearPlaceEvent(tree_ten);
        clearPlaceEvent(tree_eleven);
        clearPlaceEvent(tree_twelve);
    }

    /**
     * Trees whose tag is still null have never been rendered and are skipped. A zhongzi tree is
     * moved back up first, so a later zhongzi render does not add treeOffset a second time.
     */
    private void clearPlaceEvent(ImageView v) {
        if (v.getTag() != null) {
            if (TAGZHONGZITREE.equals(v.getTag().toString()) || TAGZHONGZITREE_NOEVENT.equals(v.getTag().toString())) {
                v.setY(v.getY() - treeOffset);
            }
            v.setVisibility(View.GONE);
            v.setTag(TAGNOPLANT_NOEVENT);
        }
    }

    /*
     * 获取土地的Id,给土地编号；
     * */
    private void getDataFromNet(String farm_id) {
            // With an empty id the request asks for the session user's plots; otherwise the id is
            // sent as "uid". On status 1 the records are appended in the server's order, which
            // fixes their plot indexes, and what=200 is sent. A status other than 1 or a failed
            // request closes the loader, but a JSONException leaves it open.
            PostFormBuilder builder;
            if ("".equals(farm_id)) {
                builder = OkHttpUtils
                        .post()
                        .url(pathTudiId);
            } else {
                Log.e("farm_id", farm_id);
                builder = OkHttpUtils
                        .post()
                        .url(pathTudiId)
                        .addParams("uid", farm_id);
            }
                builder
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        close(dialog);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            Log.e("获取土地id", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int status_tudi = json.optInt("status");
                                if (1 != status_tudi) {
                                    close(dialog);
                                } else if (1 == status_tudi) {
                                    JSONArray data = json.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        String id1 = jsonObject.optString("id");
                                        String place_num = jsonObject.optString("place_num");
                                        // This local farm_id hides the field of the same name, so
                                        // parsing does not change which farm is being viewed.
                                        String farm_id = jsonObject.optString("farm_id");
                                        String status1 = jsonObject.optString("status");
                                        String plant_time = jsonObject.optString("plant_time");
                                        String last_get_time = jsonObject.optString("last_get_time");
                                        String get_num = jsonObject.optString("get_num");
                                        String get_status = jsonObject.optString("get_status");
                                        String growth = jsonObject.optString("growth");

                                        PlaceEntity place = new PlaceEntity();
                                        place.setId(id1);
                                        place.setPlace_num(place_num);
                                        place.setFarm_id(farm_id);
                                        place.setStatus(status1);
                                        place.setPlant_time(plant_time);
                                        place.setLast_get_time(last_get_time);
                                        place.setGrowth(growth);
                                        place.setGet_num(get_num);
                                        place.setGet_status(get_status);
                                        placeEntities.add(place);
                                    }

                                    handler.sendEmptyMessage(200);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /**
     * 获取所有的灾害事件
     */
    private void getPlaceEvent() {
            OkHttpUtils
                    .post()
                    .url(pathPlaceEvent)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            if (response != null) {
                                Log.e("灾害事件数据", response);
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int status = json.optInt("status");
                                    if (status == 0) {
                                        Toast.makeText(getActivity(), "土地健康", Toast.LENGTH_SHORT).show();
                                    } else if (1 == status) {
                                        JSONArray data = json.getJSONArray("data");
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject jsonObject = data.getJSONObject(i);
                                            String uid = jsonObject.optString("uid");
                                            String place_id = jsonObject.optString("place_id");
                                            String event_id = jsonObject.optString("event_id");
                                            String end_time = jsonObject.optString("end_time");

                                            EventEntity eventEntity = new EventEntity();
                                            eventEntity.setUid(uid);
                                            eventEntity.setPlace_id(place_id);
                                            eventEntity.setEvent_id(event_id);
                                            eventEntity.setEnd_time(end_time);
                                            eventEntities.add(eventEntity);

                                            Message message = new Message();
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("event",eventEntity);
                                            message.setData(bundle);
                                            message.what = 4;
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
     * Sends the plot and event ids; status 0 shows a toast, status 1 shows a toast and sends
     * what=5 with the plot index i. user_id is not sent.
     */
    private void updatePlaceEvent(String place_id, String user_id, String event_id,int i) {
        Log.e("place_id", place_id);
        Log.e("event_id", event_id);
            OkHttpUtils
                    .post()
                    .url(pathUpdateEvent)
                    .addParams("place_id", place_id)
                    .addParams("event_id", event_id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (response != null) {
                                Log.e("更新灾害事件数据", response);
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int status = json.optInt("status");

                                    if (status == 0) {
                                        Toast.makeText(getActivity(), "化肥数量不足", Toast.LENGTH_SHORT).show();
                                    } else if (1 == status) {
                                        Toast.makeText(getActivity(), "施肥成功", Toast.LENGTH_SHORT).show();
                                          Message message = new Message();
                                          message.arg1 = i;
                                          message.what = 5;
                                          handler.sendMessage(message);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
    }

    /*
    * 购买土地
    * */
    private void addPlace(String pathBuy, int i) {
        OkHttpUtils
                .post()
                .url(pathBuy)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("asdfa", "=========error");
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            Log.e("土地购买数据", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int status = json.optInt("status");
                                String info = json.optString("info");
                                String data = json.optString("data");
                                if (status == 0) {
                                    panDuan = 1;
                                    Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                                } else if (1 == status) {
                                    panDuan = 2;
                                    Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                                    PlaceEntity entity = new PlaceEntity();
                                    entity.setId(data);
                                    // Only the id is set; the other fields of this entity stay
                                    // unset until the next full fetch.
                                    placeEntities.add(entity);
                                }
                                Message msg = new Message();
                                msg.arg1 = panDuan;
                                msg.arg2 = i;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }
    /*
    * 操作土地的行为
    * */
    private void updatePlace(String placeId, String action, String value, int i) {
        Log.e("placeId" + placeId + "status" + action, "value" + value +"i=" + i);
            OkHttpUtils
                    .post()
                    .url(pathCaozuoTuDi)
                    .addParams("place_id", placeId)
                    .addParams(action, value)
                    .build()
                    .execute(new StringCallback() {
                        private int status1;

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Log.e("错误", "错误");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (response != null) {
                                Log.e("操作土地", response);
                                try {
                                    JSONObject json = new JSONObject(response);
                                    status1 = json.optInt("status");
                                    String info = json.optString("info");
                                    if (status1 == 0) {
                                        if ("place_status".equals(action)) {
                                            Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                                        } else if ("gain".equals(action)) {
                                            Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                                        }
                                    } else if ("place_status".equals(action)) {
                                        Toast.makeText(getActivity(), "恭喜您种植成功", Toast.LENGTH_SHORT).show();
                                        Message message = new Message();
                                        message.what = 2;
                                        message.arg1 = i;
                                        Log.e("iiii",i+"");
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("status1", status1);
                                        bundle.putString("info", info);
                                        message.setData(bundle);
                                        handler.sendMessage(message);
                                    } else if ("gain".equals(action)) {
                                        JSONObject data = json.getJSONObject("data");
                                        int get_num = data.optInt("get_num");
                                        Toast.makeText(getActivity(), "恭喜您摘取成功", Toast.LENGTH_SHORT).show();
                                        Message message = new Message();
                                        message.what = 3;
                                        message.arg1 = i;
                                        Log.e("iiii",i+"");
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("status1", status1);
                                        bundle.putString("info", info);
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
    private void setDog() {

    }
    /**
     * Each view gets its own listener object, but they all share the static lastClickTime, so the
     * 500 ms window applies to taps across every button and plot.
     */
    private void setListener() {
        addFriend.setOnClickListener(new MyOnClickListener());
        steal.setOnClickListener(new MyOnClickListener());
        goHome.setOnClickListener(new MyOnClickListener());
        tu_one.setOnClickListener(new MyOnClickListener());
        tu_two.setOnClickListener(new MyOnClickListener());
        tu_three.setOnClickListener(new MyOnClickListener());
        tu_four.setOnClickListener(new MyOnClickListener());
        tu_five.setOnClickListener(new MyOnClickListener());
        tu_six.setOnClickListener(new MyOnClickListener());
        tu_seven.setOnClickListener(new MyOnClickListener());
        tu_eight.setOnClickListener(new MyOnClickListener());
        tu_nine.setOnClickListener(new MyOnClickListener());
        tu_ten.setOnClickListener(new MyOnClickListener());
        tu_eleven.setOnClickListener(new MyOnClickListener());
        tu_twelve.setOnClickListener(new MyOnClickListener());
        tree_one.setOnClickListener(new MyOnClickListener());
        tree_two.setOnClickListener(new MyOnClickListener());
        tree_three.setOnClickListener(new MyOnClickListener());
        tree_four.setOnClickListener(new MyOnClickListener());
        tree_five.setOnClickListener(new MyOnClickListener());
        tree_six.setOnClickListener(new MyOnClickListener());
        tree_seven.setOnClickListener(new MyOnClickListener());
        tree_eight.setOnClickListener(new MyOnClickListener());
        tree_nine.setOnClickListener(new MyOnClickListener());
        tree_ten.setOnClickListener(new MyOnClickListener());
        tree_eleven.setOnClickListener(new MyOnClickListener());
        tree_twelve.setOnClickListener(new MyOnClickListener());
        dog.setOnClickListener(new MyOnClickListener());
        yao.setOnClickListener(new MyOnClickListener());
        bang.setOnClickListener(new MyOnClickListener());
        chong.setOnClickListener(new MyOnClickListener());
        liwu.setOnClickListener(new MyOnClickListener());

    }

    /**
     * Must run before any render or listener setup. The last two plot frames use the ids
     * tu_di_eleven and tu_di_twelve, and the click switch matches those ids.
     */
    private void findView() {
//        获取按钮
        addFriend = (Button)view.findViewById(R.id.addFriend);
        yao = (Button) view.findViewById(R.id.yao);
        bang = (Button) view.findViewById(R.id.bang);
        chong = (Button) view.findViewById(R.id.chong);
        liwu = (Button) view.findViewById(R.id.li);
//        获取按钮
        plotsLayout = (AutoRelativeLayout) view.findViewById(R.id.l2);

        goHome = (ImageView) view.findViewById(R.id.goHome);
        steal = (ImageView) view.findViewById(R.id.steal);
//        获取土地和图片；
        tu_one = (AutoFrameLayout) view.findViewById(R.id.tu_one);
        tu_two = (AutoFrameLayout) view.findViewById(R.id.tu_two);
        tu_three = (AutoFrameLayout) view.findViewById(R.id.tu_three);
        tu_four = (AutoFrameLayout) view.findViewById(R.id.tu_four);
        tu_five = (AutoFrameLayout) view.findViewById(R.id.tu_five);
        tu_six = (AutoFrameLayout) view.findViewById(R.id.tu_six);
        tu_seven = (AutoFrameLayout) view.findViewById(R.id.tu_seven);
        tu_eight = (AutoFrameLayout) view.findViewById(R.id.tu_eight);
        tu_nine = (AutoFrameLayout) view.findViewById(R.id.tu_nine);
        tu_ten = (AutoFrameLayout) view.findViewById(R.id.tu_ten);
        tu_eleven = (AutoFrameLayout) view.findViewById(R.id.tu_di_eleven);
        tu_twelve = (AutoFrameLayout) view.findViewById(R.id.tu_di_twelve);
//        获取图片
        suo_one = (ImageView) view.findViewById(R.id.suo_one);
        suo_two = (ImageView) view.findViewById(R.id.suo_two);
        suo_three = (ImageView) view.findViewById(R.id.suo_three);
        suo_four = (ImageView) view.findViewById(R.id.suo_four);
        suo_five = (ImageView) view.findViewById(R.id.suo_five);
        suo_six = (ImageView) view.findViewById(R.id.suo_six);
        suo_seven = (ImageView) view.findViewById(R.id.suo_seven);
        suo_eight = (ImageView) view.findViewById(R.id.suo_eight);
        suo_nine = (ImageView) view.findViewById(R.id.suo_nine);
        suo_ten = (ImageView) view.findViewById(R.id.suo_ten);
        suo_eleven = (ImageView) view.findViewById(R.id.suo_eleven);

        dog = (ImageView) view.findViewById(R.id.dog);
//        获取树
        tree_one = (ImageView) view.findViewById(R.id.tree_one);
        tree_two = (ImageView) view.findViewById(R.id.tree_two);
        tree_three = (ImageView) view.findViewById(R.id.tree_three);

        tree_four = (ImageView) view.findViewById(R.id.tree_four);
        tree_five = (ImageView) view.findViewById(R.id.tree_five);
        tree_six = (ImageView) view.findViewById(R.id.tree_six);

        tree_seven = (ImageView) view.findViewById(R.id.tree_seven);
        tree_eight = (ImageView) view.findViewById(R.id.tree_eight);
        tree_nine = (ImageView) view.findViewById(R.id.tree_nine);

        tree_ten = (ImageView) view.findViewById(R.id.tree_ten);
        tree_eleven = (ImageView) view.findViewById(R.id.tree_eleven);
        tree_twelve = (ImageView) view.findViewById(R.id.tree_twelve);

        relativeLayout = (AutoRelativeLayout) view.findViewById(R.id.relativeLayout);
    }
    /*
        偷取别人的苹果
     */
    private void getStealData(String farm_id) {
            OkHttpUtils
                    .get()
                    .url(stealPath)
                    .addParams("oid", farm_id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e,int id) {
                            Log.e("error", id + "");
                        }
                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("偷苹果", response);
                            if (response != null) {
                                try {

                                    JSONObject json = new JSONObject(response);
                                    int status = json.optInt("status");
                                    String info = json.optString("info");
                                    Message message = new Message();
                                    message.what = 7;
                                    Bundle bundle = new Bundle();
                                    message.arg1 = status;
                                    bundle.putString("info", info);
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
    }
/**
 * 挖除苹果树;
 */
    private void updateWashu(int i, String place_id) {
            OkHttpUtils
                    .get()
                    .url(pathUpdateKushu)
                    .addParams("place_id", place_id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (response != null) {
                                Log.e("挖苹果树接口数据", response);
                                try {
                                    JSONObject json = new JSONObject(response);
                                    int statuswashu = json.optInt("status");
                                    String info = json.optString("info");
                                    if (statuswashu == 1) {
                                        Message message = new Message();
                                        Toast.makeText(getActivity(), "铲除成功", Toast.LENGTH_SHORT).show();
                                        message.what = 6;
                                        message.arg1 = i;
                                        handler.sendMessage(message);
                                    } else {
                                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
    }

    /**
     * Removes an event marker by re-rendering the plain stage. For TAGZHONGZITREE the offset check
     * in getViewPlant sees the event tag and adds nothing, so the position is unchanged. Other
     * tags, die_event included, are left as they are.
     */
    private void clearPlace(ImageView v) {
        Log.e("tag", v.getTag().toString());
        switch (v.getTag().toString()) {
            case TAGZHONGZITREE:
                getViewPlant(ZHONGZITREE, v);
                break;
            case TAGFLOWERTREE:
                getViewPlant(FLOWERTREE, v);
                break;
            case TAGGAINTREE:
                getViewPlant(GAIN, v);
                break;
        }
    }

    private void findPopView(View view) {
        plant = (ImageView) view.findViewById(R.id.zhong_shu);
        clear_cao = (ImageView) view.findViewById(R.id.clear_cao);
        clear_chong = (ImageView) view.findViewById(R.id.clear_chong);
        get = (ImageView) view.findViewById(R.id.get);
    }

    
    /**
     * Static, so the time is shared by all listener objects and survives recreation of the
     * fragment.
     */
    static long lastClickTime = 0;

    private class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            /*
                防抖动
             */

            long now = System.currentTimeMillis();
            // A tap counts only when more than 500 ms have passed since the last counted one: taps
            // at 1000 and 1300 ms give 300, so the second is ignored and lastClickTime stays at
            // 1000.
            if (now - lastClickTime > 500) {
                Log.e("斤", now - lastClickTime + "");
                lastClickTime = System.currentTimeMillis();

                switch (v.getId()) {
                    /*
                        查看自己的土地详情
                     */
                    case R.id.tree_one:
                    // The first plot has no suo view, so it always opens the popup on the own
                    // farm. place_id is set after the popup opens, which is fine because the popup
                    // actions read it only when tapped.
                    case R.id.tu_one:
                        if("".equals(farm_id))
                        showPopuWindow(tu_one, tree_one, 0);
                        if (placeEntities.size() > 0) {
                            place_id = placeEntities.get(0).getId();
                        }
                        break;
                    case R.id.tree_two:
                    case R.id.tu_two:
                        // Pattern for plots two to twelve: a hidden suo view means the plot is
                        // owned and opens the popup; a visible one on the own farm starts a
                        // purchase. Plot two passes slot 1, the others pass placeEntities.size(),
                        // so with four plots owned a tap on tree_seven buys slot 4 and uncovers
                        // suo_four.
                        if (View.GONE == suo_one.getVisibility()) {
                            if("".equals(farm_id))
                            showPopuWindow(tu_two, tree_two, 1);
                            if (placeEntities.size() > 1) {
                                place_id = placeEntities.get(1).getId();
                            }
                        } else if (suo_one.getVisibility() == View.VISIBLE&&"".equals(farm_id)) {
                            Log.e("想解锁", "付钱付钱");
                            Toast.makeText(getActivity(), "想解锁？付钱付钱", Toast.LENGTH_SHORT).show();
                            addPlace(pathBuy, 1);
                        }
                        break;
                    case R.id.tree_three:
                    case R.id.tu_three:
                        if (View.GONE == suo_two.getVisibility()) {
                            if("".equals(farm_id))
                            showPopuWindow(tu_three, tree_three, 2);
                            if (placeEntities.size() > 2) {
                                place_id = placeEntities.get(2).getId();
                            }
                        } else if (suo_two.getVisibility() == View.VISIBLE&&"".equals(farm_id)) {
                            Log.e("想解锁", "付钱付钱");
                            Toast.makeText(getActivity(), "想解锁？付钱付钱", Toast.LENGTH_SHORT).show();
                            if("".equals(farm_id))
                            addPlace(pathBuy, placeEntities.size());
                        }
                        break;
                    case R.id.tu_four:
                    case R.id.tree_four:
                        if (View.GONE == suo_three.getVisibility()) {
                            if("".equals(farm_id))
                            showPopuWindow(tu_four, tree_four, 3);
                            if (placeEntities.size() > 3) {
                                place_id = placeEntities.get(3).getId();
                            }
                        } else if (suo_three.getVisibility() == View.VISIBLE&&"".equals(farm_id)) {
                            Log.e("想解锁", "付钱付钱");
                            Toast.makeText(getActivity(), "想解锁？付钱付钱", Toast.LENGTH_SHORT).show();
                            if("".equals(farm_id))
                            addPlace(pathBuy,placeEntities.size());
                        }
                        break;
                    case R.id.tu_five:
                    case R.id.tree_five:
                        if (View.GONE == suo_four.getVisibility()) {
                            if("".equals(farm_id))
                            showPopuWindow(tu_five, tree_five, 4);
                            if (placeEntities.size() > 4) {
                                place_id = placeEntities.get(4).getId();
                            }
                        } else if (suo_four.getVisibility() == View.VISIBLE&&"".equals(farm_id)) {
                            Log.e("想解锁", "付钱付钱");
                            Toast.makeText(getActivity(), "想解锁？付钱付钱", Toast.LENGTH_SHORT).show();
                            if("".equals(farm_id))
                            addPlace(pathBuy, placeEntities.size());
                        }
                        break;
                    case R.id.tu_six:
                    case R.id.tree_six:
                        if (View.GONE == suo_five.getVisibility()) {
                            if("".equals(farm_id))
                            showPopuWindow(tu_six, tree_six, 5);
                            if (placeEntities.size() > 5) {
                                place_id = placeEntities.get(5).getId();
                            }
                        } else if (suo_five.getVisibility() == View.VISIBLE&&"".equals(farm_id)) {
                            Log.e("想解锁", "付钱付钱");
                            Toast.makeText(getActivity(), "想解锁？付钱付钱", Toast.LENGTH_SHORT).show();
                            if("".equals(farm_id))
                            addPlace(pathBuy,  placeEntities.size());
                        }
                        break;
                    case R.id.tu_seven:
                    case R.id.tree_seven:
                        if (View.GONE == suo_six.getVisibility()) {
                            // Here place_id is updated before the popup opens, and only on the own
                            // farm.
                            if("".equals(farm_id)) {
                                if (placeEntities.size() > 6) {
                                    place_id = placeEntities.get(6).getId();
                                }
                                showPopuWindow(tu_seven, tree_seven, 6);
                            }
                        } else if (suo_six.getVisibility() == View.VISIBLE&&"".equals(farm_id)) {
                            Log.e("想解锁", "付钱付钱");
                            Toast.makeText(getActivity(), "想解锁？付钱付钱", Toast.LENGTH_SHORT).show();
                            if("".equals(farm_id))
                            addPlace(pathBuy,  placeEntities.size());
                        }
                        break;
                    case R.id.tu_eight:
                    case R.id.tree_eight:
                        if (View.GONE == suo_seven.getVisibility()) {
                            // This plot opens its popup only when an entity exists at index 7.
                            if("".equals(farm_id)) {
                            if (placeEntities.size() > 7) {
                                place_id = placeEntities.get(7).getId();
                                showPopuWindow(tu_eight, tree_eight, 7);
                            }
                            }
                        } else if (suo_seven.getVisibility() == View.VISIBLE&&"".equals(farm_id)) {
                            Log.e("想解锁", "付钱付钱");
                            Toast.makeText(getActivity(), "想解锁？付钱付钱", Toast.LENGTH_SHORT).show();
                            // The else-if condition already requires an empty farm_id, so no
                            // separate check is needed before buying.
                            addPlace(pathBuy, placeEntities.size());
                        }
                        break;
                    case R.id.tree_nine:
                    case R.id.tu_nine:
                        if (View.GONE == suo_eight.getVisibility()) {
                            if("".equals(farm_id))
                            showPopuWindow(tu_nine, tree_nine, 8);
                            if (placeEntities.size() > 8) {
                                place_id = placeEntities.get(8).getId();
                            }
                        } else if (suo_eight.getVisibility() == View.VISIBLE&&"".equals(farm_id)) {
                            Log.e("想解锁", "付钱付钱");
                            Toast.makeText(getActivity(), "想解锁？付钱付钱", Toast.LENGTH_SHORT).show();
                            if("".equals(farm_id))
                            addPlace(pathBuy,  placeEntities.size());
                        }
                        break;
                    case R.id.tu_ten:
                    case R.id.tree_ten:
                        if (View.GONE == suo_nine.getVisibility()) {
                            if("".equals(farm_id))
                            showPopuWindow(tu_ten, tree_ten,9);
                            if (placeEntities.size() > 9) {
                                place_id = placeEntities.get(9).getId();
                            }
                        } else if (suo_nine.getVisibility() == View.VISIBLE&&"".equals(farm_id)) {
                            Log.e("想解锁", "付钱付钱");
                            Toast.makeText(getActivity(), "想解锁？付钱付钱", Toast.LENGTH_SHORT).show();
                            if("".equals(farm_id))
                            addPlace(pathBuy,  placeEntities.size());
                        }
                        break;

                    case R.id.tu_di_eleven:
                    case R.id.tree_eleven:
                        if (View.GONE == suo_ten.getVisibility()) {
                            if("".equals(farm_id))
                            showPopuWindow(tu_eleven, tree_eleven,10);
                            if (placeEntities.size() > 10) {
                                place_id = placeEntities.get(10).getId();
                            }
                        } else if (suo_ten.getVisibility() == View.VISIBLE&&"".equals(farm_id)) {
                            Log.e("想解锁", "付钱付钱");
                            Toast.makeText(getActivity(), "想解锁？付钱付钱", Toast.LENGTH_SHORT).show();
                            if("".equals(farm_id))
                            addPlace(pathBuy,  placeEntities.size());
                        }
                        break;
                    case R.id.tu_di_twelve:
                    case R.id.tree_twelve:
                        if (View.GONE == suo_eleven.getVisibility()) {
                            if("".equals(farm_id))
                            showPopuWindow(tu_twelve, tree_twelve, 11);
                            if (placeEntities.size() > 11) {
                                place_id = placeEntities.get(11).getId();
                            }
                        } else if (suo_eleven.getVisibility() == View.VISIBLE&&"".equals(farm_id)) {
                            Log.e("想解锁", "付钱付钱");
                            Toast.makeText(getActivity(), "想解锁？付钱付钱", Toast.LENGTH_SHORT).show();
                            if("".equals(farm_id))
                            addPlace(pathBuy, placeEntities.size());
                        }
                        break;

                    /*
                    * 进入狗舍
                    * */
                    case R.id.dog:
                        // The dog screen opens only on the own farm, with the session passed as
                        // "uid".
                        if("".equals(farm_id)) {
                            Intent intent = new Intent();
                            intent.putExtra("uid", uid);
                            intent.setClass(getActivity(), DogActivity.class);
                            startActivity(intent);
                        }

                        break;
                    // Reverses "friendinfo": clears the lists, shows the loader, resets the grid,
                    // hides goHome and steal, empties farm_id and fetches the own plots.
                    case R.id.goHome:
                        if (!"".equals(farm_id)) {
                            placeEntities.clear();
                            eventEntities.clear();
                            showWindow();
                            initFriendData();
                            goHome.setVisibility(View.GONE);
                            steal.setVisibility(View.GONE);
                            farm_id = "";
                            getDataFromNet(farm_id);
                        }
                        break;
                    case R.id.steal:
                        // Stealing needs a visited farm; the request sends that farm's id.
                        if(!"".equals(farm_id)) {
                            Log.e("farm_id",farm_id);
                        getStealData(farm_id);
                        }
                        break;
                    case R.id.addFriend:
                        // The search screen gets the session under the key "data", the same key
                        // this fragment reads from its arguments.
                        Intent intent = new Intent();
                        intent.putExtra("data",uid);
                        intent.setClass(getActivity(), SearchActivity.class);
                        startActivity(intent);

                        break;
                    case R.id.yao:
                        // Opens a web page through ACTION_VIEW, passing the session as PHPSESSID.
                        Uri uri = Uri.parse("http://203.0.113.10/applefarm/home/index/team?PHPSESSID="+uid);
                        Intent intentYao = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intentYao);
                        break;
                    case R.id.bang:
                        Intent intentBang = new Intent();
                        intentBang.setClass(getActivity(), BangDingActivity.class);
                        startActivity(intentBang);
                        break;
                    case R.id.chong:
                        Intent intentBuy = new Intent();
                        intentBuy.setClass(getActivity(), BuyActivity.class);
                        startActivity(intentBuy);
                        break;
                    case R.id.li:
                        Intent intentLiWu = new Intent();
                        intentLiWu.setClass(getActivity(), LiWuActivity.class);
                        startActivity(intentLiWu);
                        break;
                }
            }
        }

        /*
        * 弹出操作的popuWindow
        * */
        protected void showPopuWindow(AutoFrameLayout v, ImageView tree, int i) {
            // A transparent background drawable is set so that, with focusable and
            // outside-touchable, a tap outside closes the popup. It is shifted left by width / 1.2
            // and up by three plot heights: a 240×120 frame gives offsets -200 and -360.
            PopupWindow popupWindow = new PopupWindow(getActivity());
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            View view = getActivity().getLayoutInflater().inflate(R.layout.item_pop_tu, null);
            popupWindow.setContentView(view);
            popupWindow.showAsDropDown(v, (int) (-v.getWidth() / 1.2), -v.getHeight() * 3);

            // Binds the shared icon fields to this popup; the listeners below capture tree and i,
            // so each popup acts on the plot it was opened for.
            findPopView(view);
            plant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vq) {
                    if("".equals(farm_id)) {
                        // Planting is requested only when the tree is tagged as empty; the plot
                        // index i comes back in what=2 to pick the view.
                        if (TAGNOPLANT_NOEVENT.equals(tree.getTag().toString())) {
                            Log.e("place_id", place_id);
                            updatePlace(place_id, "place_status", "1", i);
                        } else {
                            Toast.makeText(getActivity(), "已经种了,等待它的生长哟", Toast.LENGTH_SHORT).show();
                        }
                    }
                    popupWindow.dismiss();
                }

            });
            /*
                消除灾害事件
             */
            clear_cao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vq) {
                    // The treatment request always sends event id "4". The condition calls
                    // toString() on the tag first, so the tag must be non-null, and it then holds
                    // for every non-null tag, empty plots included. placeEntities.get(i) needs an
                    // entry at index i.
                    String eventId = "4";
                    if("".equals(farm_id)) {
                        if (!"".equals(eventId) && (!TAGNOPLANT_NOEVENT.equals(tree.getTag()
                                .toString()) || tree.getTag() != null)) {
                                updatePlaceEvent(place_id, placeEntities
                                        .get(i).getUid(), eventId, i);
                        }
                    }
                    popupWindow.dismiss();
                }
            });
            /*
                挖除苹果树
             */
            clear_chong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vq) {
                    if("".equals(farm_id)) {
                        // The dig request is sent for whatever the plot shows; the server status
                        // decides whether the view changes.
                        updateWashu(i,place_id);
                    }
                    popupWindow.dismiss();
                }
            });
            /*
                采摘：收获
            */
            get.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vq) {
                    if("".equals(farm_id)) {
                        // A harvest is requested only for a plain harvest-ready tree or a visible
                        // one with an event marker; other stages close the popup without a
                        // request.
                        if (TAGGAINTREE_NOEVENT.equals(tree.getTag().toString())||
                                (TAGGAINTREE.equals(tree.getTag().toString()) && tree.getVisibility() == View.VISIBLE))
                            updatePlace(place_id, "gain", "2", i);
                    }else{
                        // Harvesting is refused while visiting another farm.
                        Toast.makeText(getActivity(),"不能收获",Toast.LENGTH_SHORT).show();
                        if(!TAGGAINTREE_NOEVENT.equals(tree.getTag().toString()) &&
                                TAGGAINTREE.equals(tree.getTag().toString()) && tree.getVisibility() == View.VISIBLE)  {
                        }
                    }
                    popupWindow.dismiss();
                }
            });
        }
    }
}
