/*
 * Base observer that unpacks each Integer state code and hands it to handleStateChange.
 */
package com.ixvalin.gubang.wxapi.wxUtils.observable;

import java.util.Observable;
import java.util.Observer;

/**
 * 微信观察者，观察微信被观察者状态的变化
 */
public abstract class WechatObserver implements Observer{

	@Override
	public void update(Observable observable, Object data) {
		// Unboxing means a null or non-Integer notification throws.
		handleStateChange((Integer) data);
	}

	/**
	 * 处理被观察者状体变化的回调方法，被观察对象一旦状态变化就会执行这个回调方法
	 * 
	 * @param state
	 */
	public abstract void handleStateChange(int state);

}
