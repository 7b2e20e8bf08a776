/*
 * Adapter for a buy list whose rows have editable quantity and money fields. It reports a fixed
 * count of 10 and binds only the apple image and a buy listener; it never reads entities while
 * binding. Tapping buy calls updateGoods, which builds an updateGoods URL with the session id,
 * then shows a toast with the button's tag. The handler removes the entity at index msg.arg1 and
 * refreshes the list.
 */
package com.cn.jaltetia.applefarm.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.jaltetia.applefarm.R;
import com.cn.jaltetia.applefarm.entity.GoodsEntity;

import java.util.List;

public class OtherAdapter extends BaseAdapter {
	Context context;
	
	//购买苹果数据及其它信息
	String uid;
	private String path;
	
	//从其它用户传递过来的数据
	List<GoodsEntity> entities;
	LayoutInflater inflater;
	public OtherAdapter(Context context,String uid,List<GoodsEntity> entities) {
		this.context = context;
		this.uid = uid;
		this.entities = entities;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	//移除msg.arg1位置的商品
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 is read as an index into entities, so a sender must use the index as it stands
			// when sending; later indexes move down by one after each removal.
			int position = msg.arg1;
			entities.remove(position);
			notifyDataSetChanged();
		}
	};
	
	@Override
	public int getCount() {
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_pingguo_buy_list, null);
			holder.pingGuo = (ImageView)convertView.findViewById(R.id.pingguo);
			holder.num = (EditText)convertView.findViewById(R.id.num);
			holder.buy = (ImageView)convertView.findViewById(R.id.buy);
			holder.money = (EditText)convertView.findViewById(R.id.money);
			holder.buy.setTag(position);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.pingGuo.setImageResource(R.drawable.pingguo);
		// A new listener is set on every bind, so the captured position belongs to the row being
		// shown.
		holder.buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击购买苹果
				updateGoods(position);
				// The toast text starts with the button's tag, the Integer position stored in
				// getView.
				Toast.makeText(context, v.getTag()+"买了苹果", Toast.LENGTH_SHORT).show();
			}
		});
		return convertView;
	}

	private void updateGoods(int position) {
		path = "http://203.0.113.10/applefarm/index.php/home/mjgoods/updateGoods?PHPSESSID="+uid;
		
		
	}

	/**
	 * Unlike the other adapters' holders, num and money are EditText fields here.
	 */
	static class ViewHolder{
		ImageView pingGuo,buy;
		EditText num,money;
	}
}
