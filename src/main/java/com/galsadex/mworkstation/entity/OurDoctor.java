/*
 * A second-level row in the expandable doctor picker, also Serializable so it can be passed whole.
 * getItemType always returns the adapter's level-1 type, which marks it as a doctor row rather
 * than an office row. showDel and exist are screen state set on the object. Equality uses only
 * docid, so the same doctor in two lists counts as one.
 */
package com.galsadex.mworkstation.entity;

import com.galsadex.mworkstation.activity.adapter.AddDoctorsAdapter;
import com.galsadex.mworkstation.adapter.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 科室下的医生（选择视频医生列表的第二级）；同一docid即相等
 * showDel：已勾选要加入；exist：已在群组中
 */
public class OurDoctor implements MultiItemEntity, Serializable {
    private static final long serialVersionUID = 1L;

    private int docid;
    private String docname;
    private String doctitle;
    private String docskill;
    private String docphone;
    private String docpic;
    private int status;
    private boolean showDel;
    private boolean exist;

    public int getDocid() {
        return docid;
    }

    public String getDocname() {
        return docname;
    }

    public String getDoctitle() {
        return doctitle;
    }

    public String getDocskill() {
        return docskill;
    }

    public String getDocphone() {
        return docphone;
    }

    public String getDocpic() {
        return docpic;
    }

    public int getStatus() {
        return status;
    }

    public boolean isShowDel() {
        return showDel;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    @Override
    public int getItemType() {
        return AddDoctorsAdapter.TYPE_LEVEL_1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OurDoctor)) return false;
        // Only docid is compared, so name, status and the two screen flags may differ between
        // equal objects.
        return docid == ((OurDoctor) o).docid;
    }

    @Override
    public int hashCode() {
        // Returns docid itself, which matches equals; for example, docid 42 hashes to 42.
        return docid;
    }

    @Override
    public String toString() {
        return "OurDoctor{docid=" + docid + ", docname='" + docname + "', status=" + status + "}";
    }
}
