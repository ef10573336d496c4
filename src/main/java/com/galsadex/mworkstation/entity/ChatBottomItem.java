/*
 * Pairs a label with an icon value for one entry of the chat's extra-function panel; only the
 * label can be changed later.
 */
package com.galsadex.mworkstation.entity;

/**
 * 聊天底部“更多功能”的一项
 */
public class ChatBottomItem {
    private String name;
    private int icon;

    public ChatBottomItem(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }
}
