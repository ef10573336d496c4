/*
 * Shows a two-level expandable list of offices (TYPE_LEVEL_0) and their doctors (TYPE_LEVEL_1) for
 * choosing doctors to add. Tapping an office row expands or collapses it. Each doctor row has a
 * checkbox whose state is kept in the doctor's isShowDel flag. The first doctor under an office
 * also shows a select-all toggle, tracked per office id in isAllSelect. Doctors found in
 * existDoctors, which setExistDoctors supplies before child rows bind, are flagged as existing,
 * get a gray checkbox and are skipped by select-all.
 */
package com.galsadex.mworkstation.activity.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.adapter.BaseMultiItemQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.adapter.entity.MultiItemEntity;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.entity.OurDoctor;
import com.galsadex.mworkstation.entity.OurOffice;
import com.galsadex.mworkstation.loader.RoundedCornersTransformation;
import com.vise.log.ViseLog;

import java.util.ArrayList;
import java.util.List;

public class AddDoctorsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;
    /**
     * Select-all state per office id; an office that has not been toggled reads as false.
     */
    SparseBooleanArray isAllSelect;
    /**
     * Doctors already present, matched through contains and so through OurDoctor's equals. Child
     * rows call contains on this list, so it has to be set before they bind.
     */
    private ArrayList<OurDoctor> existDoctors;

    public AddDoctorsAdapter(List<MultiItemEntity> data) {
        super(data);
        isAllSelect = new SparseBooleanArray();
        addItemType(TYPE_LEVEL_0, R.layout.activity_add_doctors_item_parent);
        addItemType(TYPE_LEVEL_1, R.layout.activity_add_doctors_item_child);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final MultiItemEntity item) {
        ViseLog.e("existDoctors: "+(existDoctors!=null?existDoctors.size():"null-*--"));
        final int position = holder.getLayoutPosition();
        final int adapterPosition = holder.getAdapterPosition();
        ViseLog.e("position: " + position + " AdapterPosition：" + adapterPosition);
        switch (holder.getItemViewType()) {
            case TYPE_LEVEL_0:
                final OurOffice mOurOffice = (OurOffice) item;

                holder.setText(R.id.tv_hospital, mOurOffice.getOfficename())
                        .setImageResource(R.id.iv_arrow, mOurOffice.isExpanded() ? R.mipmap.ic_up : R.mipmap.ic_down);


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time, because rows above may have expanded
                        // or collapsed since this row was bound.
                        int adapterPosition = holder.getAdapterPosition();
                        if (mOurOffice.isExpanded()) {
                            collapse(adapterPosition);
                        } else {
                            expand(adapterPosition);
                        }
                    }
                });
                break;
            case TYPE_LEVEL_1:
                final OurDoctor doctor = (OurDoctor) item;
                // Index in mData of the office that owns this doctor; a negative value skips all
                // child binding.
                final int parItemPos = getParentPosition(item);
                if (parItemPos >= 0) {
                    // Index of the doctor inside its office: with the office at 3 and this row at
                    // 5, subItemPos is 5 - 3 - 1 = 1.
                    final int subItemPos = holder.getAdapterPosition() - parItemPos - 1;
                    if (subItemPos >= 0) {
                        final int officeId = ((OurOffice) mData.get(parItemPos)).getOfficeid();
                        ViseLog.e("parItemPos: " + parItemPos + " subItemPos：" + subItemPos);
                        // Removes the listener left from the row this holder showed before, so the
                        // setChecked below does not write into that other doctor.
                        holder.setOnCheckedChangeListener(R.id.cb_select_doctor, null);
                        holder.setText(R.id.tv_name, doctor.getDocname())
                                .setText(R.id.tv_office_title, doctor.getDoctitle())
                                .setText(R.id.tv_goodat, "擅长：" + doctor.getDocskill())
                                .setImageResource(R.id.iv_is_online, 1 == doctor.getStatus() ? R.mipmap.ic_zx : R.mipmap.ic_lx)
                                .setVisible(R.id.tv_call, !TextUtils.isEmpty(doctor.getDocphone()))
                                .addOnClickListener(R.id.tv_call)
                                .setChecked(R.id.cb_select_doctor, doctor.isShowDel());

                        //如果科室成员在已有的医生中，则改变选中状态
                        if (existDoctors.contains(doctor)) {
                            ViseLog.e("Edoctor--: " + doctor+"---existDoctors: "+existDoctors);
                                // Flags the office's sub-item at subItemPos as existing, after
                                // checking that the parent really is an office with a child at
                                // that index.
                                if (mData.get(parItemPos) instanceof OurOffice && ((OurOffice) mData.get(parItemPos)).getSubItem(subItemPos) != null) {
                                ((OurOffice) mData.get(parItemPos)).getSubItem(subItemPos).setExist(true);
                            }
                        }

                        // The portrait URL is Constant.BASE_URL joined with docpic. It is cropped
                        // with rounded corners of radius 100 and faded in over 1000 ms, with a
                        // default head image shown until it loads.
                        Glide.with(mContext)
                                .load(Constant.BASE_URL + doctor.getDocpic())
                                .bitmapTransform(new RoundedCornersTransformation(mContext, 100, 0))
                                .crossFade(1000)
                                .placeholder(R.mipmap.ic_head_default)
                                .into((ImageView) holder.getView(R.id.iv_portrait));

                        // Existing doctors get the gray checkbox drawable and others get the blue
                        // one; both branches set a transparent background.
                        if (!doctor.isExist()) {
                            //设置checkBox在用户已选中和未选中时候的样式
                            CheckBox checkBox = holder.getView(R.id.cb_select_doctor);
                             checkBox.setButtonDrawable(R.drawable.bg_checkbox_blue);
                            checkBox.setBackground(new ColorDrawable(Color.TRANSPARENT));
                        } else {
                            CheckBox checkBox = holder.getView(R.id.cb_select_doctor);
                        checkBox.setButtonDrawable(R.drawable.bg_checkbox_gray_off);
                            checkBox.setBackground(new ColorDrawable(Color.TRANSPARENT));
                        }


                        //复选按钮点击事件
                        holder.setOnCheckedChangeListener(R.id.cb_select_doctor, new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The checked state is written back to the row's doctor, because
                                // setChecked above restores it from isShowDel on the next bind.
                                // Positions from bind time go stale when an office above expands.
                                doctor.setShowDel(isChecked);
                            }
                        })
                                .setVisible(R.id.tv_select_all, subItemPos == 0)
                                .setText(R.id.tv_select_all, isAllSelect.get(officeId) ? "取消全选" : "全选")
                                .setOnClickListener(R.id.tv_select_all, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Flips the office's flag. The first tap sets it to true
                                        // and checks every doctor of the office not in
                                        // existDoctors; the next tap sets it to false and unchecks
                                        // them.
                                        isAllSelect.put(officeId, !isAllSelect.get(officeId, false));
                                        // Looks up the parent again at click time instead of
                                        // reusing parItemPos from bind time.
                                        for (OurDoctor doctor : ((OurOffice) mData.get(getParentPosition(item))).getSubItems()) {
                                            if (isAllSelect.get(officeId)) {

                                                if (!existDoctors.contains(doctor)) {
                                                    doctor.setShowDel(true);
                                                }

                                            } else {
                                                if (!existDoctors.contains(doctor)) {
                                                    doctor.setShowDel(false);
                                                }
                                            }
                                        }
                                        // Rebinds all rows so the checkboxes follow the new
                                        // isShowDel values and the label switches between 全选 and
                                        // 取消全选.
                                        AddDoctorsAdapter.this.notifyDataSetChanged();
                                    }
                                });
                    }
                }

                break;
        }
    }

    /**
     * Keeps a reference to the given list itself, so later changes to it show on the next bind.
     */
    public void setExistDoctors(ArrayList<OurDoctor> existDoctors) {
        this.existDoctors = existDoctors;
    }
}
