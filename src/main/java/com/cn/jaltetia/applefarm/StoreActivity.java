/*
 * Shop screen that shows five purchasable kinds and places orders for them over HTTP. On creation
 * it binds the views, reads the session id passed in the intent, marks the zhongZi icon as
 * selected and fetches the shop's goods. The goods are appended to goods and announced to the
 * handler with message 200, so the first price and the default total can be shown. Icon clicks set
 * selectedKind from 1 to 5, which maps to goods positions 0, 3, 4, 5 and 6, then reset the
 * quantity and redraw the total, and the editor's actions reparse the quantity and recompute it.
 * Buying posts an order, and the returned order id goes through message 100 to a second request
 * that completes the order.
 */
package com.cn.jaltetia.applefarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.entity.GoodsEntity;
import com.zhy.autolayout.AutoFrameLayout;
import com.zhy.autolayout.AutoLayoutActivity;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreActivity extends AutoLayoutActivity {
    /**
     * URL of the goods-list request, rebuilt on each getDataFromNet call.
     */
    String path = "";
    /**
     * Session id read from the intent extra "data" and appended to every request URL as the
     * PHPSESSID query parameter, so initData sets it before it starts the first request.
     */
    String uid = "";
    /**
     * Goods in the order the server sent them. Only positions 0, 3, 4, 5 and 6 are read, for
     * selectedKind 1 to 5. Entries are only appended here, never removed.
     */
    List<GoodsEntity> goods = new ArrayList<>();
    private AutoRelativeLayout rootLayout;
    //返回图标
    private ImageView goBack;
    //种子图标
    private ImageView zhongZi;
    //狗粮图标
    private ImageView gouGou;
    //改名卡图标
    private ImageView changeNameCard;
    //喇叭图标
    private ImageView laba;
    //道具卡图标
    private ImageView daoJu;
    private AutoFrameLayout layout;
    //右边的默认为种子的图标
    private ImageView apple;
    //输入数量
    private EditText num;
    //总金额
    private TextView money;
    //默认购买数量
    int number = 88;
    /**
     * Active icon: 1 to 5 for zhongZi, gouGou, daoJu, changeNameCard and laba. The handler, the
     * editor listener and the buy click all use it to pick a goods position.
     */
    int selectedKind = 1;
    private Button buy;
    /**
     * Last rounded total computed by init or the editor listener, as shown in money.
     */
    private double totalMoney;

    private String orderPath;
    private String buyOrderPath;
    /**
     * Unit price used by init and the editor listener. Handler case 200 and the editor's Done
     * action set it; the icon clicks do not, because they compute with a local price.
     */
    private Double price = 0.0;
    static int panDuan =1;

    /**
     * Receives the results of the network callbacks. What 100 carries an order id under the bundle
     * key "data" and triggers updateData; what 200 means goods have been loaded.
     */
    Handler handler = new Handler() {

        // Separate from the activity's totalMoney, so the assignment in case 200 changes only this
        // field.
        private double totalMoney;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                //点击购买后，获取订单号，并且将订单号提交给服务器
                case 100:
                    //提交订单号
                    String data = msg.getData().getString("data");
                    // Second step of a purchase: the order created by addOrder is confirmed by its
                    // id.
                    updateData(data);
                    break;
                case 200:
                    //加载数据
                    apple.setImageResource(R.drawable.pingguo_da);
                    // Expects goods to hold at least one entry. The text set here is replaced by
                    // number when init runs through loadData below.
                    num.setText(goods.get(0).getNum());
                    // The price always comes from position 0 here, and init multiplies this field,
                    // not the entry passed to it.
                    price = Double.parseDouble(goods.get(0).getPrice());
                    // Unrounded total, for example 88 × 2.5 = 220.0. The money text is then
                    // rewritten with the rounded value by init below.
                    totalMoney = number * price;
                    money.setText("" + totalMoney);
                    // This mapping skips goods positions 1 and 2.
                    if (selectedKind ==1) {
                        loadData(goods.get(0));

                    } else if (selectedKind == 2) {
                        loadData(goods.get(3));
                    } else if (selectedKind == 3) {
                        loadData(goods.get(4));
                    } else if (selectedKind == 4) {
                        loadData(goods.get(5));
                    } else if (selectedKind == 5) {
                        loadData(goods.get(6));
                    }


                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boring_layout);
        //初始化组件
        findView();
        //初始化数据
        initData();
        //监听器
        setListener();

    }

    /**
     * Must run after findView because it touches num and the icons. The fetch it starts is
     * asynchronous, so goods stays empty until the response arrives.
     */
    private void initData() {

        uid = getIntent().getStringExtra("data");
        // Alpha 0 hides the editor's background, giving it the same look the zhongZi click gives
        // the fixed quantity.
        num.getBackground().setAlpha(0);
        //默认选中一个图标
        zhongZi.setSelected(true);
        gouGou.setSelected(false);
        daoJu.setSelected(false);
        laba.setSelected(false);
        //从网络获取数据
        getDataFromNet();

    }


    /**
     * 点击事件的监听器
     */
    private void setListener() {

        // Attaches the editor-action listener that reparses the quantity and recomputes the total.
        controllNum();
        // A single listener class dispatches on view id for the back, buy and icon views.
        goBack.setOnClickListener(new MyOnclickListener());
        buy.setOnClickListener(new MyOnclickListener());
        zhongZi.setOnClickListener(new MyOnclickListener());
        gouGou.setOnClickListener(new MyOnclickListener());
        changeNameCard.setOnClickListener(new MyOnclickListener());
        daoJu.setOnClickListener(new MyOnclickListener());
        laba.setOnClickListener(new MyOnclickListener());
    }

    /**
     * 初始化组件
     */
    private void findView() {
        //最外层的相对布局
        rootLayout = (AutoRelativeLayout) findViewById(R.id.c);
        //返回按钮
        goBack = (ImageView) findViewById(R.id.go_back);
        //种子图标
        zhongZi = (ImageView) findViewById(R.id.zhong_zi);
        gouGou = (ImageView) findViewById(R.id.gou_gou);
        changeNameCard = (ImageView) findViewById(R.id.changeNameCard);
        laba = (ImageView) findViewById(R.id.laba);
        daoJu = (ImageView) findViewById(R.id.dao_ju);

        //右边展示的Frame
        layout = (AutoFrameLayout) findViewById(R.id.layout);
        //中间显示的图标
        apple = (ImageView) findViewById(R.id.img_apple);
        //输入框
        num = (EditText) findViewById(R.id.num);
        //价钱总计
        money = (TextView) findViewById(R.id.money);
        //购买按钮
        buy = (Button) findViewById(R.id.buy);

    }


    /**
     * First step of a purchase. It posts the entry's things_id id and the raw quantity text, which
     * is checked by the buy click, not here.
     */
    private void addOrder(GoodsEntity goodEntity) {

        orderPath = "http://203.0.113.1/applefarm/index.php/home/order/addOrder?PHPSESSID=" + uid ;


        OkHttpUtils.post()
                .url(orderPath)
                .addParams("things_id", goodEntity.getThings_id().getId())  //交易物品编号
                .addParams("goods_num", num.getText().toString())// 交易物品数量
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // No order was created, so no message is sent and the purchase stops here.
                        Toast.makeText(StoreActivity.this, "网络请求超时", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            Log.e("商店提交数据：", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                // optInt yields 0 when status is missing, which falls to the else
                                // branch and shows the server's info text.
                                int status = json.optInt("status");
                                String info = json.optString("info");
                                if (1 == status) {
                                    Toast.makeText(StoreActivity.this, "已生成订单", Toast.LENGTH_SHORT).show();
                                    // 订单Id
                                    String data = json.optString("data");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", data);
                                    Message message = new Message();
                                    message.setData(bundle);
                                    message.what = 100;
                                    handler.sendMessage(message);
                                } else {
                                    Toast.makeText(StoreActivity.this, info, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A response that cannot be parsed is only logged; the user sees
                                // no toast.
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * Loads the shop list. Each element's top-level id and price, plus its nested things_id
     * fields, fill one GoodsEntity.
     */
    private void getDataFromNet() {
        path = "http://203.0.113.1/applefarm/index.php/home/gfgoods/getshops?PHPSESSID=" + uid;

        OkHttpUtils.post().url(path).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(StoreActivity.this, "请求超时，请重新请求", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("获取商品信息", response);
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.optInt("status");
                    if (1 == status) {
                        // getJSONArray throws when data is absent or not an array; control then
                        // reaches the catch with nothing added and no message 200 sent.
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            //商品Id，商品信息
                            GoodsEntity goodsEntity = new GoodsEntity();
                            JSONObject jsonObject = data.getJSONObject(i);
                            String id1 = jsonObject.optString("id");
                            //详细的商品信息
                            JSONObject things_id = jsonObject.getJSONObject("things_id");
                            String id2 = things_id.optString("id");
                            String goods_name = things_id.optString("goods_name");
                            String goods_image = things_id.optString("goods_image");
                            String goods_describe = things_id.optString("goods_describe");
                            String sex = things_id.optString("sex");
                            // The price is read from the outer element, not from things_id. It is
                            // stored as text and parsed with Double or Float wherever a total is
                            // computed.
                            String price = jsonObject.optString("price");

                            //把数据放到实体对象里面
                            goodsEntity.setId(id1);
                            GoodsEntity.ThingsIdBean thingsIdBean = new GoodsEntity.ThingsIdBean();
                            thingsIdBean.setId(id2);
                            thingsIdBean.setGoods_name(goods_name);
                            thingsIdBean.setGoods_image(goods_image);
                            thingsIdBean.setGoods_describe(goods_describe);
                            thingsIdBean.setSex(sex);
                            goodsEntity.setThings_id(thingsIdBean);
                            goodsEntity.setPrice(price);
                            goods.add(goodsEntity);
                            Log.e("长度", "" + goods.size());
                        }
                        //发送消息，更新界面
                        handler.sendEmptyMessage(200);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Completes the order identified by data. The result is reported only by a toast; nothing on
     * the screen changes.
     */
    private void updateData(String data) {

        //提交订单号，完成购买
        buyOrderPath = "http://203.0.113.1/applefarm/index.php/home/order/updateOrder?PHPSESSID=" + uid;

        OkHttpUtils.post()
                .url(buyOrderPath)
                .addParams("order_id", data)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 请求超时
                        Toast.makeText(StoreActivity.this, "购买失败，请重新购买", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            Log.e("订单购买数据", response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int status = json.optInt("status");
                                if (1 == status) {
                                    Toast.makeText(StoreActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(StoreActivity.this, "购买失败，请重新购买", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                });

    }

    /**
     * Resets the quantity field to number and shows number times the price field, rounded to one
     * decimal. For example, 88 × 0.15 × 10 is about 132, Math.round gives 132, and dividing by 10
     * shows 13.2.
     */
    private void init(GoodsEntity goodsEntity) {
        //默认数量
        num.setText("" + number);
        totalMoney = Double.parseDouble(goodsEntity.getPrice());
        totalMoney = Math.round(number * price * 10.0) / 10.0;
        money.setText("" + totalMoney);
    }

    /**
     * Delegates to init, which uses only the entry's price text before switching to the price
     * field.
     */
    private void loadData(GoodsEntity goodsEntity) {
        init(goodsEntity);
    }

    private void controllNum() {
        num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // On Done: hide the keyboard, reparse the quantity, reload the price for the
                // active kind, then recompute the total.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    // Empty text keeps the previous number. parseInt throws NumberFormatException
                    // for text that is not an int, including values above 2147483647.
                    if (num.getText() != null && !"".equals(num.getText().toString())) {
                        number = Integer.parseInt(num.getText().toString());
                    }

                    if (selectedKind ==1){

                        // Each lookup is guarded by the list size, so a list that is not yet
                        // loaded or too short leaves price unchanged.
                        if (goods.size() > 1) {
                            price = Double.parseDouble(goods.get(0).getPrice());
                        }

                    } else if (selectedKind ==2){
                        if (goods.size() > 3) {
                            price = Double.parseDouble(goods.get(3).getPrice());
                        }

                    } else if ( selectedKind ==3){
                        if (goods.size() > 4) {
                            price = Double.parseDouble(goods.get(4).getPrice());
                        }

                    } else if (selectedKind ==4){
                        if (goods.size() > 5) {
                            price = Double.parseDouble(goods.get(5).getPrice());
                        }

                    } else if (selectedKind==5){
                        if (goods.size() > 6) {
                            price = Double.parseDouble(goods.get(6).getPrice());
                        }

                    }
                    // Rounded to one decimal: a number of 3 and a price of 2.25 give
                    // Math.round(67.5) = 68, shown as 6.8.
                    totalMoney = Math.round(number * price * 10.0) / 10.0;
                    money.setText("" + totalMoney);


                } else {
                    // Any other editor action also reparses and writes the number back, so "007"
                    // becomes "7". It then recomputes with the current price field without
                    // reloading it.
                    if (num.getText() != null && !"".equals(num.getText().toString())) {
                        number = Integer.parseInt(num.getText().toString());
                    }
                    num.setText("" + number);
                    totalMoney = Math.round(number * price * 10.0) / 10.0;
                    money.setText("" + totalMoney);
                }

                // Returning true consumes every editor action, so the editor's default handling
                // for it does not run.
                return true;
            }
        });

    }


    /**
     * Dispatches clicks by view id. Each icon case sets selectedKind, number, the editor's
     * editability and the selected state of all five icons, then shows an unrounded total.
     */
    private class MyOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.go_back:
                    //返回首页
                    finish();
                    break;

                case R.id.zhong_zi:
                    //重子
                    number = 88;
                    //重子的编辑框默认不可编辑
                    num.setFocusable(false);
                    num.setFocusableInTouchMode(false);
                    // The quantity is fixed at 88 for this kind; the editor cannot take focus and
                    // its background is hidden.
                    num.getBackground().setAlpha(0);
                    selectedKind=1;
                    zhongZi.setSelected(true);
                    gouGou.setSelected(false);
                    daoJu.setSelected(false);
                    laba.setSelected(false);
                    changeNameCard.setSelected(false);
                    apple.setImageResource(R.drawable.pingguo_da);
                    num.setText("" + number);
                    // The size check keeps a click before the goods load from indexing an empty
                    // list.
                    if (!"".equals(num.getText().toString())&& goods.size()>0) {

                        Double price = Double.parseDouble(goods.get(0).getPrice());
                        // Unrounded and computed with a local price, so the price field keeps its
                        // earlier value until the editor's Done action reloads it.
                        double totalMoney = number*price;
                        money.setText(""+totalMoney);
                        Log.e("这人","asl;dk");
                    }


                    break;

                case R.id.gou_gou:
                    //狗粮
                    num.setFocusableInTouchMode(true);
                    num.setFocusable(true);
                    num.getBackground().setAlpha(255);
                    num.requestFocus();

                    selectedKind = 2;
                    number = 1;
                    zhongZi.setSelected(false);
                    gouGou.setSelected(true);
                    laba.setSelected(false);
                    daoJu.setSelected(false);
                    changeNameCard.setSelected(false);

                    apple.setImageResource(R.drawable.gouliang_da);
                    num.setText("" + number);

                    if (!"".equals(num.getText().toString())) {
                        // Position 3 holds this kind's goods entry; a shorter list leaves the
                        // money text unchanged.
                        if (goods.size()>3) {
                            Double price = Double.parseDouble(goods.get(3).getPrice());
                            double totalMoney = number*price;
                            money.setText(""+totalMoney);
                        }

                    }else{
                        money.setText("0");
                    }


                    break;
                case R.id.dao_ju:
                    //道具卡
                    num.setFocusableInTouchMode(true);
                    num.getBackground().setAlpha(255);
                    num.setFocusable(true);
                    num.requestFocus();

                    selectedKind=3;
                    number = 1;

                    zhongZi.setSelected(false);
                    gouGou.setSelected(false);
                    daoJu.setSelected(true);
                    laba.setSelected(false);
                    changeNameCard.setSelected(false);
                    apple.setImageResource(R.drawable.huafei_da);

                    num.setText("" + number);

                    if (!"".equals(num.getText().toString())) {
                        // Position 4 holds this kind's goods entry; a shorter list leaves the
                        // money text unchanged.
                        if (goods.size()>4) {
                            Double price = Double.parseDouble(goods.get(4).getPrice());
                            double totalMoney = number*price;
                            money.setText(""+totalMoney);
                        }

                    }else{
                        money.setText("0");
                    }

                    break;
                case R.id.changeNameCard:
                    //改名卡
                    num.setFocusableInTouchMode(true);
                    num.setFocusable(true);
                    num.getBackground().setAlpha(255);
                    num.requestFocus();

                    selectedKind = 4;
                    number = 1;

                    zhongZi.setSelected(false);
                    gouGou.setSelected(false);
                    daoJu.setSelected(false);
                    changeNameCard.setSelected(true);
                    laba.setSelected(false);

                    apple.setImageResource(R.drawable.gmk_da);

                    num.setText("" + number);

                    if (!"".equals(num.getText().toString()) && num.getText() != null) {
                        if (goods.size()>5) {
                            // Float arithmetic, unlike the double used for kinds 1 to 3, so the
                            // total has float precision; for example 1 × 2.5f shows 2.5.
                            float price = Float.parseFloat(goods.get(5).getPrice());
                            float totalMoney = number*price;
                            money.setText(""+totalMoney);
                        }

                    }
                break;


                case R.id.laba:

                    num.setFocusableInTouchMode(true);
                    num.setFocusable(true);
                    num.getBackground().setAlpha(255);
                    num.requestFocus();
                    selectedKind = 5;
                    number = 1;
                    zhongZi.setSelected(false);
                    gouGou.setSelected(false);
                    daoJu.setSelected(false);
                    changeNameCard.setSelected(false);
                    laba.setSelected(true);

                    apple.setImageResource(R.drawable.laba_da);
                    num.setText("" + number);

                    if (!"".equals(num.getText().toString()) && num.getText() != null) {
                        if (goods.size()>6) {
                            // Float arithmetic on position 6; a list of six or fewer entries
                            // leaves the money text unchanged.
                            float price = Float.parseFloat(goods.get(6).getPrice());
                            float totalMoney = number*price;
                            money.setText(""+totalMoney);
                        }

                    }
                    break;

                case R.id.buy:
                    // Rejects empty text and any leading 0, so "0" and "05" are refused. The check
                    // below repeats these tests, so such input places no order.
                    if (num.getText() == null || "".equals(num.getText().toString()) || num.getText().toString().startsWith("0")) {
                        Toast.makeText(StoreActivity.this, "请输入购买数量", Toast.LENGTH_SHORT).show();

                    }
                    if (money.getText() == null) {
                        Toast.makeText(StoreActivity.this, "总价不能为空，请重新输入数量，或重新打开商店", Toast.LENGTH_SHORT).show();
                    }

                    // Only a quantity that passes these tests posts the goods entry for
                    // selectedKind. If the list is too short for that position, nothing is sent
                    // and no message is shown.
                    if (num.getText() != null && money.getText() != null && !"".equals(num.getText().toString()) && !num.getText().toString().startsWith("0")) {

                        if (selectedKind==1){
                            if (goods.size()>0) {
                                addOrder(goods.get(0));
                            }
                        } else if (selectedKind==2){
                            if (goods.size()>3) {
                                addOrder(goods.get(3));
                            }
                        } else if (selectedKind==3){
                            if (goods.size()>4) {
                                addOrder(goods.get(4));
                            }
                        } else if (selectedKind==4){
                            if (goods.size()>5) {
                                addOrder(goods.get(5));
                            }
                        } else if (selectedKind==5){
                            if (goods.size()>6) {
                                addOrder(goods.get(6));
                            }
                        }


                    }
                    break;


            }


        }
    }


}
