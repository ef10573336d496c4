/*
 * Lists active emergencies. convert shows each patient's details, creation time, an unread-message
 * badge from MyApplication, an @ marker, a gender icon and a severity badge, and registers four
 * child views for clicks. An open row shows ll_more. notifyChanged takes the tapped position and
 * the previously open one, keeps at most one row open, and refreshes only the rows it changed.
 */
package com.galsadex.mworkstation.activity.adapter;

import android.text.TextUtils;
import android.view.View;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.entity.Emergency;

import java.util.List;

public class MainAdapter extends BaseQuickAdapter<Emergency, BaseViewHolder> {

    private static final String DYING = "1";// 濒危
    private static final String WILL_DIE = "2";// 危
    private static final String SOS = "3";//SOS
    private static final String NO_SOS = "4";// 非SOS

    public MainAdapter(List<Emergency> data) {
        super(R.layout.activity_main_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Emergency item) {

        // Unread count for this emergency; both 0 and -1 hide the badge.
        final long notReadNum = MyApplication.getInstance().getEmergencyNotRead(item.getID());
        if (notReadNum != 0 && notReadNum != -1) {
            helper.getView(R.id.tv_messages).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_messages).setVisibility(View.GONE);
        }

        helper.getView(R.id.tv_at).setVisibility(View.GONE);
        // tv_at is shown only when ats is exactly 1.
        if (item.getAts() == 1) {
            helper.getView(R.id.tv_at).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.tv_at).setVisibility(View.GONE);
        }

        helper.setText(R.id.tv_name, item.getAccountName())
                .setText(R.id.tv_age, item.getAge() + "岁")
                .setText(R.id.tv_messages, notReadNum >= 99 ? "..." : String.valueOf(notReadNum))
                .setText(R.id.tv_type, item.getSosSymptom())
                .setText(R.id.tv_id, item.getTempletName())
                .setText(R.id.tv_create_time, item.getCreateTime() + "创建")
                .setText(R.id.tv_hospital, item.getOperatorName());


        // Same gender mapping as HistoryAdapter: only 男性 and 女性 show an icon.
        if (TextUtils.isEmpty(item.getSex()) || "未知".equals(item.getSex())) {
            helper.setVisible(R.id.iv_gender, false);
        } else if ("男性".equals(item.getSex())) {
            helper.setVisible(R.id.iv_gender, true);
            helper.setImageResource(R.id.iv_gender, R.mipmap.ic_gender_male);
        } else if ("女性".equals(item.getSex())) {
            helper.setVisible(R.id.iv_gender, true);
            helper.setImageResource(R.id.iv_gender, R.mipmap.ic_gender_female);
        } else {
            helper.setVisible(R.id.iv_gender, false);
        }

        helper.getView(R.id.level_status).setVisibility(View.VISIBLE);

        // 4 gives level_one, 3 level_two, 2 level_three and 1 level_four; empty or other codes
        // leave the badge invisible.
        if (!TextUtils.isEmpty(item.getSeverity())) {
            if (NO_SOS.equals(item.getSeverity())) {
                helper.setImageResource(R.id.level_status, R.mipmap.level_one);
            } else if (SOS.equals(item.getSeverity())) {
                helper.setImageResource(R.id.level_status, R.mipmap.level_two);
            } else if (WILL_DIE.equals(item.getSeverity())) {
                helper.setImageResource(R.id.level_status, R.mipmap.level_three);
            } else if (DYING.equals(item.getSeverity())) {
                helper.setImageResource(R.id.level_status, R.mipmap.level_four);
            } else {
                helper.getView(R.id.level_status).setVisibility(View.INVISIBLE);

            }
        } else {
            helper.getView(R.id.level_status).setVisibility(View.INVISIBLE);

        }

        helper.addOnClickListener(R.id.iv_show_more)
                .addOnClickListener(R.id.tv_device_attach)
                .addOnClickListener(R.id.tv_review_data)
                .addOnClickListener(R.id.iv_bar_code);

        // Each bind resets the arrow to its closed image and shows it, so a recycled row does not
        // keep the hidden arrow of an open one.
        helper.setImageResource(R.id.iv_show_more, R.mipmap.ic_emergency_list_closed)
                .setVisible(R.id.iv_show_more, true);
        // An open row hides the arrow and shows ll_more; a closed row hides ll_more.
        if (item.isOpen()) {
            helper.setVisible(R.id.iv_show_more, false)
                    .setVisible(R.id.ll_more, true);
        } else {
            helper.setImageResource(R.id.iv_show_more, R.mipmap.ic_emergency_list_closed)
                    .setVisible(R.id.ll_more, false);
        }

    }

    private void setOpen(int position) {
        for (int i = 0; i < mData.size(); i++) {
            if (i == position) {
                mData.get(i).setOpen(!mData.get(position).isOpen());
            } else {
                mData.get(i).setOpen(false);
            }
        }
    }


    /**
     * oldPos is the row that was open before this tap, or -1 for none. With -1 the tapped row
     * opens; tapping the same row toggles it; otherwise the old row closes and the new one opens.
     * For example, oldPos 2 and position 5 refreshes rows 2 and 5. A negative position does
     * nothing.
     */
    public void notifyChanged(int position, int oldPos) {
        if (position >= 0) {
            if (oldPos == -1) {
                mData.get(position).setOpen(true);
                notifyItemChanged(position);
            } else {
                if (position == oldPos) {
                    mData.get(position).setOpen(!mData.get(position).isOpen());
                    notifyItemChanged(position);
                } else {
                    mData.get(oldPos).setOpen(false);
                    notifyItemChanged(oldPos);
                    mData.get(position).setOpen(true);
                    notifyItemChanged(position);
                }
            }
        }
    }


}
