/*
 * Shows a four-column store grid filled from a server response, then opens a purchase dialog for
 * one item in which the user sets a quantity and sees the total price. onCreateView binds the
 * grid, reads the arguments, starts the goods request and attaches the adapter. A grid click opens
 * the dialog; findPopView rebinds the dialog fields before loadData fills them. Confirming runs
 * two requests in order: addOrder creates the order, then its returned id reaches updateData
 * through the handler. Quantity, unit price and total are static, so they are shared by every
 * instance and keep their values between dialogs.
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

public class StoreItemHuaFeiFragment extends Fragment {

    private RecyclerView recyclerView;
    private View view;
    private StoreAdapter recyclerViewAdapter;
    /**
     * Filled in place (cleared, then added to) by getDataFromNet, and passed to the adapter in
     * setAdapter; the click handler reads items from it by fixed index.
     */
    List<GoodsEntity> goods = new ArrayList<>();
    private String uid;
    /**
     * Read from the "ii" argument; it is handed to the adapter and decides which entry of goods a
     * grid click opens.
     */
    private String goodsId;
    /**
     * Shared by getDataFromNet and getPet, each of which overwrites it before posting.
     */
    private String path;
    private ImageView jian;
    private ImageView jia;
    private EditText num;
    private Button cancelButton;
    private Button confirmButton;
    private TextView price;
    private TextView totalMoney;

    /**
     * Starts at 100 and is kept across dialogs. The minus and plus buttons hold it between 0 and
     * 1000, but typed text is stored unchecked.
     */
    private static int nums = 100;
    /**
     * Overwritten in init with the selected item's price whenever a dialog opens.
     */
    private static Double prices = 10.0;
    /**
     * Always computed as nums times prices, rounded to one decimal place.
     */
    private static Double totalPrices = 1000.0;
    private String buyOrderPath;
    private String orderPath;
    String stratus = "0";
    private ImageView goodsImg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // findView must run before setAdapter, because setAdapter uses recyclerView. initData
        // starts the request before the adapter exists, and onResponse uses recyclerViewAdapter.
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
        // Calls getString on getArguments(), so the fragment must be created with an arguments
        // bundle.
        uid = getArguments().getString("uid");
        goodsId = getArguments().getString("ii");
        Log.e("goodsId",goodsId);
        getDataFromNet();
    }

    private void setAdapter() {
        recyclerViewAdapter = new StoreAdapter(getActivity(), goods,goodsId);
        // Lays the goods out as a grid with four items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.setItemClick(new StoreAdapter.MyRecyclerViewCallBack() {
            @Override
            public void itemClickListener(int pos, View view) {
                if("1".equals(goodsId)){
                    showPopuWindow(view,goods.get(0));
                }else if("5".equals(goodsId)){
                    showPopuWindow(view,goods.get(1));
                }else if("3".equals(goodsId)){
                    showPopuWindow(view,goods.get(2));
                }
            }

        });

    }

    private void getDataFromNet() {
        // The session id travels as the PHPSESSID query parameter; the log line below prints only
        // the text before '?', which leaves that id out of the log.
        path = "http://203.0.113.10/applefarm/index.php/home/gfgoods/getshops?PHPSESSID="+uid;
        Log.e("商店地址",path.substring(0, path.indexOf("?")));
        //获取网络请求
        OkHttpUtils
                .post()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Every failure, not only a timeout, shows this same toast.
                        Toast.makeText(view.getContext(),"请求超时，请重新请求",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("获取商品信息", response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // optInt returns 0 when "status" is missing, so only an explicit 1
                            // counts as success.
                            int status = json.optInt("status");
                            String info = json.optString("info");
                            if(1 == status){
                                // Clearing first keeps a repeated response from stacking duplicate
                                // items.
                                goods.clear();
                                JSONArray data = json.getJSONArray("data");
                                for(int i=0;i<data.length();i++){
                                    GoodsEntity goodsEntity = new GoodsEntity();
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    String entityId = jsonObject.optString("id");
                                    String goodsStatus = jsonObject.optString("goods_status");
                                    // getJSONObject throws if an item lacks things_id. The catch
                                    // below then ends the loop: goods keeps the items added so
                                    // far, and notifyDataSetChanged is skipped.
                                    JSONObject things_id  = jsonObject.getJSONObject("things_id");
                                    String thingsId = things_id.optString("id");
                                    String goodsName = things_id.optString("goods_name");
                                    String goodsImage = things_id.optString("goods_image");
                                    String goodsDescribe = things_id.optString("goods_describe");
                                    String sex = things_id.optString("sex");
                                    // Kept as text here; init later parses it with
                                    // Double.parseDouble to get the unit price.
                                    String price = jsonObject.optString("price");
                                    goodsEntity.setId(entityId);
                                    GoodsEntity.ThingsIdBean thingsIdBean = new GoodsEntity.ThingsIdBean();
                                    thingsIdBean.setId(thingsId);
                                    thingsIdBean.setGoods_name(goodsName);
                                    thingsIdBean.setGoods_image(goodsImage);
                                    thingsIdBean.setGoods_describe(goodsDescribe);
                                    thingsIdBean.setSex(sex);
                                    goodsEntity.setThings_id(thingsIdBean);
                                    goodsEntity.setPrice(price);
                                    goods.add(goodsEntity);
                                    Log.e("长度",""+goods.size());
                                }
                                recyclerViewAdapter.notifyDataSetChanged();
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts the text currently shown in totalMoney together with two ids from the given entity.
     * The response is only logged, and errors are ignored.
     */
    private void getPet(GoodsEntity goodEntity) {
        path = "http://203.0.113.10/applefarm/index.php/home/pet/addPet?PHPSESSID="+uid;
        Log.e("宠物地址",path.substring(0, path.indexOf("?")));
        //获取网络请求
        OkHttpUtils
                .post()
                .url(path)
                .addParams("paymoney",totalMoney.getText().toString())
                .addParams("user_id",goodEntity.getId())
                .addParams("things_id",goodEntity.getThings_id().getId())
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

    protected void showPopuWindow(View v, final GoodsEntity goodsEntity) {
        // findPopView rebinds the shared view fields to this new layout, so every listener and
        // loadData below act on this dialog's views.
        final View layout = getActivity().getLayoutInflater().inflate(R.layout.item_pop_store, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(layout,0,0,0,0);
        findPopView(layout);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        // The window is sized from the display: for example, 1080×1920 gives 378 wide and 864
        // high.
        lp.width = (int) (width * 0.35f);
        lp.height = (int) (height * 0.45f);
        lp.x = (int) (width * 0.02f);
        lp.y = (int)(height * 0.05f);
        dialogWindow.setLayout(lp.width, lp.height);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the visible texts are reset. The static nums is left unchanged, so init
                // shows its last value the next time a dialog opens.
                num.setText("100");
                price.setText("100");
                totalMoney.setText("1000");
                try{
                    // Reflection on the dialog's superclass field mShowing; if the lookup fails,
                    // the exception is only printed and dismiss still runs.
                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                            "mShowing" );
                    field.setAccessible( true );
                    field.set(dialog, true );
                }catch (Exception e){
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                            "mShowing" );
                    field.setAccessible( true );
                    // 将mShowing变量设为true，使dismiss能关闭对话框
                    field.set(dialog, true );
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Runs before dismiss while the num field is still bound; addOrder reads the
                // quantity from it.
                addOrder(goodsEntity);
                dialog.dismiss();
            }
        });

        // Runs after the listeners are attached; it fills the image, quantity, price and total for
        // the chosen item.
        loadData(goodsEntity);
    }

    /**
     * Carries the step from order creation to order update: a message with what 100 holds the
     * order id under "data". Any other what value is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if(msg.what == 100){
                String orderId = msg.getData().getString("data");
                updateData(orderId);
            }
        }
    };

    /**
     * Posts the id returned by addOrder; a success toast appears only for status 1, and a null
     * response is skipped with no toast.
     */
    private void updateData(String orderId) {
        buyOrderPath = "http://203.0.113.10/applefarm/index.php/home/order/updateOrder?PHPSESSID="+uid;
        Log.e("购买数据",buyOrderPath.substring(0, buyOrderPath.indexOf("?")));
        OkHttpUtils.post()
                .url(buyOrderPath)
                .addParams("order_id",orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(view.getContext(),"购买失败，请重新购买",Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(response != null){
                            Log.e("订单购买数据",response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int status  = json.optInt("status");
                                if(1 == status){
                                    Toast.makeText(view.getContext(),"购买成功",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(view.getContext(),"购买失败，请重新购买",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Typed text that is not a whole number throws NumberFormatException from parseInt, and
     * nothing here catches it.
     */
    private void addOrder(final GoodsEntity goodsEntity) {
        // 没按完成键就购买时, 按输入框里的数量重新算总价
        if (!"".equals(num.getText().toString())) {
            nums = Integer.parseInt(num.getText().toString());
        }
        // Math.round returns a long, and dividing by 10.0 keeps one decimal. For example, 7 × 1.25
        // = 8.75, ×10 = 87.5, rounds to 88, giving 8.8.
        totalPrices = Math.round(nums * prices * 10)/10.0;
        orderPath = "http://203.0.113.10/applefarm/index.php/home/order/addOrder?PHPSESSID="+uid;
        Log.e("订单",orderPath.substring(0, orderPath.indexOf("?")));
        OkHttpUtils.post()
                .url(orderPath)
                .addParams("things_id",goodsEntity.getThings_id().getId())
                .addParams("goods_num",num.getText().toString())
                .addParams("goods_all_price",totalPrices.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(view.getContext(),"网络请求超时",Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if(response != null){
                            Log.e("商店提交数据：",response);
                            try {
                                JSONObject json = new JSONObject(response);
                                int status = json.optInt("status");
                                if(1 == status){
                                    Toast.makeText(view.getContext(),"已生成订单",Toast.LENGTH_SHORT).show();
                                    // The server's "data" value is treated as the new order id and
                                    // passed to updateData through the handler.
                                    String data = json.optString("data");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data",data);
                                    Message message = new Message();
                                    message.setData(bundle);
                                    message.what = 100;
                                    // Sends the message to the handler, whose handleMessage then
                                    // starts updateData.
                                    handler.sendMessage(message);

                                }else{
                                    Toast.makeText(view.getContext(),"订单生成失败，请重新购买",Toast.LENGTH_SHORT).show();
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
        // Loads the image into the dialog, showing the placeholder until it arrives.
        Picasso.with(getActivity())
                .load(goodsEntity.getThings_id().getGoods_image())
                .placeholder(R.drawable.yingbi)
                .into(goodsImg);
        // Shows the shared quantity left over from earlier dialogs, not a fresh default.
        num.setText(""+nums);
        // Throws NumberFormatException if the item's price text is not numeric.
        prices = Double.parseDouble(goodsEntity.getPrice());
        totalPrices = Math.round(nums * prices * 10)/10.0;
        price.setText(""+prices);
        totalMoney.setText(""+totalPrices);
    }

    private void controllNum(final GoodsEntity goodsEntity) {
        // Every editor action stores the typed number, rewrites the field and recomputes the
        // total; the DONE action also hides the keyboard. Returning true marks the action as
        // handled.
        num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        //隐藏软键盘
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    if (!"".equals(num.getText().toString())) {
                        nums = Integer.parseInt(num.getText().toString());
                    }
                    // Writing nums back means empty text is replaced with the last stored
                    // quantity.
                    num.setText(""+nums);
                    totalPrices = Math.round(nums * prices * 10)/10.0;
                    totalMoney.setText(String.valueOf(totalPrices));
                } else {
                    if (!"".equals(num.getText().toString())) {
                        nums = Integer.parseInt(num.getText().toString());
                    }
                    num.setText(""+nums);
                    totalPrices = Math.round(nums * prices * 10)/10.0;
                    totalMoney.setText(String.valueOf(totalPrices));
                }
                return true;
            }
        });
        jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(num.getText().toString())) {
                    nums = Integer.parseInt(num.getText().toString());
                }
                // Stops at 0: pressing minus at 0 leaves both the field and the total unchanged.
                if (nums > 0) {
                    nums--;
                    num.setText(""+nums);
                    totalPrices = Math.round(nums * prices * 10)/10.0;
                    totalMoney.setText(String.valueOf(totalPrices));
                }
            }
        });

        jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(num.getText().toString())) {
                    nums = Integer.parseInt(num.getText().toString());
                }
                // Stops at 1000: plus at 1000 does nothing. A typed 1200 is kept, plus stays
                // blocked, and only minus moves it.
                if (nums < 1000) {
                    nums++;
                    num.setText(""+nums);
                    totalPrices = Math.round(nums * prices * 10)/10.0;
                    totalMoney.setText(String.valueOf(totalPrices));
                }
            }
        });

    }

    /**
     * Must run before any listener or loadData uses these fields; each call replaces the previous
     * dialog's references.
     */
    private void findPopView(View view) {
        goodsImg = (ImageView)view.findViewById(R.id.goods);
        cancelButton = (Button) view.findViewById(R.id.false1);
        confirmButton = (Button) view.findViewById(R.id.true1);
        jian = (ImageView) view.findViewById(R.id.jian);
        jia = (ImageView)view.findViewById(R.id.jia);
        num = (EditText) view.findViewById(R.id.num);
        price = (TextView) view.findViewById(R.id.price);
        totalMoney = (TextView) view.findViewById(R.id.total_money);
    }
}
