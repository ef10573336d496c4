/*
 * A mutable holder for the downloaded update description: the version string, the package address
 * and the release text. All three start as null and can be filled one at a time through the
 * setters.
 */
package com.galsadex.mworkstation.entity;

/**
 * 下载的版本信息：新版本号、安装包地址和说明
 */
public class UpdateInfo {
    private String version;
    private String url;
    private String description;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
