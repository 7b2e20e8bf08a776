/*
 * Payment screen that fetches a signed Alipay order from the app's server and hands it to the
 * Alipay SDK. init builds the session URL from stored preferences, preselects Alipay and calls
 * getAlipayOrder. A status 1 reply replaces orderInfo and sends message 200, which sets
 * orderReady. Only after that does the confirm button run PayTask.payV2 on a worker thread and
 * post the result map back to mHandler as SDK_PAY_FLAG, where the status is turned into a success
 * or failure toast. The WeChat button only toggles the selection.
 */
package com.cn.jaltetia.applefarm;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cn.jaltetia.applefarm.utils.PayResult;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//支付界面
public class BuyActivity extends AppCompatActivity {

    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries the payment result map; 200 is sent when
     * the server order is ready.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
    private ImageView back;
    private TextView money;
    private EditText intro;
    private Button zhifubao;
    private Button weiXin;
    private Button sure;
    /**
     * Set true only in mHandler's 200 case, which runs after orderInfo has been replaced, so
     * payment always uses a server-supplied order string.
     */
    boolean orderReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        findView();
        init();
        setListener();
    }

    String data = "";
    /**
     * Overwritten with the server's "info" value once getAlipayOrder succeeds.
     */
    String orderInfo = "app_id=YOUR_ALIPAY_APP_ID&biz_content=%7B%22body%22%3A%22ceshi%22%2C%22subject%22%3A%22funbutton%22%2C%22out_trade_no%22%3A%22201704201113th991492657981%22%2C%22timeout_express%22%3A%221d%22%2C%22total_amount%22%3A1%2C%22product_code%22%3A%22QUICK_MSECURITY_PAY%22%7D&charset=utf-8&method=alipay.trade.app.pay\u00acify_url=http%3A%2F%2F203.0.113.10%2Fapplefarm%2Fhome%2Falipay%2Fnotify&sign=lAGkiNbX4czCqGD2RwAVyFzcfA6YdzyC3gObqQ5BP9evy%2FRCQifPauvh0MaCkJ7ZYLJKuEKscxoJDXO%2FdZzCKga%2BeEf1VyO%2FWb72%2BIVwtNqazBpbx91GhF4mpnK16EYNy9CQIEWbMY1HCCuEWrKSTAcAagFJt1noh8N%2FA2eRZi1zv8dYoHabw9%2BVdI9a2o3Y4FtNPz2ERSR1laz2QIK2V6LxcactRjUUomCMJrQAjJhf8aEtlIE6b4%2FLiFfkmH3bGIOLhmtgu5lKmq4VyO14h3qpKPXl8jocj1kGjIK5Id8orLtMwQlBMOMozA%2FSQfYB1zehluuSZgOIxPwR%2Bkp1gg%3D%3D&sign_type=RSA2\u00d7tamp=2017-04-20+11%3A13%3A01&version=1.0";
    String path = "http://203.0.113.10/applefarm/app/dopay?PHPSESSID=";

    private void init() {
        // The stored session id is appended to path; if none is stored the URL ends with an empty
        // PHPSESSID.
        String uid = getSharedPreferences("data_info", Context.MODE_PRIVATE).getString("datas", "");
        path = path + uid;
        // The two buttons' selected states act as a single choice; the confirm handler checks them
        // in this order.
        zhifubao.setSelected(true);
        weiXin.setSelected(false);
        getAlipayOrder();
    }

    private void setListener() {
        back.setOnClickListener(new MyOnClickListener());
        zhifubao.setOnClickListener(new MyOnClickListener());
        weiXin.setOnClickListener(new MyOnClickListener());
        sure.setOnClickListener(new MyOnClickListener());
    }

    private void findView() {
        back = (ImageView) findViewById(R.id.go_back);
        money = (TextView) findViewById(R.id.money);
        intro = (EditText) findViewById(R.id.intro);
        zhifubao = (Button) findViewById(R.id.zhifubao);
        weiXin = (Button) findViewById(R.id.weixin);
        sure = (Button) findViewById(R.id.queding);
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.go_back:
                    finish();
                    break;
                case R.id.zhifubao:
                    zhifubao.setSelected(true);
                    weiXin.setSelected(false);
                    break;
                case R.id.weixin:
                    zhifubao.setSelected(false);
                    weiXin.setSelected(true);
                    break;
                case R.id.queding:
                    Log.e("确定", "dingdan");
                    // Alipay is checked first, so if both were selected the Alipay path would win.
                    if (zhifubao.isSelected()) {
                        //支付宝选中
                        if (orderReady) {
                            // payV2 waits for the Alipay flow to finish, so it runs on a new
                            // thread and the result map is passed back to the UI thread through
                            // mHandler.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(BuyActivity.this);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            // No order has arrived yet (request pending, failed or status not 1),
                            // so the user is asked to order again.
                            Toast.makeText(BuyActivity.this, "请重新下订单", Toast.LENGTH_SHORT).show();
                        }

                    } else if (weiXin.isSelected()) {
                        //微信
                    }

                    break;
                default:
                    break;
            }
        }
    }

    public void payV2(View v) {
        // Shows a warning dialog that closes the screen when APPID is empty; otherwise the method
        // returns without doing anything.
        if (TextUtils.isEmpty(APPID)) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置APPID")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                            finish();
                        }
                    }).show();
            return;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(BuyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BuyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 200:
                    orderReady = true;
                    break;
                default:
                    break;
            }
        }

    };

    public void h5Pay(View v) {
        // Opens H5PayDemoActivity with the page address in the "url" extra.
        Intent intent = new Intent(this, H5PayDemoActivity.class);
        Bundle extras = new Bundle();
        String url = "http://m.taobao.com";
        extras.putString("url", url);
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void getSDKVersion() {
        // Shows the Alipay SDK version string in a toast.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the server to create an order for the current session using fixed item, count and
     * payment-method parameters.
     */
    private void getAlipayOrder() {

        OkHttpUtils
                .post()
                .url(path)
                .addParams("things_id", "8")
                .addParams("goods_num", "1")
                .addParams("alipay", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("支付宝支付结果", response);
                        try {
                            JSONObject json = new JSONObject(response);
                            int status = json.optInt("status");
                            String info = json.optString("info");
                            String datas = json.optString("data");
                            // Any other status, or a reply that is not JSON, leaves orderInfo and
                            // orderReady unchanged.
                            if (status == 1) {
                                orderInfo = info;
                                // The "data" value is kept in the data field; the payment flow
                                // uses only orderInfo.
                                data = datas;
                                mHandler.sendEmptyMessage(200);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
