// Stand-in for the PLB ad SDK (not served by any registry): compile only. WinAdManager's SDK check
// names an emptied class, so nothing here is ever reached; members are the ones the code calls.
package com.pw;

import android.app.Activity;
import android.app.Application;

import com.pw.us.Setting;

public class WinLib {
    public static void init(Application application, String appId, String channel) {
    }

    public static void load(Setting setting) {
    }

    public static void load(Activity activity, Setting setting) {
    }

    public static void regView(Setting setting) {
    }

    public static void regView(Activity activity, Setting setting) {
    }

    public static void show(Setting setting) {
    }
}
