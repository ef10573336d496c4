/*
 * A base for list items that own a lazily created sub-item list and an expanded flag.
 * BaseQuickAdapter reads these through IExpandable to insert or remove the sub-items after the
 * item.
 */
package com.galsadex.mworkstation.adapter.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * IExpandable的基本实现：子项列表从不为null，getSubItem越界时返回null
 */
public abstract class AbstractExpandableItem<T> implements IExpandable<T> {
    /**
     * The expanded state, false until setExpanded is called.
     */
    protected boolean mExpandable = false;
    protected List<T> mSubItems;

    @Override
    public boolean isExpanded() {
        return mExpandable;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpandable = expanded;
    }

    @Override
    public List<T> getSubItems() {
        // The list is created on first access and the same list is returned after that, so callers
        // may add sub-items to it directly.
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        return mSubItems;
    }

    public T getSubItem(int position) {
        // getSubItems() is called first so that mSubItems is not null when it is indexed.
        if (position >= 0 && position < getSubItems().size()) {
            return mSubItems.get(position);
        }
        return null;
    }
}
