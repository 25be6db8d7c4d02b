/*
 * Integer codes for share content kinds, with -1 for unknown.
 */
package com.ixvalin.gubang.wxapi.wxUtils.share;

public class ShareType {
	public static final int UNKOWN = -1;
	public static final int LINK = 0;
	public static final int NETWORK_IMAGE = 1;
	public static final int LOCAL_IMAGE = 2;
}
