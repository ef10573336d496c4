/*
 * A first-level expandable row in the doctor picker. Its doctors arrive in doclst and are handed
 * to the expandable base class the first time the children are asked for.
 */
package com.galsadex.mworkstation.entity;

import com.galsadex.mworkstation.activity.adapter.AddDoctorsAdapter;
import com.galsadex.mworkstation.adapter.entity.AbstractExpandableItem;
import com.galsadex.mworkstation.adapter.entity.MultiItemEntity;

import java.util.List;

/**
 * 科室（选择视频医生列表的第一级，可展开），doclst为其医生
 */
public class OurOffice extends AbstractExpandableItem<OurDoctor> implements MultiItemEntity {
    private int officeid;
    private String officename;
    private List<OurDoctor> doclst;

    public int getOfficeid() {
        return officeid;
    }

    public String getOfficename() {
        return officename;
    }

    @Override
    public List<OurDoctor> getSubItems() {
        // With no children set yet, the office adopts doclst itself, the same list object, as its
        // children. Once mSubItems is set, a later replacement of doclst is not seen.
        if (mSubItems == null && doclst != null) {
            mSubItems = doclst;
        }
        return super.getSubItems();
    }

    @Override
    public int getItemType() {
        return AddDoctorsAdapter.TYPE_LEVEL_0;
    }
}
