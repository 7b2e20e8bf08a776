/*
 * A sale form: the user enters a quantity and a unit price, and the sale button posts them to the
 * server as an offer for goods id 1. onCreateView binds the two fields and the button, reads the
 * session id from the "data" argument, and only then attaches the click listener. On each click
 * the listener parses the price, shows a toast for each field that fails its check, and calls
 * getNetData with action 1 only when both fields pass. The server's info text is always shown as a
 * toast, and on status 1 it is also appended to SaveAndLoadCaoZuo.list.
 */
package com.cn.jaltetia.applefarm.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.R;
import com.cn.jaltetia.applefarm.entity.GoodsEntity;
import com.cn.jaltetia.applefarm.utils.SaveAndLoadCaoZuo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherGoodsFragment extends Fragment {
    private View view;
    private ImageView imgApple;
    private EditText num;
    private EditText price;
    private Button sale;
    String path = "";
    String uid = "";
    List<GoodsEntity> entities = new ArrayList<GoodsEntity>();
    /**
     * Kept between clicks: if the price field is later cleared, the parse is skipped and the old
     * value stays, but every later check also tests the empty text, so nothing is sent.
     */
    private float unitPrice = 0;
    static int panDuan = 1;
    private ListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView must run before setListener because the listener is attached to the sale field
        // it assigns; initData needs arguments holding "data", since a fragment with no arguments
        // gives a null bundle.
        view = inflater.inflate(R.layout.fragment_other_goods, container, false);
        findView();
        initData();
        setListener();
        return view;
    }

    //出售按钮的点击事件
    private void setListener() {
        sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("=====", (num.getText() == null || "".equals(num.getText().toString())) + "");
                Log.e("=====", price.getText().toString());
                // Example: "12.5" gives 12.5, while "." falls into the catch branch and gives 0.
                if (!"".equals(price.getText().toString())) {
                    try {
                        unitPrice = Float.parseFloat(price.getText().toString());
                    } catch (NumberFormatException e) {
                        unitPrice = 0; // 单价不是数字 (如只有小数点) 按未设置单价处理
                    }
                }

                // These checks only show toasts and do not return, so an empty quantity and a zero
                // price each show their own message; sending is decided by the last condition
                // alone.
                if (num.getText() == null || "".equals(num.getText().toString()) || num.getText().toString().startsWith("0")) {
                    Toast.makeText(getActivity(), "数量个数不能为0", Toast.LENGTH_SHORT).show();
                }

                // "0.0" is not the text "0", but it parses to 0 and is still caught by the
                // unitPrice test.
                if (price.getText() == null || "".equals(price.getText().toString()) || "0".equals(price.getText().toString()) || unitPrice < 0 || unitPrice == 0) {
                    Toast.makeText(getActivity(), "请设置单价", Toast.LENGTH_SHORT).show();
                }

                // Sends only when the quantity is non-empty and has no leading "0" (so "05" is
                // refused like "0") and the price parses above zero. Example: quantity "3" and
                // price "2.5" are sent, and the raw price text goes out, not unitPrice.
                if (!"".equals(num.getText().toString()) && !"".equals(price.getText().toString()) && unitPrice > 0 && !num.getText().toString().startsWith("0")) {
                    getNetData(1, num.getText().toString(), price.getText().toString());
                }
            }
        });
    }

    private void initData() {
        Bundle bundle = this.getArguments();
        // The value under "data" is used as the PHPSESSID query value on the request URL.
        uid = bundle.getString("data");
    }

    //初始化控件
    private void findView() {
        imgApple = (ImageView) view.findViewById(R.id.img_apple);
        num = (EditText) view.findViewById(R.id.num);
        price = (EditText) view.findViewById(R.id.price);
        sale = (Button) view.findViewById(R.id.sale);
    }

    private void setAdapter() {

    }

    //网络请求数据
    private void getNetData(int action, String num, String priceText) {
        Log.e(num + "数量", priceText + "单价");
        if (action == 1) {
            // The session id travels as the PHPSESSID query parameter; things_id is always "1",
            // and price and num are sent as the user typed them.
            path = "http://203.0.113.10/applefarm/index.php/home/mjgoods/goodsSale?PHPSESSID=" + uid;
            OkHttpUtils.post().url(path)
                    .addParams("things_id", "1")
                    .addParams("price", priceText)
                    .addParams("num", num)
                    .build().
                    execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("商品出售", response);
                            // A missing status reads as 0 through optInt and goes to the failure
                            // branch; a body that is not JSON is only printed.
                            if (response != null) {
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(response);
                                    int status = json.optInt("status");
                                    String info = json.optString("info");
                                    if (status == 1) {
                                        Toast.makeText(view.getContext(), info, Toast.LENGTH_SHORT).show();
                                        SaveAndLoadCaoZuo.list.add(info);
                                    } else {
                                        Toast.makeText(view.getContext(), info, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
        }
        if (action == 2) {
            path = "http://203.0.113.10/applefarm/index.php/home/mjgoods/updateGoods?PHPSESSID=" + uid;
            OkHttpUtils.post().url(path)
                    .addParams("mjgoods_id", "")
                    .addParams("num", "")
                    .addParams("price", "")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("修改出售的商品", response);
                        }
                    });
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
