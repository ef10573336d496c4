/*
 * The contract BaseQuickAdapter checks to insert an item's sub-items after it, or remove them.
 */
package com.galsadex.mworkstation.adapter.entity;

import java.util.List;

/**
 * 可展开的列表项（如科室），展开时它的子项插在它后面
 */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();
}
