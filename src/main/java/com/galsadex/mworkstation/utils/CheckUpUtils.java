/*
 * Looks for an update by parsing an XML file in the app's files directory, taking its version, url
 * and description tags and comparing the version with the installed versionName. The result is
 * always an UpdateInfo. An empty url means there is no update, whether the file is missing, the
 * version is not newer, or reading or parsing failed, so callers only need to test the url.
 */
package com.galsadex.mworkstation.utils;

import android.content.Context;
import android.util.Xml;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.common.Constant;
import com.galsadex.mworkstation.entity.UpdateInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 检查更新：读启动页下载到files目录的更新信息（Constant.GET_VERSION），与当前安装的版本比较
 */
public class CheckUpUtils {

    /**
     * @return 有更新时为更新信息；没有更新（或还没有更新信息）时url为空
     */
    public UpdateInfo checkupVersion() {
        Context context = MyApplication.getInstance();
        UpdateInfo info = new UpdateInfo();
        // Only the last path segment of Constant.GET_VERSION is used as the file name inside
        // getFilesDir().
        File file = new File(context.getFilesDir(), new File(Constant.GET_VERSION).getName());
        if (!file.exists()) {
            info.setUrl("");
            return info;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("version".equals(parser.getName())) {
                    // nextText() returns the element's text and leaves the parser on its end tag,
                    // so the loop goes on with the next element.
                    info.setVersion(parser.nextText().trim());
                } else if ("url".equals(parser.getName())) {
                    info.setUrl(parser.nextText().trim());
                } else if ("description".equals(parser.getName())) {
                    info.setDescription(parser.nextText().trim());
                }
            }
            String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // An equal or older version clears the url. A missing version tag makes compareVersion
            // throw, and the catch below clears the url as well.
            if (compareVersion(info.getVersion(), current) <= 0) {
                info.setUrl("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            info.setUrl("");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        // A newer version with no url tag leaves url null, so it is set to "" to keep the rule
        // that empty means no update.
        if (info.getUrl() == null) {
            info.setUrl("");
        }
        return info;
    }

    /**
     * 按"."分段逐段比较数字，如 1.10 > 1.9
     */
    private int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing segments count as 0, so "1.2" and "1.2.0" compare equal. "1.10" against
            // "1.9" stops at the second segment with 10 > 9 and returns 1. A non-numeric segment
            // throws NumberFormatException.
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}
