/*
 * Single WeChat SDK entry point: it registers the app, relays authorization results to observers,
 * and sends link shares to a chat or to Moments. It reads the context from MyApplication, so
 * MyApplication.onCreate must have run before the first getInstance().
 */
package com.ixvalin.gubang.wxapi.wxUtils;

import com.ixvalin.gubang.base.MyApplication;
import com.ixvalin.gubang.config.ConstantsConfig;
import com.ixvalin.gubang.wxapi.wxUtils.observable.WechatObservable;
import com.ixvalin.gubang.wxapi.wxUtils.observable.WechatObserver;
import com.ixvalin.gubang.wxapi.wxUtils.share.ShareParams;
import com.ixvalin.gubang.wxapi.wxUtils.share.ShareType;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信: 注册 api, 分享, 并把授权状态通知观察者
 */
public class WechatHelper {
	private static WechatHelper mInstance;
	private IWXAPI api;
	private WechatObservable observable = new WechatObservable();

	private WechatHelper() {
		api = WXAPIFactory.createWXAPI(MyApplication.Companion.getConText(), ConstantsConfig.WX_APP_ID, true);
		api.registerApp(ConstantsConfig.WX_APP_ID);
	}

	public static WechatHelper getInstance() {
		// The lock is taken only while no instance exists; the inner check stops two threads that
		// both saw null from each creating one.
		if (mInstance == null) {
			synchronized (WechatHelper.class) {
				if (mInstance == null) {
					mInstance = new WechatHelper();
				}
			}
		}
		return mInstance;
	}

	public IWXAPI getApi() {
		return api;
	}

	public void removeWechatObserver(WechatObserver observer) {
		observable.deleteObserver(observer);
	}

	/**
	 * 授权结果: 166 成功, 167 失败
	 */
	public void sendUserConfirmMessage(int code) {
		observable.sendStateChange(code);
	}

	public void shareWechat(ShareParams params, SucceedAndFailedHandler handler) {
		share(params, SendMessageToWX.Req.WXSceneSession, handler);
	}

	public void shareWechatMoments(ShareParams params, SucceedAndFailedHandler handler) {
		share(params, SendMessageToWX.Req.WXSceneTimeline, handler);
	}

	private void share(ShareParams params, int scene, SucceedAndFailedHandler handler) {
		// Only LINK shares are supported; any other type fails at once, with ShareType.UNKOWN as
		// the code.
		if (params.getShareType() != ShareType.LINK) {
			handler.onFailure(ShareType.UNKOWN);
			return;
		}
		WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(params.getLinkUrl()));
		message.title = params.getTitle();
		message.description = params.getText();
		if (params.getLocalBitmap() != null) {
			message.setThumbImage(params.getLocalBitmap());
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp tags this request so that a later response can be matched to it; the same
		// string is passed to onSuccess.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		req.scene = scene;
		// true means WeChat took the request, not that the user finished sharing; on false the
		// scene doubles as the failure code.
		if (api.sendReq(req)) {
			handler.onSuccess(req.transaction);
		} else {
			handler.onFailure(scene);
		}
	}
}
