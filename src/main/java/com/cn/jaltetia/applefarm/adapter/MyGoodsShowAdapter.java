/*
 * Lists the user's own goods on sale, each row showing the quantity, the total price and a button
 * to take the listing down. The button sends the entry's mj id to the del_Mjgoods endpoint with
 * the session id. A status 1 reply posts message 100 with the goods object, and the handler
 * removes it from the list and refreshes. Any other status shows the server's info text, and a
 * network error shows a timeout toast. The list given to the constructor is kept as is, so
 * removals show up in the caller's list.
 */
package com.cn.jaltetia.applefarm.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.R;
import com.cn.jaltetia.applefarm.entity.GoodsEntity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGoodsShowAdapter extends BaseAdapter {
	Context context;
	//购买苹果数据及其它信息
	String uid;
	private String path;
	private String xiaJiaPath;
	private String buyOrderPath;
	//从其它用户传递过来的数据
	List<GoodsEntity> entities;
	LayoutInflater inflater;
	public MyGoodsShowAdapter(Context context,String uid,List<GoodsEntity> entities) {
		this.context = context;
		this.uid = uid;
		this.entities = entities;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
		/**
		 * Created with the adapter, so it runs on the Looper of the thread that built it; message
		 * 100 is the only case acted on.
		 */
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:
					// 按商品移除: 先后下架两件时, 前一件移除后位置已变
					entities.remove(msg.obj);
					notifyDataSetChanged();
					break;
				
				default:
					break;
				}
			}
			
		};
		

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after every removal.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_pingguo_show_list, null);
			holder.pingGuo = (ImageView)convertView.findViewById(R.id.pingguo);
			holder.num = (TextView)convertView.findViewById(R.id.num);
			holder.xiaJia = (ImageView)convertView.findViewById(R.id.xiajia);
			holder.money = (TextView)convertView.findViewById(R.id.money);
			holder.xiaJia.setTag(position);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.pingGuo.setImageResource(R.drawable.pingguo);
		// getNum is shown as is and parsed for the total; example: num "4" and price "1.5" display
		// 6.0.
		holder.num.setText(entities.get(position).getNum());
		int num = Integer.parseInt(entities.get(position).getNum());
		float price = Float.parseFloat(entities.get(position).getPrice());
		holder.money.setText(num * price+"");
		// A new listener is set on every bind, so the captured position matches the row being
		// shown on a recycled view.
		holder.xiaJia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//下架商品
				xiaJia(position);
			}
		});
		return convertView;
	}
	/**
	 * 下架商品
	 * @param position
	 */
	private void xiaJia(final int position) {
		// The goods object is captured before the request, so the handler removes this entry even
		// if positions shift while the request runs.
		final GoodsEntity goods = entities.get(position);
		xiaJiaPath = "http://203.0.113.10/applefarm/index.php/home/mjgoods/del_Mjgoods?PHPSESSID="+uid;
		
		Log.e("订单", entities.get(position).getNum()+"====="+entities.get(position).getPrice());
		Log.e("订单id", entities.get(position).getThings_id().getId()+"=="+entities.get(position).getId());
		OkHttpUtils
		.get()
		.url(xiaJiaPath)
		.addParams("mj_id", entities.get(position).getId())
		.build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(context, "网络请求超时", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response, int id) {
				if (response!=null) {
					Log.e("下架商品：", response);
					try {
						JSONObject object = new JSONObject(response);
						int status = object.optInt("status");
						String info = object.optString("info");
						// optInt returns 0 for a missing or non-numeric status, which takes the
						// else branch and shows info.
						if (1==status) {
							Toast.makeText(context, "下架成功", Toast.LENGTH_SHORT).show();
							String data = object.optString("data");
							Bundle bundle = new Bundle();
							bundle.putString("data", data);
							Message message = new Message();
							message.setData(bundle);
							message.what = 100;
							message.obj = goods;
							handler.sendMessage(message);
						}else{
							Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}

	/**
	 * Holds the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		ImageView pingGuo,xiaJia;
		TextView num,userNick,money;
	}
}
