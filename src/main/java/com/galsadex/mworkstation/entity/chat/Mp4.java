/*
 * Wraps the address of one video file to fetch; the address cannot change after construction.
 */
package com.galsadex.mworkstation.entity.chat;

/**
 * 要下载的视频文件
 */
public class Mp4 {
    private String url;

    public Mp4(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
