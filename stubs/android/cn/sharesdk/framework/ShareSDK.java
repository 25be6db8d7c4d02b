/*
 * Stand-in for ShareSDK (cn.sharesdk), the social sharing and sign-in SDK, which no registry serves:
 * getPlatform() gives the one Platform for each name.
 */
package cn.sharesdk.framework;

import android.app.Activity;

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> sPlatforms = new HashMap<>();
    private static Activity sActivity;

    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            sPlatforms.put(name, platform);
        }
        return platform;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }
}
