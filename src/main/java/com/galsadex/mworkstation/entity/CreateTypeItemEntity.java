/*
 * A mutable bean for one creatable emergency type, used both as a server list item and as a
 * locally stored row. The docid and bqId tie a saved choice to the doctor who made it and the
 * value they entered. The checked field records whether the type is selected in the settings list.
 */
package com.galsadex.mworkstation.entity;

/**
 * 一种可创建的急救类型（GetTypeList的列表项）；急救时间设置里勾选的存于本地库（CreateTypeItemEntityDao），
 * 带上勾选它的医生docid和填写的BqId（可填多个）
 */
public class CreateTypeItemEntity {
    /**
     * A boxed local row key, so unlike moduleid it can be null.
     */
    private Long id;
    private String docid;
    private int moduleid;
    private String modulename;
    private String moduleurl;
    private String bqId;
    private boolean checked;

    public CreateTypeItemEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public int getModuleid() {
        return moduleid;
    }

    public void setModuleid(int moduleid) {
        this.moduleid = moduleid;
    }

    public String getModulename() {
        return modulename;
    }

    public void setModulename(String modulename) {
        this.modulename = modulename;
    }

    public String getModuleurl() {
        return moduleurl;
    }

    public void setModuleurl(String moduleurl) {
        this.moduleurl = moduleurl;
    }

    public String getBqId() {
        return bqId;
    }

    public void setBqId(String bqId) {
        this.bqId = bqId;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
