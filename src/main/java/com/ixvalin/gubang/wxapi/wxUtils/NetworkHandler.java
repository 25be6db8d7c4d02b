/*
 * Generic callback receiving either a typed result or an integer error code.
 */
package com.ixvalin.gubang.wxapi.wxUtils;

public interface NetworkHandler<T> {

	void onSuccess(T result);

	void onFailure(int errorCode);
}
