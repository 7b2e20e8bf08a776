/*
 * Shows the user's pet and lets them feed it. init builds a fetch URL and an update URL that share
 * the session id, then getPet loads the pets into dogs and sends message 100 to the handler for
 * each one. Feeding posts the first pet's id to updatePet, and a status-1 reply sends message 200,
 * which raises the displayed hunger value. If the list is empty when the feed button is pressed,
 * the pets are fetched again instead.
 */
package com.cn.jaltetia.applefarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.entity.DogEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DogActivity extends AppCompatActivity {

    private ImageView goBack;
    private Button weiDog;
    private TextView name,hungerStatus;
    /**
     * Pets parsed from the last fetch; index 0 is the pet that is displayed and fed.
     */
    List<DogEntity> dogs=new ArrayList<>();
    private String path,updatePath;
    private DogEntity dog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dog);
        findView();
        init();
        setListener();
    }

    private void init() {
        String uid=getIntent().getStringExtra("uid");
        // Both URLs carry the same session id as PHPSESSID, taken from the "uid" intent extra.
        path="http://203.0.113.10/applefarm/index.php/home/pet/getPet?PHPSESSID="+uid;
        updatePath="http://203.0.113.10/applefarm/index.php/home/pet/updatePet?PHPSESSID="+uid;
        getPet();
    }

    private void getPet() {
        OkHttpUtils.get()
                .url(path)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response!=null){
                            Log.e("宠物列表",response);
                            try {
                                // No status field is checked; any reply with a "data" array is
                                // parsed, and a missing array throws JSONException, which is
                                // caught below.
                                JSONObject json=new JSONObject(response);
                                JSONArray data=json.getJSONArray("data");
                                for (int i=0;i<data.length();i++){
                                    JSONObject jsonObject=data.getJSONObject(i);
                                    String name=jsonObject.optString("name");
                                    String hunger_status=jsonObject.optString("hunger_status");
                                    String id1=jsonObject.optString("id");
                                    DogEntity dogEntity=new DogEntity();
                                    dogEntity.setName(name);
                                    dogEntity.setHunger_status(hunger_status);
                                    dogEntity.setId(id1);
                                    Message message=new Message();
                                    Bundle bundle=new Bundle();
                                    bundle.putSerializable("dog",dogEntity);
                                    Log.e("hunger",hunger_status);
                                    message.setData(bundle);
                                    message.what=100;
                                    // The pet is added to dogs before its message is sent, so dogs
                                    // is not empty when the handler reads dogs.get(0) for message
                                    // 100.
                                    dogs.add(dogEntity);
                                    handler.sendMessage(message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void updatePet() {
        // Feeds only when the first pet exists and has a non-empty id; optString gives "" when the
        // server omits "id", which skips the request.
        if (dogs!=null&&dogs.size()>0){
            if (dogs.get(0)!=null){
                String pet_id=dogs.get(0).getId();
                if (!"".equals(pet_id)){
                    OkHttpUtils.post()
                            .url(updatePath)
                            .addParams("pet_id",dogs.get(0).getId())
                            .addParams("num","1")
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    if (response!=null){
                                        Log.e("喂宠物",response);
                                        try {
                                            JSONObject json=new JSONObject(response);
                                            int status=json.optInt("status");
                                            String info=json.optString("info");
                                            // The server's info text is shown whatever the status;
                                            // only status 1 triggers the display update.
                                            Toast.makeText(DogActivity.this,info,Toast.LENGTH_SHORT).show();
                                            if (status==1){
                                                Message message=new Message();
                                                message.what=200;
                                                message.arg1=status;
                                                handler.sendMessage(message);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                }
            }
        }
    }

    private void setListener() {
        goBack.setOnClickListener(new MyOnclickListener());
        weiDog.setOnClickListener( new MyOnclickListener());
    }

    private void findView() {
        goBack=(ImageView)findViewById(R.id.go_back);
        weiDog=(Button)findViewById(R.id.weiDog);
        name=(TextView)findViewById(R.id.dogName);
        hungerStatus=(TextView)findViewById(R.id.hung_status);
    }

    private class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.go_back:
                    finish();
                    break;
                case R.id.weiDog:
                    if (dogs.size()>0&&dogs.get(0)!=null){
                        updatePet();
                    }else{
                        // Clearing first means the refetched pets start again at index 0.
                        dogs.clear();
                        getPet();
                    }
                    break;
            }
        }
    }
    /**
     * Created on the thread that builds the activity, so UI updates posted from the network
     * callbacks run there.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100:
                    // Each message-100 arrival redraws the first pet from dogs, so with three pets
                    // the same first entry is shown three times; the pet carried in the message is
                    // only stored in dog.
                    dog= (DogEntity) msg.getData().getSerializable("dog");
                    name.setText(dogs.get(0).getName());
                    hungerStatus.setText(dogs.get(0).getHunger_status());
                    break;

                case 200:
                    if(msg.arg1==1){
                        // Adds 10 to the displayed value, so a label of "5" becomes "15"; the
                        // label must hold a plain integer for parseInt.
                        int num=Integer.parseInt(hungerStatus.getText().toString());
                        hungerStatus.setText(""+(10+num));
                    }
                    break;
            }
        }
    };
}
