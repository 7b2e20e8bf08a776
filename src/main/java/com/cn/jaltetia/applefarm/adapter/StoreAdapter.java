/*
 * Shows at most one store row, whose image is the goods picture of whichever of the first three
 * entities has the id given to the constructor. onCreateViewHolder inflates the row and attaches a
 * click listener. onBindViewHolder picks the image and tags the row with its position. A click
 * then passes that tag and the row to the callback registered through setItemClick, if there is
 * one.
 */
package com.cn.jaltetia.applefarm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.jaltetia.applefarm.R;
import com.cn.jaltetia.applefarm.entity.GoodsEntity;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class  StoreAdapter extends TRecyclerViewAdapter {

    View view;
    StoreHolder mHolder;
    Context context;
    List<GoodsEntity> entities;
    private  MyRecyclerViewCallBack myRecyclerViewCallBack;
    LayoutInflater inflater;
    /**
     * Compared with getId() of entities 0, 1 and 2 in that order; the first match supplies the
     * image.
     */
    String goodsId;
    public StoreAdapter(Context context, List<GoodsEntity> entities, final String goodsId) {
        super(context, entities);
        this.goodsId=goodsId;
        this.context=context;
        this.entities=entities;
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept in the view field so onBindViewHolder can tag it later; inflating with attachToRoot
        // false takes layout params from the parent without adding the row to it.
        view=inflater.inflate(R.layout.item_item_store,parent,false);
        mHolder=new StoreHolder(view);
        view.setOnClickListener(new OnMyClick());
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mHolder=(StoreHolder) holder;
        Log.e("goo",goodsId);
        // For example, a goodsId that matches entity 1 but not entity 0 loads entity 1's goods
        // image. If none of the three match, the image view is left unchanged. The list must hold
        // every index reached before a match.
        if(goodsId.equals(entities.get(0).getId())){
            Picasso.with(context)
                    .load(entities.get(0).getThings_id().getGoods_image()).placeholder(R.drawable.shouhuo)

                    .into(mHolder.pic);
        }
        else  if(goodsId.equals(entities.get(1).getId())){
            Picasso.with(context)
                    .load(entities.get(1).getThings_id().getGoods_image()).placeholder(R.drawable.shouhuo)
                    .into(mHolder.pic);
        }else  if(goodsId.equals(entities.get(2).getId())){
            Picasso.with(context)
                    .load(entities.get(2).getThings_id().getGoods_image()).placeholder(R.drawable.shouhuo)

                    .into(mHolder.pic);
        }
        // OnMyClick reads this position back; since getItemCount never exceeds 1, it is always 0.
        view.setTag(position);
    }

    public static class StoreHolder extends MyViewHolder{
        AutoLinearLayout ri;
        ImageView pic;
        public StoreHolder(View itemView) {
            super(itemView);
            // Applies the autolayout library's size adaptation to the row before its children are
            // looked up.
            AutoUtils.autoSize(itemView);
            pic= (ImageView) itemView.findViewById(R.id.good);
            ri= (AutoLinearLayout) itemView.findViewById(R.id.ri);
        }

    }

    @Override
    public int getItemCount() {
        // Any non-empty list gives 1 and an empty one gives 0, so five entities still show one
        // row.
        return entities.size() == 0 ? 0 : 1;
    }


    /**
     * May be called at any time; while the callback is null, clicks do nothing.
     */
    public void setItemClick(MyRecyclerViewCallBack myRecyclerViewCallBack) {
        this.myRecyclerViewCallBack = myRecyclerViewCallBack;
    }
    public  interface  MyRecyclerViewCallBack{
        void itemClickListener(int position,View itemView);
    }

    private class  OnMyClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(myRecyclerViewCallBack!=null){
                // Unboxes the Integer tag that onBindViewHolder stored on the row.
                myRecyclerViewCallBack.itemClickListener((Integer) v.getTag(),v);
            }

        }
    }

}
