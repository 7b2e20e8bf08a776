/*
 * RecyclerView adapter for pack entries, built on TRecyclerViewAdapter, which gets the same list.
 * Each bound row gets the same coin image, and binding also stores the row's position in the item
 * view's tag. onCreateViewHolder attaches a click listener to each new item view. That listener
 * reads the tag and passes the position and view to the callback registered through setItemClick,
 * if there is one.
 */
package com.cn.jaltetia.applefarm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.jaltetia.applefarm.R;
import com.cn.jaltetia.applefarm.entity.PackEntity;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class PackAdapter extends TRecyclerViewAdapter{

	List<PackEntity> entities;
	LayoutInflater inflater;
	PackHolder mHolder;
	View view;
	public PackAdapter(Context context,List<PackEntity> entities) {
		super(context,entities);
		this.entities = entities;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		view = inflater.inflate(R.layout.item_pack, parent, false);
		// mHolder and view are overwritten by each create and bind and only hold the latest ones.
		mHolder = new PackHolder(view);
		view.setOnClickListener(new OnMyClick());
		return mHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		mHolder = (PackHolder)holder;
		// The tag is refreshed on every bind, so a reused view reports its current position to
		// OnMyClick.
		holder.itemView.setTag(position);
		Log.e("这有多长", entities.size()+"");
		mHolder.pic.setImageResource(R.drawable.yingbi);
	}
	@Override
	public int getItemCount() {
		return entities.size();
	}
	public static class PackHolder extends MyViewHolder{
		ImageView pic;
		TextView num;
		AutoRelativeLayout ri;
		public PackHolder(View itemView) {
			super(itemView);
			// Scales the row's layout sizes with the autolayout library before the child views are
			// looked up.
			AutoUtils.autoSize(itemView);
			pic = (ImageView) itemView.findViewById(R.id.img);
			num = (TextView) itemView.findViewById(R.id.num);
			ri = (AutoRelativeLayout)itemView.findViewById(R.id.pack_one);
		}
	}
	
	public interface MyRecyclerViewCallBack{
		void itemClickListener(int position,View view);
	}
	private MyRecyclerViewCallBack myRecyclerViewCallBack;
	public void setItemClick(MyRecyclerViewCallBack myRecyclerViewCallBack){
		this.myRecyclerViewCallBack = myRecyclerViewCallBack;
	}
	private class OnMyClick implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		// Clicks that happen before setItemClick is called are ignored.
		if (myRecyclerViewCallBack!=null) {
			myRecyclerViewCallBack.itemClickListener((Integer)v.getTag(),v);
		}
	}

	}
}
