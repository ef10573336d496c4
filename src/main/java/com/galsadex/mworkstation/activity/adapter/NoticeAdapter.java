/*
 * Binds transfer notices into swipe-capable rows. The swipe library asks for each row's content
 * through onCreateContentView and hands that view back to onCompatCreateViewHolder.
 * onBindViewHolder fills the texts and attaches the accept and open handlers. The list is held by
 * reference, so whoever changes it must notify this adapter.
 */
package com.galsadex.mworkstation.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.web.WebUtil;
import com.galsadex.mworkstation.entity.NoticeListEntity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

/**
 * One row per transfer notice (转诊). The accept button reports through AcceptActionListener; refusing is
 * the swipe menu that NoticeActivity sets up, which only adapters extending SwipeMenuAdapter get.
 * A tap on the row opens the notice's case page.
 */
public class NoticeAdapter extends SwipeMenuAdapter<NoticeAdapter.NoticeViewHolder> {

    private Context mContext;
    /**
     * The caller's list, not copied; row count and binding read it directly, so it must not change
     * without a matching notify call.
     */
    private List<NoticeListEntity.NoticeEntity> mList;
    private AcceptActionListener mAcceptActionListener;

    public NoticeAdapter(Context context, List<NoticeListEntity.NoticeEntity> list) {
        mContext = context;
        mList = list;
    }

    public void setAcceptActionListener(AcceptActionListener acceptActionListener) {
        mAcceptActionListener = acceptActionListener;
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, so the XML layout params apply and the list
        // attaches the view itself.
        return LayoutInflater.from(mContext).inflate(R.layout.activity_notice_item, parent, false);
    }

    @Override
    public NoticeViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return new NoticeViewHolder(realContentView);
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder holder, int position) {
        final NoticeListEntity.NoticeEntity entity = mList.get(position);
        holder.mName.setText(entity.getAccountName());
        holder.mType.setText(entity.getTempletName());
        holder.mFrom.setText("由" + entity.getFromHospital() + "发起转诊");
        holder.mTime.setText(entity.getCreateTime());
        // Each bind sets new listeners that capture this position's entity, replacing those left
        // by a recycled row.
        holder.mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAcceptActionListener != null) {
                    // Always reports accept as true with the entity's ID and template name; a null
                    // listener makes the button do nothing.
                    mAcceptActionListener.onAcceptAction(entity.getID(), true, entity.getTempletName());
                }
            }
        });
        holder.mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the notice's case page using the context given to the constructor.
                WebUtil.startFirstaidCase(mContext, entity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class NoticeViewHolder extends RecyclerView.ViewHolder {
        View mContent;
        TextView mName;
        TextView mType;
        TextView mFrom;
        TextView mTime;
        TextView mAccept;

        NoticeViewHolder(View itemView) {
            super(itemView);
            mContent = itemView.findViewById(R.id.ll_notice_content);
            mName = (TextView) itemView.findViewById(R.id.tv_name);
            mType = (TextView) itemView.findViewById(R.id.tv_type);
            mFrom = (TextView) itemView.findViewById(R.id.tv_from);
            mTime = (TextView) itemView.findViewById(R.id.tv_create_time);
            mAccept = (TextView) itemView.findViewById(R.id.tv_accept);
        }
    }

    public interface AcceptActionListener {
        /**
         * accept tells the listener which action was taken; this adapter only ever sends true.
         */
        void onAcceptAction(int ID, boolean accept, String moduleName);
    }
}
