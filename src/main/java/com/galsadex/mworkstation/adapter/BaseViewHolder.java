/*
 * Wraps one inflated row. getView looks up child views once and caches them by id, and the
 * chainable setters write through that cache. addOnClickListener sends a child click to the owning
 * adapter's OnItemChildClickListener; that adapter is attached by BaseQuickAdapter when the holder
 * is created.
 */
package com.galsadex.mworkstation.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项的ViewHolder：缓存查找到的控件，设置方法可以链式调用
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * A cache from id to view; a lookup that finds nothing is stored as null and is retried on the
     * next call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Null for holders not created by BaseQuickAdapter.onCreateViewHolder; child clicks on such
     * holders are ignored.
     */
    private BaseQuickAdapter adapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    void setAdapter(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * false为GONE；需要INVISIBLE时调用方直接设置
     */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setChecked(int viewId, boolean checked) {
        // The view with this id must implement Checkable.
        Checkable view = getView(viewId);
        view.setChecked(checked);
        return this;
    }

    public BaseViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        // The view with this id must be a CompoundButton.
        CompoundButton view = getView(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * 点击该控件时调用adapter的OnItemChildClickListener，position为数据下标
     */
    public BaseViewHolder addOnClickListener(int viewId) {
        // Setting this replaces any click listener already on the view, including one added
        // through setOnClickListener.
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onClick(View v) {
                    // The position, adapter and listener are all read when the click happens, so a
                    // listener set on the adapter after binding still receives the click.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || adapter == null
                            || adapter.getOnItemChildClickListener() == null) {
                        return;
                    }
                    adapter.getOnItemChildClickListener().onItemChildClick(adapter, v, position);
                }
            });
        }
        return this;
    }
}
