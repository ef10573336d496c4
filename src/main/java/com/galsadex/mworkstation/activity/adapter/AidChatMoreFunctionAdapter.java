/*
 * Shows each entry of the chat's more-function panel as a name and an icon in
 * item_aid_chat_more_function.
 */
package com.galsadex.mworkstation.activity.adapter;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.entity.ChatBottomItem;

import java.util.List;

/**
 * 聊天页底部“更多功能”面板（视频通话、录音）
 */
public class AidChatMoreFunctionAdapter extends BaseQuickAdapter<ChatBottomItem, BaseViewHolder> {

    public AidChatMoreFunctionAdapter(List<ChatBottomItem> data) {
        super(R.layout.item_aid_chat_more_function, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChatBottomItem item) {
        // getIcon must return a drawable resource id, because it goes straight to
        // setImageResource.
        helper.setText(R.id.tv_function, item.getName())
                .setImageResource(R.id.iv_function, item.getIcon());
    }
}
