/*
 * A store page that lists shop goods in a four-column grid and buys one through a popup dialog.
 * onCreateView reads uid and goodsId ("ii") from the arguments, starts the shop-list request, and
 * attaches StoreAdapter to the goods list, which the response callback refills. Tapping an item
 * opens a dialog for one fixed list entry chosen by goodsId; the quantity can be typed or stepped
 * with jia and jian, and the total is recalculated each time. Confirming posts addOrder, and on
 * success the returned order id goes through the handler as message 100 to updateData, which posts
 * updateOrder and shows the result. The quantity, price and total are static, so they carry over
 * between dialogs and instances.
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

public class StoreItemDogFoodFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    List<GoodsEntity> goods = new ArrayList<>();
    private String path;
    private String uid;
    private StoreAdapter recyclerViewAdapter;

    private ImageView goodsImg;
    private EditText num;
    private TextView price;
    private TextView totalMoney;
    private Button cancelButton;
    private Button confirmButton;
    private ImageView jia;
    private ImageView jian;
    private String goodsId;
    /**
     * Static, shared by every instance: nums is the last chosen quantity (100 at start), prices is
     * replaced by each item's price in init, and totalPrices is nums times prices rounded to one
     * decimal.
     */
    private static int nums = 100;
    private static Double prices = 10.0;
    private static Double totalPrices = 1000.0;

    private String buyOrderPath; //更新订单的请求地址
    String stratus = "0";
    private String orderPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData starts the request before setAdapter runs, but the response callback's
        // notifyDataSetChanged uses recyclerViewAdapter, which setAdapter assigns right after
        // initData returns.
        view = inflater.inflate(R.layout.item_store, container, false);
        findView();
        initData();
        setAdapter();
        return view;
    }

    //初始化控件
    private void findView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
    }

    //获取上个页面传过来的值
    private void initData() {
        Bundle arguments = getArguments();
        // Both keys must be present; goodsId is compared against "1", "5" and "3" on every item
        // click.
        uid = arguments.getString("uid");
        goodsId = arguments.getString("ii");
        Log.e("goodsId", goodsId);
        getDataFromNet();
    }

    //设置适配器
    private void setAdapter() {
        // The adapter gets the same goods list object, so clearing and refilling goods in the
        // response callback followed by notifyDataSetChanged updates the grid.
        recyclerViewAdapter = new StoreAdapter(getActivity(), goods, goodsId);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(recyclerViewAdapter);
        //条目的点击事件
        recyclerViewAdapter.setItemClick(new StoreAdapter.MyRecyclerViewCallBack() {
            @Override
            public void itemClickListener(int position, View view) {
                // The tapped position is ignored: goodsId alone picks the entry, "1" gives index
                // 0, "5" index 1, "3" index 2, and any other id opens nothing. The list must
                // already hold that index, so a tap before the shop list has loaded has no entry
                // to show.
                if ("1".equals(goodsId)) {
                    showPopuWindow(view, goods.get(0));
                } else if ("5".equals(goodsId)) {
                    showPopuWindow(view, goods.get(1));
                } else if ("3".equals(goodsId)) {
                    showPopuWindow(view, goods.get(2));
                }
            }
        });
    }

    //网络请求数据
    private void getDataFromNet() {
        //网络请求数据
        path = "http://203.0.113.10/applefarm/index.php/home/gfgoods/getshops?PHPSESSID=" + uid;
        // Only the part before '?' is logged, so the PHPSESSID value is left out of the log.
        Log.e("商店地址", path.substring(0, path.indexOf('?')));
        OkHttpUtils.post().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                Toast.makeText(view.getContext(), "请求超时，请重新请求", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("获取商品信息", response);
                //解析数据
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                    int status = json.optInt("status");
                    // Only status 1 replaces the list; any other status keeps the previous goods.
                    // The entity id and price come from the top-level object, and the rest comes
                    // from the nested things_id object. If an element has no things_id object,
                    // getJSONObject throws and the loop stops: entries already added stay, and
                    // notifyDataSetChanged is skipped.
                    if (1 == status) {
                        goods.clear();
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GoodsEntity goodsEntity = new GoodsEntity();
                            JSONObject object = jsonArray.getJSONObject(i);
                            String entityId = object.optString("id");
                            JSONObject things_id = object.getJSONObject("things_id");
                            String thingsId = things_id.optString("id");
                            String goods_name = things_id.optString("goods_name");
                            String goods_image = things_id.optString("goods_image");
                            String goods_describe = things_id.optString("goods_describe");
                            String sex = things_id.optString("sex");
                            String price = object.optString("price");
                            goodsEntity.setId(entityId);

                            GoodsEntity.ThingsIdBean thingsIdBean = new GoodsEntity.ThingsIdBean();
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
                        recyclerViewAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //获取宠物
    private void getPet(final GoodsEntity goodEntity) {
        //网络请求数据
        path = "http://203.0.113.10/applefarm/index.php/home/pet/addPet?PHPSESSID=" + uid;
        Log.e("宠物地址", path.substring(0, path.indexOf('?')));
        OkHttpUtils.post().url(path).addParams("paymoney", totalMoney.getText().toString()).addParams("user_id", goodEntity.getId())
                .addParams("things_id", goodEntity.getThings_id().getId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("宠物购买", response);

                    }
                });
    }

    //点击事件弹窗
    protected void showPopuWindow(View v, final GoodsEntity goodsEntity) {
        //加载布局
        View layout = getActivity().getLayoutInflater().inflate(R.layout.item_pop_store, null);
        // A new dialog is built on every tap, and findPopView rebinds num, price, totalMoney and
        // the buttons to its views, so the listeners below and the addOrder call always act on the
        // latest dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(layout, 0, 0, 0, 0);
        findPopView(layout);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        //获取屏幕的宽度和高度
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Example: on a 1920×1080 display the dialog becomes 672 wide and 486 high; only width and
        // height are passed to setLayout.
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        lp.width = (int) (screenWidth * 0.35F); // 宽度
        lp.height = (int) (screenHeight * 0.45F); // 高度
        lp.x = (int) (screenWidth * 0.02F); // 新位置X坐标
        lp.y = (int) (screenHeight * 0.05F); // 新位置Y坐标
        dialogWindow.setLayout(lp.width, lp.height);

        //取消弹窗
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets only the displayed text; the static nums keeps its last value, so init
                // shows that value again when the next dialog opens.
                num.setText("100");//恢复初始值
                price.setText("100");
                totalMoney.setText("1000");
                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    //   将mShowing变量设为true，使dismiss能关闭对话框
                    field.set(dialog, true);
                } catch (Exception e) {
                    // If the field lookup fails, the exception is only printed and dismiss still
                    // runs.
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        //确定购买
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    //   将mShowing变量设为true，使dismiss能关闭对话框
                    field.set(dialog, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // addOrder reads the quantity text from this dialog's num field, then the dialog
                // is closed without waiting for the order response.
                addOrder(goodsEntity);
                dialog.dismiss();

            }
        });
        // Filling the fields and wiring the quantity controls happens after show, and the
        // listeners are replaced on each new dialog.
        loadData(goodsEntity);
    }

    //更新订单
    private void updateData(String order_id) {
        // Receives the order id that addOrder's response put in message 100, and sends it as
        // order_id.
        buyOrderPath = "http://203.0.113.10/applefarm/index.php/home/order/updateOrder?PHPSESSID=" + uid;
        Log.e("购买数据", buyOrderPath.substring(0, buyOrderPath.indexOf('?')));
        OkHttpUtils.post().url(buyOrderPath).addParams("order_id", order_id).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(view.getContext(), "购买失败，请重新购买", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                if (response != null) {
                    Log.e("订单购买数据", response);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        int status = json.optInt("status");
                        // Status 1 gives the success toast; any other status, including a missing
                        // one read as 0, gives the failure toast, and a body that is not JSON is
                        // only printed.
                        if (1 == status) {
                            Toast.makeText(view.getContext(), "购买成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(view.getContext(), "购买失败，请重新购买", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //生成购买订单
    private void addOrder(final GoodsEntity goodEntity) {
        // 没按完成键就购买时, 按输入框里的数量重新算总价
        if (!"".equals(num.getText().toString())) {
            // Example: text "3" with prices 1.25 gives 3.75, times 10 is 37.5, Math.round gives
            // 38, so the total is 3.8.
            nums = Integer.parseInt(num.getText().toString());
        }
        totalPrices = Math.round(nums * prices * 10.0) / 10.0;
        //生成订单
        orderPath = "http://203.0.113.10/applefarm/index.php/home/order/addOrder?PHPSESSID=" + uid;
        Log.e("订单", orderPath.substring(0, orderPath.indexOf('?')));
        // goods_num is the raw field text, while goods_all_price uses nums; with an empty field,
        // goods_num is sent empty and the total uses the previous nums.
        OkHttpUtils.post().url(orderPath).addParams("things_id", goodEntity.getThings_id().getId()).addParams("goods_num", num.getText().toString())
                .addParams("goods_all_price", totalPrices.toString()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(view.getContext(), "网络请求超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            Log.e("商店提交数据：", response);
                            JSONObject json = null;
                            try {
                                json = new JSONObject(response);
                                int status = json.optInt("status");
                                // The "data" string is the order id; wrapping it in a Bundle and
                                // sending what 100 to handler makes handleMessage call updateData
                                // with it.
                                if (1 == status) {
                                    Toast.makeText(view.getContext(), "已生成订单", Toast.LENGTH_SHORT).show();
                                    String data = json.optString("data");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data",data);
                                    Message message = new Message();
                                    message.setData(bundle);
                                    message.what = 100;
                                    handler.sendMessage(message);
                                } else {
                                    Toast.makeText(view.getContext(), "订单生成失败，请重新购买", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                });
    }

    private void loadData(GoodsEntity goodsEntity) {
        init(goodsEntity);
        controllNum(goodsEntity);
    }

    private void init(GoodsEntity goodsEntity) {
        // Shows the carried-over nums instead of resetting it. Example: nums 100 and price "10"
        // give a total of 1000.0; a price that is not a number makes parseDouble throw.
        Picasso.with(getActivity()).load(goodsEntity.getThings_id().getGoods_image()).placeholder(R.drawable.yingbi).into(goodsImg);//加载图片
        num.setText("" + nums);
        prices = Double.parseDouble(goodsEntity.getPrice());
        totalPrices = Math.round(nums * prices * 10.0) / 10.0;
        price.setText("" + prices);
        totalMoney.setText("" + totalPrices);
    }

    //控制数量
    private void controllNum(final GoodsEntity goodsEntity) {
        //用户手动输入数量
        num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Both branches reparse the text and recompute the total; DONE also hides the
                // keyboard. Returning true consumes every editor action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    if (!"".equals(num.getText().toString())) {
                        nums = Integer.parseInt(num.getText().toString());
                    }
                    num.setText("" + nums);
                    totalPrices = Math.round(nums * prices * 10.0) / 10.0;
                    totalMoney.setText(String.valueOf(totalPrices));
                } else {
                    if (!"".equals(num.getText().toString())) {
                        nums = Integer.parseInt(num.getText().toString());
                    }
                    num.setText("" + nums);
                    totalPrices = Math.round(nums * prices * 10.0) / 10.0;
                    totalMoney.setText(String.valueOf(totalPrices));
                }

                return true;
            }

        });
        jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"".equals(num.getText().toString())) {
                    nums = Integer.parseInt(num.getText().toString());
                }
                // jian stops at 0 and jia stops at 1000, so the buttons keep the quantity in
                // 0..1000; a typed value is not clamped, and with "1000" typed, jia changes
                // nothing.
                if (nums > 0) {
                    nums--;
                    num.setText("" + nums);
                    totalPrices = Math.round(nums * prices * 10.0) / 10.0;
                    totalMoney.setText(String.valueOf(totalPrices));
                }
            }
        });
        jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"".equals(num.getText().toString())) {
                    nums = Integer.parseInt(num.getText().toString());
                }
                if (nums < 1000) {
                    nums++;
                    num.setText("" + nums);
                    totalPrices = Math.round(nums * prices * 10.0) / 10.0;
                    totalMoney.setText(String.valueOf(totalPrices));
                }
            }
        });

    }

    //初始化弹窗控件
    private void findPopView(View view) {
        // Called once per dialog, overwriting these fields with the new dialog's views.
        goodsImg = (ImageView) view.findViewById(R.id.goods);
        cancelButton = (Button) view.findViewById(R.id.false1);
        confirmButton = (Button) view.findViewById(R.id.true1);
        jian = (ImageView) view.findViewById(R.id.jian);
        jia = (ImageView) view.findViewById(R.id.jia);
        num = (EditText) view.findViewById(R.id.num);
        price = (TextView) view.findViewById(R.id.price);
        totalMoney = (TextView) view.findViewById(R.id.total_money);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 100 is handled; any other message is ignored. The Handler is created with
            // the fragment, so updateData runs on that thread's looper.
            switch (msg.what) {
                case 100:
                    String data = msg.getData().getString("data");
                    updateData(data);
                    break;
            }
        }
    };



}
