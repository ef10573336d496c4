/*
 * Maps emergency group-chat messages to three layouts: a received bubble, a sent bubble and a
 * centered tip. The constructor registers text, voice and picture types in both directions. Any
 * unregistered type, including every system type, falls back to the tip layout through
 * getLayoutId. convert sets the content on every row, fills name, status, picture and voice only
 * where a name view exists, and adds a long-click handler that reports to the listener.
 */
package com.galsadex.mworkstation.activity.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.adapter.BaseMultiItemQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.config.SosMsgType;
import com.galsadex.mworkstation.entity.chat.SosMsg;

import java.util.List;

/**
 * 急救群聊消息列表。收到的消息的itemType为消息类型，自己发的为消息类型加SosMsgType.SND_OFFSET。
 */
public class AidChatAdapter extends BaseMultiItemQuickAdapter<SosMsg, BaseViewHolder> {
    /**
     * 以居中提示文字显示的系统消息类型（组员变动、绑定设备、急救记录变化等），没有长按菜单
     */
    public static final int[] MSG_TYPE_TEXT_RCV = {
            SosMsgType.VIDEO_MSG, SosMsgType.BIND_DEVICE_MSG, SosMsgType.ADD_DOCS_MSG, SosMsgType.DEL_DOCS_MSG,
            SosMsgType.LEAVE_GROUP_MSG, SosMsgType.WITHDRAW_MSG, SosMsgType.REFUSE_TRANSFORM_TREATMENT_MSG,
            SosMsgType.REALTIME_MONITOR_MSG, SosMsgType.REALTIME_MONITOR_END_MSG, SosMsgType.START_VIDEO_MSG,
            SosMsgType.END_VIDEO_MSG, SosMsgType.START_ONE_KEY_NOTICE, SosMsgType.DEALT_ONE_KEY_NOTICE,
            SosMsgType.LIKE_APOPLEXY, SosMsgType.CONSULTATION_SIGN, SosMsgType.DATA_REVERT,
            SosMsgType.CREATE_EMERGENCY, SosMsgType.MODIFY_INFO, SosMsgType.SCORE_MEASURE, SosMsgType.VITAL_SIGN,
            SosMsgType.TREATMENT_MEASURE, SosMsgType.TIME_NODE, SosMsgType.MEDICAL_RECORDS, SosMsgType.END_EMERGENCY,
            SosMsgType.START_TRANSFER, SosMsgType.CANCEL_TRANSFER, SosMsgType.START_CONSULTATION,
            SosMsgType.CANCEL_CONSULTATION, SosMsgType.ACCEPT_TRANSFORM_TREATMENT_MSG,
            SosMsgType.START_TRANSFER_FOR_RECEIVER, SosMsgType.CANCEL_TRANSFER_FOR_RECEIVER,
            SosMsgType.CASE_COMMON_MODIFY};
    /**
     * These and the voice and picture types get bubble layouts in the constructor; types in
     * MSG_TYPE_TEXT_RCV are not registered and so reach the tip layout.
     */
    public static final int[] MSG_TYPE_TEXT = {SosMsgType.TEXT_MSG, SosMsgType.EXTRA_TIP, SosMsgType.AT_MSG};
    /**
     * Voice and recording share the bubble layouts; convert gives both the voice icon and the
     * click-to-play hook.
     */
    public static final int[] MSG_TYPE_VOICE = {SosMsgType.VOICE_MSG, SosMsgType.RECORD_MSG};

    private OnItemLongClickListener mOnItemLongClickListener;

    public AidChatAdapter(List<SosMsg> data) {
        super(data);
        // A sent message's view type is its type plus SND_OFFSET, for example TEXT_MSG uses
        // item_chat_rcv and TEXT_MSG+SND_OFFSET uses item_chat_snd. The offset must keep these
        // sums clear of every received type, or two layouts would collide.
        for (int type : MSG_TYPE_TEXT) {
            addItemType(type, R.layout.item_chat_rcv);
            addItemType(type + SosMsgType.SND_OFFSET, R.layout.item_chat_snd);
        }
        for (int type : MSG_TYPE_VOICE) {
            addItemType(type, R.layout.item_chat_rcv);
            addItemType(type + SosMsgType.SND_OFFSET, R.layout.item_chat_snd);
        }
        addItemType(SosMsgType.PIC_MSG, R.layout.item_chat_rcv);
        addItemType(SosMsgType.PIC_MSG + SosMsgType.SND_OFFSET, R.layout.item_chat_snd);
    }

