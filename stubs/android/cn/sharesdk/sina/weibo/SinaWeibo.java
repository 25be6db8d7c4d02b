/*
 * Stand-in for ShareSDK (cn.sharesdk), the social sharing and sign-in SDK, which no registry serves: the
 * name of the SinaWeibo platform, for ShareSDK.getPlatform().
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
