/*
 * Binds each alert message to a row, using fallback texts when patient data is missing, and
 * registers tv_sure for child clicks.
 */
package com.galsadex.mworkstation.activity.adapter;

import android.text.TextUtils;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.entity.AlertMessaeEntity;

import java.util.List;

public class AlertMessaeAdapter extends BaseQuickAdapter<AlertMessaeEntity,BaseViewHolder>{

    public AlertMessaeAdapter(List<AlertMessaeEntity> data) {
        super(R.layout.activity_alert_message_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AlertMessaeEntity item) {


        // An empty name or type is replaced by a placeholder label, and a null account ID shows 无
        // after the 患者ID prefix; the message is shown as given.
        helper.setText(R.id.tv_name,!TextUtils.isEmpty(item.getName())?item.getName():"患者姓名: 无")
                .setText(R.id.tv_type,!TextUtils.isEmpty(item.getType())?item.getType():"急救类型: 无")
                .setText(R.id.tv_account_id,"患者ID: "+(item.getAccountID()!=null?item.getAccountID():"无"))
                .setText(R.id.tv_message, item.getMessage())
                .addOnClickListener(R.id.tv_sure);

    }
}
