/*
 * Generic base adapter for RecyclerView that stores the context and the list it is given, and can
 * append new items to that same list.
 */
package com.cn.jaltetia.applefarm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class TRecyclerViewAdapter<T> extends RecyclerView.Adapter  {
    private Context context;
    private List<T> entities;

    public TRecyclerViewAdapter(Context context, List<T> entities)
    {
        this.context = context;
        this.entities = entities;
    }

    public void addData(List<T> entities)
    {
        if(entities != null)
        {
            // Adds to the list passed to the constructor, so a subclass holding the same reference
            // sees the new items; a null argument is ignored and triggers no refresh.
            this.entities.addAll(entities);
            notifyDataSetChanged();
        }
    }


    static public abstract class MyViewHolder extends  RecyclerView.ViewHolder{
        
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
