/*
 * Generic RecyclerView holder base: subclasses supply a layout to inflate and fill each row
 * through bindData, which receives the item and its position.
 */
package com.ixvenex.distributor.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * 分享图片列表的ViewHolder基类
 */
public abstract class BaseCouponViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseCouponViewHolder(int layout, ViewGroup parent, int viewType) {
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    public abstract void bindData(T data, int position);
}
