/*
 * Shows a grid of store items fetched from the farm server and lets the user buy one through a
 * quantity dialog. onCreateView binds the RecyclerView, reads the session id and category from the
 * arguments, starts the shop request and attaches an adapter that shares the goods list the
 * request fills. A tap opens a dialog whose views are stored in fields that the quantity controls
 * and addOrder read. Confirming posts addOrder, and on success its order id goes through handler
 * to updateData, which posts the purchase. The count, unit price and total live in static fields,
 * so they carry over between dialogs and fragment instances.
 */
package com.cn.jaltetia.applefarm.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.R;
import com.cn.jaltetia.applefarm.adapter.StoreAdapter;
import com.cn.jaltetia.applefarm.entity.GoodsEntity;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 种子商品
* */
public class StoreItemZhongziFragment extends Fragment {
    private View view;
    private RecyclerView recyclerView;
    private StoreAdapter recyclerViewAdapter;
    private String uid;
    private String goodsId;
    private String path;
    List<GoodsEntity> goods = new ArrayList<>();
    private TextView price,totalMoney;
    private Button cancelButton,confirmButton;
    /**
     * Starts at 100 and is re-read from the num field before each total is computed; the plus and
     * minus buttons stop at 1000 and 0.
     */
    private static int nums=100;//购买默认个数;
    /**
     * totalPrices is computed once at class load as 100 * 10.0 = 1000.0; init replaces prices with
     * the tapped item's price before the dialog's first total is shown.
     */
    private static Double prices=10.0,totalPrices=nums*prices;
    private EditText num;
    private ImageView jian,jia,goodsImg;
    private String orderPath;
    private String buyOrderPath;
    String stratus="0";
    /**
     * Built with the no-argument constructor, so handleMessage runs on the Looper of the thread
     * that creates the fragment; only addOrder's callback sends what 100, with the order id under
     * "data".
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==100){
                String data=msg.getData().getString("data");
                updateData(data);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView needs view to be set, and setAdapter needs recyclerView from findView, so these
        // calls must stay in this order.
        view = inflater.inflate(R.layout.item_store, container, false);
        findView();
        initData();
        setAdapter();

        return view;
    }


    private void findView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
    }

    private void initData() {
        // uid is sent as the PHPSESSID query value on every request; goodsId, read from "ii",
        // decides which entry of goods a tap opens.
        uid=getArguments().getString("uid");
        goodsId=getArguments().getString("ii");
        Log.e("goodsId",goodsId);
        getDataFromNet();
    }
    //填充数据的方法
    private void setAdapter() {
        // The adapter holds the same goods list that getDataFromNet fills, so calling
        // notifyDataSetChanged there is enough to show the new items without a new adapter.
        recyclerViewAdapter = new StoreAdapter(getActivity(), goods,goodsId);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(recyclerViewAdapter);

        //Item点击的接口回调
        recyclerViewAdapter.setItemClick(new StoreAdapter.MyRecyclerViewCallBack() {
            @Override
            public void itemClickListener(int position, View view) {
                // The tapped position is ignored: goodsId maps to a fixed index, so "5" opens
                // goods.get(1), and any id other than "1", "5" or "3" opens nothing. The list must
                // already hold enough entries for that index.
                if ("1".equals(goodsId)){
                    showPopuWindow(view, goods.get(0));
                }else if ("5".equals(goodsId)){
                    showPopuWindow(view, goods.get(1));
                }else if ("3".equals(goodsId)){
                    showPopuWindow(view, goods.get(2));
                }
            }
        });
    }

    /**
     * Fetches the shop list and rebuilds goods from it; a request failure only shows a timeout
     * toast and leaves the list as it was.
     */
    private void getDataFromNet() {
        path = "http://203.0.113.10/applefarm/index.php/home/gfgoods/getshops?PHPSESSID=" + uid;
        // Cutting the URL at '?' keeps the session id out of the log; the other request methods
        // log their paths the same way.
        Log.e("商店地址",path.substring(0, path.indexOf('?')));
        OkHttpUtils.post().url(path)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(view.getContext(), "请求超时，请重新请求", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("获取商品信息",response);
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.optInt("status");
                    String msg = json.optString("info");
                    // Only status 1 replaces the list; any other status leaves the previous items
                    // and the adapter untouched.
                    if (1 == status) {
                        goods.clear();
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            GoodsEntity goodsEntity = new GoodsEntity();
                            JSONObject jsonObject = data.getJSONObject(i);
                            String entityId = jsonObject.optString("id");
                            String status1 = jsonObject.optString("goods_status");
                            //对物品id进行解析
                            JSONObject things_id = jsonObject.getJSONObject("things_id");
                            String thingsId = things_id.optString("id");
                            String goods_name = things_id.optString("goods_name");
                            String goods_image = things_id.optString("goods_image");
                            String goods_describe = things_id.optString("goods_describe");
                            String sex = things_id.optString("sex");
                            String price = jsonObject.optString("price");
                            goodsEntity.setId(entityId);//添加id
                            GoodsEntity.ThingsIdBean thingsIdBean = new GoodsEntity.ThingsIdBean();//添加
                            thingsIdBean.setId(thingsId);
                            thingsIdBean.setGoods_name(goods_name);
                            thingsIdBean.setGoods_image(goods_image);
                            thingsIdBean.setGoods_describe(goods_describe);
                            thingsIdBean.setSex(sex);
                            goodsEntity.setThings_id(thingsIdBean);
                            goodsEntity.setPrice(price);
                            goods.add(goodsEntity);
                            Log.e("长度", goods.size() + "");

                        }
                        //刷新数据的方法
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void getPet(GoodsEntity goodEntity) {
        path = "http://203.0.113.10/applefarm/index.php/home/pet/addPet?PHPSESSID=" + uid;
        Log.e("宠物地址",path.substring(0, path.indexOf('?')));
                    OkHttpUtils.post().url(path)
                            .addParams("paymoney",totalMoney.getText().toString())
                            .addParams("user_id",goodEntity.getId())
                            .addParams("things_id",goodEntity.getThings_id().getId())
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("宠物购买",response);
                        }
                    });
    }
    protected void showPopuWindow(View v,GoodsEntity goodsEntity) {
        // Each call inflates a fresh layout, and findPopView repoints the view fields at it, so
        // the listeners and loadData below act on the newest dialog only.
        View layout =getActivity().getLayoutInflater().inflate(R.layout.item_pop_store, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(layout, 0, 0, 0, 0);
        findPopView(layout);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // Sizing runs after show(); on a 1920 by 1080 display the dialog becomes 672 wide and 486
        // high.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        lp.width = (int) (width * 0.35f); // 宽度
        lp.height = (int) (height * 0.45f); // 高度
        lp.x = (int) (width * 0.02f);
        lp.y = (int) (height * 0.05f);
        dialogWindow.setLayout(lp.width, lp.height);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num.setText("100");
                price.setText("100");
                totalMoney.setText("1000");
                try {
                    // 将mShowing变量设为true，使dismiss能关闭对话框
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    // 将mShowing变量设为true，使dismiss能关闭对话框
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //生成订单  然后  购买物品
                addOrder(goodsEntity);
                // addOrder has already read the count and total from the dialog's views by this
                // point; its request then completes after the dialog is gone.
                dialog.dismiss();
            }
        });
        loadData(goodsEntity);


    }
    /**
     * Second purchase step: receives the order id from handler and posts it as order_id to
     * updateOrder. Status 1 shows a success toast, any other status or a network error shows a
     * retry toast, and a null response does nothing.
     */
    private void updateData(String data) {
        buyOrderPath = "http://203.0.113.10/applefarm/index.php/home/order/updateOrder?PHPSESSID=" + uid;
        Log.e("购买数据",buyOrderPath.substring(0, buyOrderPath.indexOf('?')));
        OkHttpUtils.post().url(buyOrderPath)
                .addParams("order_id",data)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(view.getContext(), "购买失败，请重新购买", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                if (response!=null){
                    Log.e("订单购买数据",response);
                    try {
                        JSONObject json=new JSONObject(response);
                        int status=json.optInt("status");
                        if (1==status){
                            Toast.makeText(view.getContext(), "购买成功", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(view.getContext(), "购买失败，请重新购买", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * First purchase step. Example: text "7" with a unit price of 1.25 gives 7 * 1.25 * 10 = 87.5,
     * Math.round gives 88, and the total sent is 8.8. An empty field keeps the last nums for the
     * total.
     */
    private void addOrder(GoodsEntity goodEntity) {
        // 没按完成键就购买时, 按输入框里的数量重新算总价
        if (!"".equals(num.getText().toString())) {
            nums = Integer.parseInt(num.getText().toString());
        }
        totalPrices = Math.round(nums * prices * 10.0) / 10.0;
        orderPath = "http://203.0.113.10/applefarm/index.php/home/order/addOrder?PHPSESSID=" + uid;
        Log.e("订单",orderPath.substring(0, orderPath.indexOf('?')));
        OkHttpUtils.post().url(orderPath)
                .addParams("things_id",goodEntity.getThings_id().getId())
                .addParams("goods_num",num.getText().toString())
                .addParams("goods_all_price",totalPrices.toString())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(view.getContext(), "网络请求超时", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                if (response!=null){
                    Log.e("商店提交数据：",response);
                    try {
                        JSONObject json=new JSONObject(response);
                        int status=json.optInt("status");
                        // Only on status 1 is the order id in data passed on; sending it through
                        // handler starts updateData on the handler's thread rather than inside
                        // this callback.
                        if (1==status){
                            Toast.makeText(view.getContext(), "已生成订单", Toast.LENGTH_SHORT).show();
                            String data=json.optString("data");
                            Bundle bundle=new Bundle();
                            bundle.putString("data",data);//此处传入订单号
                            Message message=new Message();
                            message.setData(bundle);
                            message.what=100;
                            handler.sendMessage(message);//更新购买数据
                        }else {
                            Toast.makeText(view.getContext(), "订单生成失败，请重新购买", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Must run after findPopView, since both steps write to the dialog's view fields.
     */
    private void loadData(GoodsEntity goodEntity) {
        init(goodEntity);
        controllNum(goodEntity);
    }

    private void init(GoodsEntity goodEntity) {
        //设置商品的图片
        Picasso.with(getActivity()).load(goodEntity.getThings_id().getGoods_image())
                .placeholder(R.drawable.yingbi).into(goodsImg);

        num.setText(nums + "");//数量
        // prices becomes the tapped item's unit price, while nums keeps the last count, so a
        // reopened dialog starts with the previous quantity.
        prices= Double.parseDouble(goodEntity.getPrice());//单价
        totalPrices=Math.round(nums*prices*10.0)/10.0;//四舍五入保留一位小数
        price.setText(prices + "");//单价
        totalMoney.setText(totalPrices + "");//总价
    }

    private void controllNum(GoodsEntity goodEntity) {
        num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done also hides the keyboard; every other editor action recomputes the count and
                // total in the same way. Returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    if (!"".equals(num.getText().toString())) {
                        nums = Integer.parseInt(num.getText().toString());
                    }
                    num.setText(nums + "");//数量
                    totalPrices = Math.round(nums * prices * 10.0) / 10.0;//四舍五入保留一位小数
                    totalMoney.setText(String.valueOf(totalPrices));//总价
                } else {
                    if (!"".equals(num.getText().toString())) {
                        nums = Integer.parseInt(num.getText().toString());
                    }
                    num.setText(nums + "");//数量
                    totalPrices = Math.round(nums * prices * 10.0) / 10.0;//四舍五入保留一位小数
                    totalMoney.setText(String.valueOf(totalPrices));//总价
                }
                return true;
            }
        });
        //控制点击数量事件
        jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(num.getText().toString())) {
                    nums = Integer.parseInt(num.getText().toString());
                }
                // Stops at 0: from 1 a press sets 0 and a total of 0.0, and at 0 a press changes
                // nothing.
                if (nums > 0) {
                    num.setText(--nums + "");//数量
                    totalPrices = Math.round(nums * prices * 10.0) / 10.0;//四舍五入保留一位小数
                    totalMoney.setText(String.valueOf(totalPrices));//总价
                }
            }
        });
        jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(num.getText().toString())) {
                    nums = Integer.parseInt(num.getText().toString());
                }
                // Caps the count at 1000: from 999 a press sets 1000, and further presses change
                // nothing.
                if (nums < 1000) {
                    num.setText(++nums + "");//数量
                    totalPrices = Math.round(nums * prices * 10.0) / 10.0;//四舍五入保留一位小数
                    totalMoney.setText(String.valueOf(totalPrices));//总价
                }
            }
        });
    }

    /**
     * Binds the dialog's views into the fields that the listeners, loadData and addOrder share;
     * each id must exist in item_pop_store.
     */
    private void findPopView(View view) {
        //buy
        goodsImg = (ImageView) view.findViewById(R.id.goods);
        cancelButton = (Button) view.findViewById(R.id.false1);
        confirmButton = (Button) view.findViewById(R.id.true1);
        jian = (ImageView) view.findViewById(R.id.jian);
        jia = (ImageView) view.findViewById(R.id.jia);
        num = (EditText) view.findViewById(R.id.num);
        price = (TextView) view.findViewById(R.id.price);
        totalMoney = (TextView) view.findViewById(R.id.total_money);
    }
}
