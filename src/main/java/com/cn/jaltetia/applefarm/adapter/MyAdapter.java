/*
 * Lists apple offers; each row shows the quantity and the total price, and its buy button starts a
 * two-step purchase. addOrder sends the offer's things id, quantity, total price and mj id to the
 * addOrder endpoint; a status 1 reply carries the new order id in data, which travels with the
 * goods object in message 100. The handler passes both to updateData, which posts the order id to
 * updateOrder. On status 1 it sends message 200, and the handler removes that goods object from
 * the list and refreshes the view. The list given to the constructor is kept as is, so the caller
 * sees every removal.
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

public class MyAdapter extends BaseAdapter {
	Context context;
	//购买苹果数据及其它信息
	String uid;
	private String path;
	private String orderPath;
	private String buyOrderPath;
	//从其它用户传递过来的数据
	List<GoodsEntity> entities;
	LayoutInflater inflater;
	public MyAdapter(Context context,String uid,List<GoodsEntity> entities) {
		this.context = context;
		this.uid = uid;
		this.entities = entities;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
		/**
		 * Message 100 hands the result of the first request (order id and goods) to the second;
		 * message 200 ends a purchase by removing the goods.
		 */
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:
					String orderId = msg.getData().getString("data");
					updateData(orderId,(GoodsEntity) msg.obj);
					break;
				case 200:
					// 按商品移除: 先后买两件时, 前一件移除后位置已变
					entities.remove(msg.obj);
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
			
		};
		
		/**
		 * 提交订单号完成购买，成功后移除该商品
		 * @param goods
		 */
		private void updateData(String orderId,final GoodsEntity goods) {
			// order_id is the data string returned by addOrder; the session id again travels in
			// the query.
			buyOrderPath = "http://203.0.113.10/applefarm/index.php/home/order/updateOrder?PHPSESSID="+uid;
			
			OkHttpUtils
			.post()
			.url(buyOrderPath)
			.addParams("order_id", orderId)
			.build()
			.execute(new StringCallback() {
				
				@Override
				public void onResponse(String response, int id) {
					if (response!=null) {
						Log.e("订单购买数据", response);
						try {
							JSONObject object = new JSONObject(response);
							int status = object.optInt("status");
							// Only status 1 removes the row; any other status, including a missing
							// one read as 0 by optInt, keeps it so the user can buy again.
							if (1==status) {
								Toast.makeText(context, "购买成功", Toast.LENGTH_SHORT).show();
								Message message = new Message();
								// The same GoodsEntity reference captured in addOrder, so the
								// handler removes exactly the offer that was bought.
								message.obj = goods;
								message.what = 200;
								handler.sendMessage(message);
							}else{
								Toast.makeText(context, "购买失败，请重新购买", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					}
					
				}
				
				@Override
				public void onError(Call call, Exception e, int id) {
					// After a failed second request the row stays in the list.
					Toast.makeText(context, "购买失败，请重新购买", Toast.LENGTH_SHORT).show();
					
				}
			});
		}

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
			convertView = inflater.inflate(R.layout.item_pingguo_list, null);
			holder.pingGuo = (ImageView)convertView.findViewById(R.id.pingguo);
			holder.num = (TextView)convertView.findViewById(R.id.num);
			holder.buy = (ImageView)convertView.findViewById(R.id.buy);
			holder.money = (TextView)convertView.findViewById(R.id.money);
			holder.buy.setTag(position);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.pingGuo.setImageResource(R.drawable.pingguo);
		// getNum holds a numeric string that is shown as is and also parsed for the total;
		// example: num "3" and price "2.5" display 7.5.
		holder.num.setText(entities.get(position).getNum());
		int num = Integer.parseInt(entities.get(position).getNum());
		float price = Float.parseFloat(entities.get(position).getPrice());
		holder.money.setText(num * price+"");
		// A new listener is set on every bind, so the captured position always matches the row
		// being shown, even on a recycled view.
		holder.buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击购买苹果，添加到订单，再把订单号发送给服务器，在方法updateData中完成
					addOrder(position);
			}
		});
		return convertView;
	}
	/**
	 * 点击购买苹果，添加到订单
	 * @param position
	 */
	private void addOrder(final int position) {
		// The goods object is captured before the request, so the later handlers act on this offer
		// even if list positions change while the request is running.
		final GoodsEntity goods = entities.get(position);
		// Example: num "3" and price "2.5" give 7.5, sent as "7.5" in goods_all_price.
		double totalPrice = Double.parseDouble(entities.get(position).getNum())*Double.parseDouble(entities.get(position).getPrice());
		orderPath = "http://203.0.113.10/applefarm/index.php/home/order/addOrder?PHPSESSID="+uid;
		
		Log.e("订单", entities.get(position).getNum()+"====="+entities.get(position).getPrice());
		Log.e("订单id", entities.get(position).getThings_id().getId()+"=="+entities.get(position).getId());
		OkHttpUtils
		.get()
		.url(orderPath)
		.addParams("things_id", entities.get(position).getThings_id().getId())
		.addParams("goods_num", entities.get(position).getNum())
		.addParams("goods_all_price", totalPrice+"")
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
					Log.e("商店提交数据：", response);
					try {
						JSONObject object = new JSONObject(response);
						int status = object.optInt("status");
						String info = object.optString("info");
						if (1==status) {
							Toast.makeText(context, "已生成订单", Toast.LENGTH_SHORT).show();
							// data holds the order id and is forwarded under the Bundle key
							// "data", which the handler reads for message 100.
							String data = object.optString("data");
							Bundle bundle = new Bundle();
							bundle.putString("data", data);
							Message message = new Message();
							message.setData(bundle);
							message.what = 100;
							message.obj = goods;
							handler.sendMessage(message);
						}else{
							// On failure the server's info text is shown as the toast.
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
		ImageView pingGuo,buy;
		TextView num,userNick,money;
	}
}
