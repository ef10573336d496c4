package com.galsadex.mworkstation.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.entity.CreateTypeItemEntity;

import java.util.List;

/**
 * One row per emergency type: a check box that marks the type and a BqId field (several ids may
 * be typed into it), both written straight into the shared item. The field is editable only
 * while the type is checked.
 */
public class StartEmergencyTimeAdapter extends BaseQuickAdapter<CreateTypeItemEntity, BaseViewHolder> {

    private RecyclerView mRecyclerView;

    public StartEmergencyTimeAdapter(List<CreateTypeItemEntity> data) {
        super(R.layout.item_start_emergency_time, data);
    }

    /**
     * The list the rows live in; a checked change redraws its row only while that list is not
     * laying out.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final CreateTypeItemEntity item) {
        // Listeners are cleared before the values are set, so a recycled row does not write the
        // previous item's state into this one.
        EditText bqId = helper.getView(R.id.et_bq_id);
        TextWatcher old = (TextWatcher) bqId.getTag();
        if (old != null) {
            bqId.removeTextChangedListener(old);
        }
        helper.setOnCheckedChangeListener(R.id.cb_type, null)
                .setText(R.id.cb_type, item.getModulename())
                .setChecked(R.id.cb_type, item.getChecked())
                .setText(R.id.et_bq_id, item.getBqId());
        bqId.setEnabled(item.getChecked());

        helper.setOnCheckedChangeListener(R.id.cb_type, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setChecked(isChecked);
                int position = helper.getAdapterPosition();
                if (mRecyclerView != null && !mRecyclerView.isComputingLayout() && position != RecyclerView.NO_POSITION) {
                    notifyItemChanged(position);
                }
            }
        });
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.setBqId(s.toString().trim());
            }
        };
        bqId.addTextChangedListener(watcher);
        bqId.setTag(watcher);
    }
}
