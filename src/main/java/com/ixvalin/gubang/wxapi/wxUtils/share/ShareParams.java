package com.ixvalin.gubang.wxapi.wxUtils.share;

import android.graphics.Bitmap;

/**
 * 微信分享参数
 */
public class ShareParams {
	private int shareType = ShareType.UNKOWN;
	private String linkUrl;
	private String title;
	private String text;
	private Bitmap localBitmap;

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Bitmap getLocalBitmap() {
		return localBitmap;
	}

	public void setLocalBitmap(Bitmap localBitmap) {
		this.localBitmap = localBitmap;
	}
}
