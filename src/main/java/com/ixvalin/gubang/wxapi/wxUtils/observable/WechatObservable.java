/*
 * Observable that broadcasts integer state codes to registered observers.
 */
package com.ixvalin.gubang.wxapi.wxUtils.observable;

import java.util.Observable;

/**
 * 微信可被观察者，其状态变化会通知观察者
 */
public class WechatObservable extends Observable {

	/**
	 * 状态改变时调用，通知观察者状态改变
	 * 
	 */
	public void sendStateChange(int code) {
		// notifyObservers delivers nothing unless setChanged is called first.
		setChanged();
		notifyObservers(Integer.valueOf(code));
	}
}
