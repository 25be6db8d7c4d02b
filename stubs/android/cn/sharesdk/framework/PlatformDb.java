/*
 * Stand-in for ShareSDK (cn.sharesdk), the social sharing and sign-in SDK, which no registry serves: the
 * signed-in account of a platform. The stand-in signs nobody in, so it stays empty.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {

    private final HashMap<String, String> mValues = new HashMap<>();

    public String getToken() {
        return mValues.get("token");
    }

    public String get(String key) {
        return mValues.get(key);
    }

    void clear() {
        mValues.clear();
    }
}
