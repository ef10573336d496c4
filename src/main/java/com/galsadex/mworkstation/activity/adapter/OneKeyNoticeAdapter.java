/*
 * Binds each one-key notice to a row showing the patient, template, patient ID, the doctor who
 * sent it and a gender icon, and registers tv_deal for child clicks.
 */
package com.galsadex.mworkstation.activity.adapter;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.entity.OneKeyNoticeList;

import java.util.List;

public class OneKeyNoticeAdapter extends BaseQuickAdapter<OneKeyNoticeList.OneKeyNotice,BaseViewHolder> {
    
    
    public OneKeyNoticeAdapter(List<OneKeyNoticeList.OneKeyNotice> data) {
        super(R.layout.activity_notice_one_key_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OneKeyNoticeList.OneKeyNotice item) {

        // The patient ID and the doctor's name are joined into fixed phrases, as in 由 + name +
        // 发起一键通知; a null value would appear as the text null.
        helper.setText(R.id.tv_name,item.getAccountname())
                .setText(R.id.tv_type,item.getTempletname())
                .setText(R.id.tv_patient_id,"患者ID： "+item.getAccountid())
                .setText(R.id.tv_from,"由"+item.getDocname()+"发起一键通知")
                .addOnClickListener(R.id.tv_deal);

        // Sex 1 shows the male icon and 2 the female icon. Any other value clears the image that a
        // recycled row may still show.
        if (item.getSex() == 1) {
            helper.setImageResource(R.id.iv_gender,R.mipmap.ic_gender_male);
        }else if (item.getSex()==2)
        {
            helper.setImageResource(R.id.iv_gender,R.mipmap.ic_gender_female);
 } else {
            helper.setImageResource(R.id.iv_gender, 0);
        }

    }
}
