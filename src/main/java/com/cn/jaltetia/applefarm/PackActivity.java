/*
 * Shows the user's pack as a grid of item icons with counts, loaded from a server. onCreate binds
 * the sixteen icon and count views, reads the session id passed in the starting intent, and posts
 * it to the pack endpoint. The response callback parses each JSON entry into a PackEntity, appends
 * it to packEntities, and then sends message 200 to the handler. The handler maps the first five
 * entries onto slots one to five by their things_id. The views must already be bound when that
 * message arrives, because the handler writes to them directly.
 */
package com.cn.jaltetia.applefarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.adapter.PackAdapter;
import com.cn.jaltetia.applefarm.entity.PackEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackActivity extends AppCompatActivity {
    /**
     * Session id read from the intent extra "data" and sent as the PHPSESSID query parameter. If
     * the extra is absent, string concatenation puts the text "null" into the URL.
     */
    String uid;
    private String path;
    private PackAdapter recyclerViewAdapter;
    /**
     * 返回按钮
     */
    private ImageView goBack;


    /**
     * Sixteen icon slots in grid order, each bound in findView; only the first five are ever
     * written by the handler.
     */
    private ImageView goods_one,goods_two,goods_three,goods_four,goods_five,goods_six,goods_seven,goods_eight,
            goods_nine,goods_ten,goods_eleven,goods_twelve,goods_thirteen,goods_fourteen,
            goods_fifteen,goods_sixteen;
    /**
     * Count labels, paired by position with the icon slots above, so numThree shows the count for
     * goods_three.
     */
    private TextView numOne,numTwo,numThree,numFour,numFive,numSix,numSeven,numEight
            ,numNine,numTen,numEleven,numTwelve,numThirteen,numFourteen,numFifteen
            ,numSixteen;
    /**
     * Gate checked by getDataFromNet. It starts at 1 and nothing in this class changes it, so
     * every call sends the request.
     */
    int panDuan=1;
    /**
     * Written by the network callback and read by the handler. It is never cleared, so each
     * successful response appends to whatever earlier responses left.
     */
    List<PackEntity> packEntities=new ArrayList<PackEntity>();
    // Fills the first five pack slots with the icon and count matching each item's things_id
    Handler handler=new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The response callback only sends code 200, and only after it has parsed the
                // whole data array.
                if (msg.what==200)
                {

                    // The loop visits every entry, but only indices 0 to 4 match a branch. A list
                    // of seven entries fills slots one to five and drops entries 5 and 6. An id
                    // other than 1, 4, 5, 6 or 7 leaves that slot's icon and count as the layout
                    // set them.
                    for (int i = 0; i < packEntities.size(); i++)
                    {
                        if (i==0)
                        {
                            // Calling equals on the constant means a null things_id skips every
                            // branch instead of throwing.
                            if ("1".equals(packEntities.get(i).getThings_id()))
                            {
                                goods_one.setImageResource(R.drawable.pingguo);
                                numOne.setText(packEntities.get(i).getThings_num());
                            } else if ("5".equals(packEntities.get(i).getThings_id())) {
                                goods_one.setImageResource(R.drawable.huafei);
                                numOne.setText(packEntities.get(i).getThings_num());
                            } else if ("4".equals(packEntities.get(i).getThings_id())) {
                                goods_one.setImageResource(R.drawable.gouliang_da);
                                numOne.setText(packEntities.get(i).getThings_num());
                            } else if ("6".equals(packEntities.get(i).getThings_id())) {
                                goods_one.setImageResource(R.drawable.gmk_da);
                                numOne.setText(packEntities.get(i).getThings_num());
                            } else if ("7".equals(packEntities.get(i).getThings_id())) {
                                goods_one.setImageResource(R.drawable.laba_da);
                                numOne.setText(packEntities.get(i).getThings_num());
                            }
                        }
                        if (i==1) {
                            if ("1".equals(packEntities.get(i).getThings_id()))
                            {
                                goods_two.setImageResource(R.drawable.pingguo);
                                numTwo.setText(packEntities.get(i).getThings_num());
                            } else if ("5".equals(packEntities.get(i).getThings_id())) {
                                goods_two.setImageResource(R.drawable.huafei_da);
                                numTwo.setText(packEntities.get(i).getThings_num());
                            } else if ("4".equals(packEntities.get(i).getThings_id())) {
                                goods_two.setImageResource(R.drawable.gouliang_da);
                                numTwo.setText(packEntities.get(i).getThings_num());
                            } else if ("6".equals(packEntities.get(i).getThings_id())) {
                                goods_two.setImageResource(R.drawable.gmk_da);
                                numTwo.setText(packEntities.get(i).getThings_num());
                            } else if ("7".equals(packEntities.get(i).getThings_id())) {
                                goods_two.setImageResource(R.drawable.laba_da);
                                numTwo.setText(packEntities.get(i).getThings_num());
                            }
                        }
                        if (i==2) {
                            if ("1".equals(packEntities.get(i).getThings_id()))
                            {
                                goods_three.setImageResource(R.drawable.pingguo);
                                numThree.setText(packEntities.get(i).getThings_num());
                            } else if ("5".equals(packEntities.get(i).getThings_id())) {
                                goods_three.setImageResource(R.drawable.huafei_da);
                                numThree.setText(packEntities.get(i).getThings_num());
                            } else if ("4".equals(packEntities.get(i).getThings_id())) {
                                goods_three.setImageResource(R.drawable.gouliang_da);
                                numThree.setText(packEntities.get(i).getThings_num());
                            } else if ("6".equals(packEntities.get(i).getThings_id())) {
                                goods_three.setImageResource(R.drawable.gmk_da);
                                numThree.setText(packEntities.get(i).getThings_num());
                            } else if ("7".equals(packEntities.get(i).getThings_id())) {
                                goods_three.setImageResource(R.drawable.laba_da);
                                numThree.setText(packEntities.get(i).getThings_num());
                            }
                        }
                        if (i==3) {
                            if ("1".equals(packEntities.get(i).getThings_id()))
                            {
                                goods_four.setImageResource(R.drawable.pingguo);
                                numFour.setText(packEntities.get(i).getThings_num());
                            } else if ("5".equals(packEntities.get(i).getThings_id())) {
                                goods_four.setImageResource(R.drawable.huafei_da);
                                numFour.setText(packEntities.get(i).getThings_num());
                            } else if ("4".equals(packEntities.get(i).getThings_id())) {
                                goods_four.setImageResource(R.drawable.gouliang_da);
                                numFour.setText(packEntities.get(i).getThings_num());
                            } else if ("6".equals(packEntities.get(i).getThings_id())) {
                                goods_four.setImageResource(R.drawable.gmk_da);
                                numFour.setText(packEntities.get(i).getThings_num());
                            } else if ("7".equals(packEntities.get(i).getThings_id())) {
                                goods_four.setImageResource(R.drawable.laba_da);
                                numFour.setText(packEntities.get(i).getThings_num());
                            }
                        }
                        if (i==4) {
                            if ("1".equals(packEntities.get(i).getThings_id()))
                            {
                                goods_five.setImageResource(R.drawable.pingguo);
                                numFive.setText(packEntities.get(i).getThings_num());
                            } else if ("5".equals(packEntities.get(i).getThings_id())) {
                                goods_five.setImageResource(R.drawable.huafei_da);
                                numFive.setText(packEntities.get(i).getThings_num());
                            } else if ("4".equals(packEntities.get(i).getThings_id())) {
                                goods_five.setImageResource(R.drawable.gouliang_da);
                                numFive.setText(packEntities.get(i).getThings_num());
                            } else if ("6".equals(packEntities.get(i).getThings_id())) {
                                goods_five.setImageResource(R.drawable.gmk_da);
                                numFive.setText(packEntities.get(i).getThings_num());
                            } else if ("7".equals(packEntities.get(i).getThings_id())) {
                                goods_five.setImageResource(R.drawable.laba_da);
                                numFive.setText(packEntities.get(i).getThings_num());
                            }
                        }

                    }
                }
            }
        };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, or every findViewById in findView returns null.
        setContentView(R.layout.boring_layout_th);
        // Views are bound before the request starts, so the handler and the back listener never
        // see null fields.
        findView();
        initData();
        setListener();


    }

    private void initData()
    {
        uid = getIntent().getStringExtra("data");
        getDataFromNet();


    }
    private void getDataFromNet()
    {
        // Only value 1 sends the request; any other value makes this method do nothing.
        if (panDuan==1)
        {
            path="http://203.0.113.10/applefarm/index.php/home/pack/getPack?PHPSESSID="+uid;
            // Logs the URL only up to the '?', so the session id is kept out of the log. The '?'
            // always exists because the line above builds it into path.
            Log.e("path",path.substring(0,path.indexOf('?')));

            // Sends a POST with no form body; the session id travels only in the URL query.
            OkHttpUtils
                    .post()
                    .url(path)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Every failure shows the same toast; packEntities and the slots stay
                            // as they were.
                            Toast.makeText(PackActivity.this, "请求超时，请重新请求", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(final String response, int id) {
                            // The full body is logged before parsing.
                            if (response!=null)
                            {
                                Log.e("背包",response);
                                try {
                                    JSONObject json = new JSONObject(response);

                                    // optInt returns 0 when status is missing or not numeric. Such
                                    // a response is ignored, the same as any status other than 1.
                                    int status = json.optInt("status");
                                    String info = json.optString("info");
                                    if(1==status){
                                        Log.e("zhuanftia",""+status);
                                        // getJSONArray throws when data is missing or not an
                                        // array, and the catch below only prints it. If entry 3 of
                                        // 5 is not an object, entries 0 to 2 stay in packEntities
                                        // but message 200 is never sent, so the slots stay empty.
                                        JSONArray data=json.getJSONArray("data");
                                        for (int i = 0; i <data.length() ; i++) {
                                            JSONObject json2=data.getJSONObject(i);
                                            // optString yields an empty string for a missing
                                            // field, so the entity's fields set here are never
                                            // null.
                                            String  id1=json2.optString("id");
                                            String  userId=json2.optString("uid");
                                            String  thingsId=json2.optString("things_id");
                                            String  thingsNum=json2.optString("things_num");
                                            PackEntity packEntity=new PackEntity();
                                            packEntity.setId(id1);
                                            packEntity.setUid(userId);
                                            packEntity.setThings_id(thingsId);
                                            packEntity.setThings_num(thingsNum);
                                            packEntities.add(packEntity);
                                        }
                                        // Sent after the loop so the handler reads the complete
                                        // list. The slots are updated later, when the handler's
                                        // looper delivers the message.
                                        handler.sendEmptyMessage(200);
                                        Log.e("size",""+packEntities.size());

                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();

                                }
                            }
                        }

                    });

        }
    }


    /**
     * 为控件设置监听
     */
    private void setListener()
    {
        // Only the back button gets a listener; the grid slots have no click handling here.
        goBack.setOnClickListener(new MyOnclickListener());


    }

    /**
     * 为控件声明
     */
    private void findView() {
        // Each field is tied to the layout id of the same position, so slot order in the grid
        // follows these ids.
        goBack=(ImageView)findViewById(R.id.go_back);
        goods_one=(ImageView)findViewById(R.id.goods_one);
        goods_two=(ImageView)findViewById(R.id.goods_two);
        goods_three=(ImageView)findViewById(R.id.goods_three);
        goods_four=(ImageView)findViewById(R.id.goods_four);
        goods_five=(ImageView)findViewById(R.id.goods_five);
        goods_six=(ImageView)findViewById(R.id.goods_six);
        goods_seven=(ImageView)findViewById(R.id.goods_seven);
        goods_eight=(ImageView)findViewById(R.id.goods_eight);
        goods_nine=(ImageView)findViewById(R.id.goods_nine);
        goods_ten=(ImageView)findViewById(R.id.goods_ten);
        goods_eleven=(ImageView)findViewById(R.id.goods_eleven);
        goods_twelve=(ImageView)findViewById(R.id.goods_twelve);
        goods_thirteen=(ImageView)findViewById(R.id.goods_thirteen);
        goods_fourteen=(ImageView)findViewById(R.id.goods_fourteen);
        goods_fifteen=(ImageView)findViewById(R.id.goods_fifteen);
        goods_sixteen=(ImageView)findViewById(R.id.goods_sixteen);


        numOne=(TextView)findViewById(R.id.num_one);
        numTwo=(TextView)findViewById(R.id.num_two);
        numThree=(TextView)findViewById(R.id.num_three);
        numFour=(TextView)findViewById(R.id.num_four);
        numFive=(TextView)findViewById(R.id.num_five);
        numSix=(TextView)findViewById(R.id.num_six);
        numSeven=(TextView)findViewById(R.id.num_seven);
        numEight=(TextView)findViewById(R.id.num_eight);
        numNine=(TextView)findViewById(R.id.num_nine);
        numTen=(TextView)findViewById(R.id.num_ten);
        numEleven=(TextView)findViewById(R.id.num_eleven);
        numTwelve=(TextView)findViewById(R.id.num_twelve);
        numThirteen=(TextView)findViewById(R.id.num_thirteen);
        numFourteen=(TextView)findViewById(R.id.num_fourteen);
        numFifteen=(TextView)findViewById(R.id.num_fifteen);
        numSixteen=(TextView)findViewById(R.id.num_sixteen);


    }
    /**
     * 监听类
     */
    private class MyOnclickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {

            // Switches on the view id so one listener class could serve several views. Only
            // go_back is handled; any other id falls through to default and does nothing.
            switch (v.getId())
            {
                case R.id.go_back:       //返回
                    // Ends this activity, so the user returns to whatever screen started it.
                    finish();
                    break;

                default:
                    break;
            }
        }
    }
}
