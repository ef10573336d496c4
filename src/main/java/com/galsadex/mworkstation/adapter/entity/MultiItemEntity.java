/*
 * The type an item reports here picks its layout in BaseMultiItemQuickAdapter.
 */
package com.galsadex.mworkstation.adapter.entity;

/**
 * 多种布局的列表项：getItemType()即它的viewType
 */
public interface MultiItemEntity {
    int getItemType();
}
