/*
 * Reads app and device info: the installed package's versionName (an empty string when the lookup
 * throws NameNotFoundException), the platform release string, and the application label as text.
 */
package com.ixvalin.comlibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class ApkUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