    /**
     * 系统消息和未知类型都显示为提示文字
     */
    @Override
    protected int getLayoutId(int viewType) {
        // The base returns 0 for an unregistered view type, and that 0 selects the tip layout.
        int layoutId = super.getLayoutId(viewType);
        return layoutId != 0 ? layoutId : R.layout.item_chat_tip;
    }

    @Override
    protected void convert(final BaseViewHolder helper, SosMsg item) {
        int type = item.getType();
        // Set on every layout, and the long-click handler reads this view without a null check, so
        // every layout, including the tip, needs tv_chat_content.
        helper.setText(R.id.tv_chat_content, getShowText(item));
        // A missing name view marks the row as a tip, so only the content text is shown.
        if (helper.getView(R.id.tv_chat_name) != null) {
            boolean pic = type == SosMsgType.PIC_MSG;
            boolean voice = type == SosMsgType.VOICE_MSG || type == SosMsgType.RECORD_MSG;
            helper.setText(R.id.tv_chat_name, item.getDocname())
                    .setVisible(R.id.tv_chat_status, item.getStatus() == -1)
                    .setVisible(R.id.tv_chat_content, !pic)
                    .setVisible(R.id.iv_chat_pic, pic);
            ((TextView) helper.getView(R.id.tv_chat_content)).setCompoundDrawablesWithIntrinsicBounds(voice ? R.mipmap.ic_chat_voice_msg : 0, 0, 0, 0);
            if (pic) {
                Glide.with(mContext)
                        .load(getUrl(item.getContentText()))
                        .placeholder(R.drawable.bg_shape_chat_msg_rcv)
                        .into((ImageView) helper.getView(R.id.iv_chat_pic));
            }
            // Taps on voice content reach the adapter's child-click listener; other rows register
            // no such hook.
            if (voice) {
                // 点击语音消息播放
                helper.addOnClickListener(R.id.tv_chat_content);
            }
        }
        // Rebinding replaces the listener left by a recycled holder. The position is read at press
        // time, since rows can move after binding, and NO_POSITION (-1) is skipped. The handler
        // returns true even with no listener, so the press is always consumed.
        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = helper.getAdapterPosition();
                if (mOnItemLongClickListener != null && position >= 0) {
                    View content = helper.getView(R.id.tv_chat_content);
                    // The content view is the anchor when it is visible; picture rows hide it, so
                    // for them the whole row is passed.
                    mOnItemLongClickListener.onItemLongClick(content.getVisibility() == View.VISIBLE ? content : v, position);
                }
                return true;
            }
        });
    }

    /**
     * 列表上显示的文字：文字消息为内容，语音为时长，系统消息为提示
     */
    public static String getShowText(SosMsg item) {
        // For example, a VOICE_MSG of 5 seconds gives "语音 5″". A withdrawn message shows the
        // sender's name whatever its content, and null or empty text becomes "".
        int type = item.getType();
        if (type == SosMsgType.VOICE_MSG || type == SosMsgType.RECORD_MSG) {
            return (type == SosMsgType.VOICE_MSG ? "语音 " : "录音 ") + item.getSecond() + "″";
        }
        String text = item.getContentText();
        if (type == SosMsgType.WITHDRAW_MSG) {
            return item.getDocname() + "撤回了一条消息";
        }
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text;
    }

    /**
     * Paths starting with "http" (https included) are kept; for example a relative "/img/a.jpg"
     * becomes BASE_URL + "/img/a.jpg". Null is passed through unchanged.
     */
    private static String getUrl(String path) {
        if (path == null || path.startsWith("http")) {
            return path;
        }
        return Constant.BASE_URL + path;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
