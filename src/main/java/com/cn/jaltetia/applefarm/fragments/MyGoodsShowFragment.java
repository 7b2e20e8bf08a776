/*
 * Shows a list of goods fetched from a server endpoint through MyGoodsShowAdapter. The session id
 * from the "data" argument goes into the URL as PHPSESSID. A stored id read from the "user_id"
 * shared preferences is posted as "user_id", together with the page number "p". Responses are
 * parsed into GoodsEntity objects with nested goods and user beans and appended to entities, which
 * the adapter displays. Becoming hidden clears the list, and becoming shown or visible fetches it
 * again.
 */
package com.cn.jaltetia.applefarm.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.R;
import com.cn.jaltetia.applefarm.adapter.MyGoodsShowAdapter;
import com.cn.jaltetia.applefarm.entity.GoodsEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsShowFragment extends Fragment {
    private View view;
    private ListView list;
    private MyGoodsShowAdapter adapter;
    /**
     * No code in this class changes this field, so every reload here requests page 1.
     */
    int page = 1;
    private double panDuan = 1;
    private String path = "";
    /**
     * 会话ID（PHPSESSID）
     */
    private String uid = "";
    /**
     * 数据
     */
    List<GoodsEntity> entities = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_goods, container, false);
        findView();
        initData();
        // The response callback runs after this method returns, so adapter has been assigned by
        // setAdapter before the callback uses it.
        getDataFromNet(1);
        setAdapter();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("isvisibale", "" + isVisibleToUser);
        // Skips calls that arrive before onCreateView has built the adapter; after that, becoming
        // visible clears the list and reloads it.
        if (isVisibleToUser && adapter != null) {
            entities.clear();
            adapter.notifyDataSetChanged();
            getDataFromNet(page);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding empties the list. Showing fetches page 1 without clearing first, relying on the
        // clear done when the fragment was hidden.
        if (hidden) {  //不在最前端show状态 隐藏状态
            System.out.println("界面不可见");
            entities.clear();
            adapter.notifyDataSetChanged();
        } else {
            getDataFromNet(1);
        }
    }

    private void findView() {
        list = (ListView) view.findViewById(R.id.ex_list);
    }

    private void setAdapter() {
        adapter = new MyGoodsShowAdapter(getActivity(), uid, entities);
        list.setAdapter(adapter);
    }

    private void initData() {
        uid = getArguments().getString("data");
    }

    /**
     * 获取数据
     */
    private void getDataFromNet(int page) {
        //从sp中获取数据
        String sid = getActivity().getSharedPreferences("user_id", Context.MODE_PRIVATE).getString("sid", "");
        // The page parameter shadows the field. The session id goes in the URL query, and the page
        // number and stored id go in the POST body.
        path = "http://203.0.113.10/applefarm/index.php/home/mjgoods/getGoods?PHPSESSID=" + uid;
        // sid falls back to an empty string when the preference is not set, and it is still sent
        // as "user_id".
        OkHttpUtils.post().url(path).addParams("p", "" + page).addParams("user_id", sid).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // the response carries user passwords, so only its length is logged
                Log.e("商品列表", "" + (response == null ? 0 : response.length()));
                if (response != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        // optInt gives 0 for a missing "status", so only status 1 parses the list;
                        // any other value shows the server's "info" message as a toast.
                        int status = json.optInt("status");//状态码
                        String info = json.optString("info");
                        if (1 == status) {
                            //解析数据
                            JSONArray data = json.getJSONArray("data");
                            // A missing "data", "things_id" or "uid" key throws JSONException,
                            // which stops the loop. Items already added remain in entities, but
                            // the notifyDataSetChanged after the loop is skipped.
                            for (int i = 0; i < data.length(); i++) {
                                GoodsEntity goodsEntity = new GoodsEntity();
                                JSONObject jsonObject = data.getJSONObject(i);
                                String entityId = jsonObject.optString("id");//id
                                JSONObject things_id = jsonObject.getJSONObject("things_id");//商品详情
                                String thingsId = things_id.optString("id");
                                String goods_name = things_id.optString("goods_name");
                                String goods_image = things_id.optString("goods_image");
                                String goods_describe = things_id.optString("goods_describe");
                                String sex = things_id.optString("sex");

                                String price = jsonObject.optString("price");
                                String num = jsonObject.optString("num");

                                goodsEntity.setId(entityId);
                                GoodsEntity.ThingsIdBean thingsIdBean = new GoodsEntity.ThingsIdBean();
                                thingsIdBean.setId(thingsId);
                                thingsIdBean.setGoods_name(goods_name);
                                thingsIdBean.setGoods_image(goods_image);
                                thingsIdBean.setGoods_describe(goods_describe);

                                goodsEntity.setPrice(price);
                                goodsEntity.setNum(num);
                                goodsEntity.setThings_id(thingsIdBean);

                                // This local uid shadows the session-id field inside the loop.
                                JSONObject uid = jsonObject.getJSONObject("uid");//用户详情
                                String userId = uid.optString("id");
                                String userName = uid.optString("username");
                                String password = uid.optString("password");
                                String nickname = uid.optString("nickname");
                                String sex1 = uid.optString("sex");
                                String headimg = uid.optString("headimg");
                                String pid = uid.optString("pid");
                                String farm_name = uid.optString("farm_name");
                                String cash = uid.optString("cash");
                                String level = uid.optString("level");
                                String is_fock = uid.optString("is_fock");
                                String names = uid.optString("names");
                                String blank_num = uid.optString("blank_num");
                                String status1 = uid.optString("status");
                                String last_time = uid.optString("last_time");
                                String create_time = uid.optString("create_time");

                                String ip = uid.optString("ip");
                                String exp = uid.optString("exp");
                                GoodsEntity.UidBean userInfoEntity = new GoodsEntity.UidBean();
                                userInfoEntity.setStatus(status1);
                                userInfoEntity.setLast_time(last_time);
                                userInfoEntity.setBlank_num(blank_num);
                                userInfoEntity.setCreate_time(create_time);

                                userInfoEntity.setIp(ip);
                                userInfoEntity.setExp(exp);
                                userInfoEntity.setNames(names);
                                userInfoEntity.setSex(sex1);
                                userInfoEntity.setIs_fock(is_fock);
                                userInfoEntity.setLevel(level);
                                userInfoEntity.setCash(cash);
                                userInfoEntity.setFarm_name(farm_name);
                                userInfoEntity.setHeadimg(headimg);
                                userInfoEntity.setId(userId);
                                userInfoEntity.setPassword(password);
                                userInfoEntity.setUsername(userName);
                                userInfoEntity.setNickname(nickname);
                                // thingsIdBean is already referenced by goodsEntity, so setting
                                // the goods sex this late still reaches the entity.
                                thingsIdBean.setSex(sex);
                                userInfoEntity.setPid(pid);

                                goodsEntity.setUid(userInfoEntity);

                                String status2 = jsonObject.optString("status");
                                goodsEntity.setStatus(status2);

                                entities.add(goodsEntity);

                            }
                            // One notification after the loop refreshes the list with every goods
                            // item appended from this response.
                            adapter.notifyDataSetChanged();
                        } else
                            Toast.makeText(view.getContext(), info, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
