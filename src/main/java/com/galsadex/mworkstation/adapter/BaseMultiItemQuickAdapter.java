/*
 * Adds several row layouts to the base adapter: each item's own type becomes its viewType, and
 * that type is looked up in a table filled by addItemType when a view holder is created.
 */
package com.galsadex.mworkstation.adapter;

import android.util.SparseIntArray;

import com.galsadex.mworkstation.adapter.entity.MultiItemEntity;

import java.util.List;

/**
 * 多布局适配器：每项的viewType为item.getItemType()，布局由addItemType登记
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    /**
     * Maps viewType to layout resource; SparseIntArray.get returns 0 for a type never registered,
     * so every type in the data must be added first.
     */
    private final SparseIntArray layouts = new SparseIntArray();

    /**
     * No single layout is passed (0); getLayoutId below always supplies the layout per type.
     */
    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }
}
