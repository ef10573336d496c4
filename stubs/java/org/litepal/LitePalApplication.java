/*
 * Stand-in for org.litepal.LitePalApplication (LitePal is not served): an Application that keeps
 * itself so the static getContext() can hand out the application context. Called members only.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
