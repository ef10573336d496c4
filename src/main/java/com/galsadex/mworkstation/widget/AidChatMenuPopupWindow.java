/*
 * Builds a horizontal context menu for one chat message and shows it in an inner PopupWindow, not
 * through the PopupWindow this class extends. The constructor inflates the popup, loads the full
 * item list from a string array resource, then trims that list by the message's item type, status
 * and type, and decides whether the popup may appear at all. show places the inner popup above an
 * anchor view, and item clicks pass the position and label from the trimmed list to the caller's
 * listener.
 */
package com.galsadex.mworkstation.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.adapter.AidChatAdapter;
import com.galsadex.mworkstation.activity.chat.VoiceMode;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.config.SosMsgType;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AidChatMenuPopupWindow extends PopupWindow {
    private Context mContext;

    /**
     * Holds the visible content; dismiss and isShowing are overridden to act on this inner window.
     */
    private PopupWindow popupWindow;

    private RecyclerView mRecyclerView;
    private AidChatMenuPopAdapter mAdapter;
    /**
     * The same list backs mAdapter and is read by the click listener, so positions reported to the
     * caller index the trimmed list.
     */
    private List<String> mItems;
    private VoiceMode voiceMode;
    /**
     * Gates show: when false, show only dismisses and never displays the popup.
     */
    private boolean bShowPop;

    public AidChatMenuPopupWindow(final Context context, SosMsg sosMsg, OnChatMenuItemClickedListener listener, VoiceMode voiceMode) {
        super(context);
        mContext = context;
        this.voiceMode = voiceMode;

        //Create Pop Menu
        if (popupWindow == null) {
            View popView = LayoutInflater.from(context).inflate(R.layout.chat_send_filaed_pop, null);
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            mItems = new ArrayList<String>(Arrays.asList(mContext.getResources().getStringArray(R.array.chat_item_pop)));
            mRecyclerView = (RecyclerView) popView.findViewById(R.id.rv_pop_menu);
            mRecyclerView.addItemDecoration(new CustomDivider(mContext, CustomDivider.VERTICAL, DisplayUtil.dip2px(mContext, 1), context.getResources().getColor(R.color.white)));
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            mAdapter = new AidChatMenuPopAdapter(mItems);
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<String>() {
                @Override
                public void onItemClick(BaseQuickAdapter<String, ? extends BaseViewHolder> adapter, View view, int position) {
                    listener.onChatMenuItemClicked(position, mItems.get(position));
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }

        // Starts true for text, at, voice and record messages and for types not listed in
        // MSG_TYPE_TEXT_RCV; the branches below may override it.
        bShowPop = !isTextMsg(sosMsg);

        // Trim the menu according to item type, message status and message type
        if (sosMsg.getItemType() > SosMsgType.SND_OFFSET) {
            if (sosMsg.getStatus() == -1) {
                // Removals shift later items, so higher indices go first; with five entries
                // [A,B,C,D,E], remove(0) gives [B,C,D,E], then remove(3) and remove(2) leave
                // [B,C]. The resource array must be long enough or this throws.
                mItems.remove(0);
                if (sosMsg.getType() == SosMsgType.PIC_MSG
                        || sosMsg.getType() == SosMsgType.VOICE_MSG
                        || sosMsg.getType() == SosMsgType.RECORD_MSG) {
                    mItems.remove(3);
                    mItems.remove(2);
                }
            } else if (sosMsg.getStatus() == 1) {
                if (sosMsg.getType() == SosMsgType.TEXT_MSG || sosMsg.getType() == SosMsgType.AT_MSG) {
                    // Removing index 2 before 1 keeps index 1 pointing at the original second
                    // entry, e.g. [A,B,C,D] becomes [A,D].
                    mItems.remove(2);
                    mItems.remove(1);
                } else if (sosMsg.getType() == SosMsgType.PIC_MSG) {
                    mItems.clear();
                    mItems.add(mContext.getString(R.string.aid_chat_menu_withdraw));
                } else if (sosMsg.getType() == SosMsgType.RECORD_MSG || sosMsg.getType() == SosMsgType.VOICE_MSG) {
                    mItems.clear();
                    // Record messages get only the play options; voice messages get withdraw
                    // first, then those options.
                    if (sosMsg.getType() == SosMsgType.VOICE_MSG)
                        mItems.add(mContext.getString(R.string.aid_chat_menu_withdraw));
                    setPlayMode(sosMsg);
                } else {
                    mItems.clear();
                    bShowPop = false;
                }

            } else {
                // Statuses other than -1 and 1 hide the popup while leaving the untrimmed list in
                // place.
                bShowPop = false;
            }
        } else {
            if (sosMsg.getType() == SosMsgType.PIC_MSG) {
                bShowPop = false;
            }
            if (sosMsg.getType() == SosMsgType.TEXT_MSG) {
                // Drops the first three entries, leaving only those from the original index 3
                // onward.
                mItems.remove(2);
                mItems.remove(1);
                mItems.remove(0);
            } else if (sosMsg.getType() == SosMsgType.RECORD_MSG || sosMsg.getType() == SosMsgType.VOICE_MSG) {
                mItems.clear();
                setPlayMode(sosMsg);
                bShowPop = true;
            } else {
                mItems.clear();
                bShowPop = false;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the label for the mode not currently active; a null voiceMode yields the speaker and
     * start-auto-play labels. The auto-play toggle appears only for item types below SND_OFFSET.
     */
    private void setPlayMode(SosMsg sosMsg) {
        if (voiceMode != null && voiceMode.isPlayWithSpeaker()) {
            mItems.add(mContext.getString(R.string.play_with_headphone));
        } else {
            mItems.add(mContext.getString(R.string.play_with_speaker));
        }
        if (sosMsg.getItemType() < SosMsgType.SND_OFFSET) {
            if (voiceMode != null && voiceMode.isAutoPlay()) {
                mItems.add(mContext.getString(R.string.stop_auto_play));
            } else {
                mItems.add(mContext.getString(R.string.start_auto_play));
            }
        }
    }

    /**
     * Returns false for the four listed types even if they also appear in MSG_TYPE_TEXT_RCV; true
     * only for other types found in that array.
     */
    private boolean isTextMsg(SosMsg sosMsg) {
        if (sosMsg.getType() == SosMsgType.TEXT_MSG
                || sosMsg.getType() == SosMsgType.AT_MSG
                || sosMsg.getType() == SosMsgType.VOICE_MSG
                || sosMsg.getType() == SosMsgType.RECORD_MSG)
            return false;
        for (int textMsgType : AidChatAdapter.MSG_TYPE_TEXT_RCV) {
            if (textMsgType == sosMsg.getType()) {
                return true;
            }
        }
        return false;
    }

    public void show(View parentView) {
        // Dismissing first prevents a second showAtLocation on an already showing window.
        dismiss();
        if (bShowPop) {
            int[] location = new int[2];
            parentView.getLocationOnScreen(location);
            // getLocationOnScreen gives the anchor's top-left, so subtracting the 40-unit offset
            // places the popup's top-left above the anchor.
            popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, location[0], location[1] - DisplayUtil.dip2px(mContext, 40));
        }
    }

    @Override
    public void dismiss() {
        // Only the inner window is ever shown, so the inherited window has nothing to dismiss.
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    private class AidChatMenuPopAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        private AidChatMenuPopAdapter(List<String> data) {
            super(R.layout.chat_send_filaed_pop_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv_title, item);
        }
    }

    public interface OnChatMenuItemClickedListener {

        void onChatMenuItemClicked(int position, String item);
    }
}
