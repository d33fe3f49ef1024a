package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for the Umeng update service, which no package registry serves: it contacts no server
 * and offers no update, it only logs the package and versionName that it was asked about.
 */
public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";

    public static void forceUpdate(Context context) {
        String version = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        Log.i(TAG, "forceUpdate " + context.getPackageName() + " " + version);
    }
}
