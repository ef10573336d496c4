/*
 * Lists finished emergencies. convert fills each row with patient details, end time, a gender icon
 * and a severity badge, and registers three child views for clicks. At most one row is open at a
 * time: notifyChanged toggles the tapped row through setOpen and closes the rest.
 * updateRecyclerView swaps in a new list.
 */
package com.galsadex.mworkstation.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.entity.Emergency;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseQuickAdapter<Emergency,BaseViewHolder> {

    private List<Emergency> mList;
    /**
     * Severity codes compared against getSeverity; in convert each one maps to one badge image.
     */
    private static final String DYING = "1";// 濒危
    private static final String WILL_DIE = "2";// 危
    private static final String SOS = "3";//SOS
    private static final String NO_SOS = "4";// 非SOS
    private Context context;

    public HistoryAdapter(Context context,List<Emergency> data) {
        super(R.layout.item_history, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Emergency item) {

        helper.setText(R.id.tv_name,item.getAccountName())
                .setText(R.id.tv_age,item.getAge()+"岁")
                .setText(R.id.tv_id, item.getTempletName())
                .setText(R.id.tv_type, item.getSosSymptom())
                .setText(R.id.tv_create_time,item.getEndTime()+"  结束")
                .setText(R.id.tv_hospital, item.getOperatorName())
                .addOnClickListener(R.id.iv_show_more)
                .addOnClickListener(R.id.tv_review_cases)
                .addOnClickListener(R.id.tv_review_data);
        // As in MainAdapter: an open row hides the arrow and shows ll_more.
        helper.setVisible(R.id.iv_show_more, !item.isOpen()).setVisible(R.id.ll_more, item.isOpen());

        // Only 男性 and 女性 show an icon; empty, 未知 or any other value hides it.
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

        // Made visible first because a recycled row may have been hidden by the branches below.
        helper.getView(R.id.level_status).setVisibility(View.VISIBLE);

        // Badge mapping: 4 gives level_one, 3 level_two, 2 level_three and 1 level_four. Empty or
        // unknown codes make the badge invisible, but it keeps its space.
        if (!TextUtils.isEmpty(item.getSeverity())) {
            if (NO_SOS.equals(item.getSeverity())) {
                helper.setImageResource(R.id.level_status,R.mipmap.level_one);
            } else if (SOS.equals(item.getSeverity())) {
                helper.setImageResource(R.id.level_status,R.mipmap.level_two);
            } else if (WILL_DIE.equals(item.getSeverity())) {
                helper.setImageResource(R.id.level_status,R.mipmap.level_three);
            } else if (DYING.equals(item.getSeverity())) {
                helper.setImageResource(R.id.level_status,R.mipmap.level_four);
            } else {
                helper.getView(R.id.level_status).setVisibility(View.INVISIBLE);

            }
        } else {
            helper.getView(R.id.level_status).setVisibility(View.INVISIBLE);

        }

    }

    public void updateRecyclerView(List<Emergency> list) {
        // A null list becomes an empty one, so this method never sets mData to null.
        if (list == null) {
            mData = new ArrayList<>();
        }else{
            mData = list;
        }
        notifyDataSetChanged();
    }

    private void setOpen(int position){
        for (int i = 0; i < mData.size(); i++) {
            if (i == position) {
                // The old state is read before it is written, so the tapped row flips. For
                // example, tapping an open row 2 closes it and leaves every row closed.
                mData.get(i).setOpen(!mData.get(position).isOpen());
            } else {
                mData.get(i).setOpen(false);
            }
        }
    }

    public void notifyChanged(int position) {
        // Refreshes the whole list, since any row that was open may now be closed.
        setOpen(position);
        notifyDataSetChanged();
    }


}
