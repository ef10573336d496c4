package com.galsadex.mworkstation.activity.adapter;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.entity.CreateTypeItemEntity;

import java.util.List;

/**
 * One row per create type in the top-right "new" popup, showing the type's name.
 */
public class MainPopupAdapter extends BaseQuickAdapter<CreateTypeItemEntity, BaseViewHolder> {

    public MainPopupAdapter(List<CreateTypeItemEntity> data) {
        super(R.layout.item_main_popup, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CreateTypeItemEntity item) {
        helper.setText(R.id.tv_type_name, item.getModulename());
    }
}
