/*
 * Stand-in for ShareSDK (cn.sharesdk), the social sharing and sign-in SDK, which no registry serves:
 * told the outcome of a share or a sign-in, on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
