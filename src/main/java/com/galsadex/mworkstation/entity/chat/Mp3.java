/*
 * Wraps the address of one voice file to fetch; the address cannot change after construction.
 */
package com.galsadex.mworkstation.entity.chat;

/**
 * 要下载的语音文件
 */
public class Mp3 {
    private String url;

    public Mp3(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
