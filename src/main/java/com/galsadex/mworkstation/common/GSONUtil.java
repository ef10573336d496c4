/*
 * Keeps one Gson instance for the whole app; Gson is thread-safe, so it can be shared.
 */
package com.galsadex.mworkstation.common;

import com.google.gson.Gson;

/**
 * 共用的Gson
 */
public class GSONUtil {
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
