/*
 * Untyped callback receiving either a result object or an integer error code.
 */
package com.ixvalin.gubang.wxapi.wxUtils;

public interface SucceedAndFailedHandler {
	void onSuccess(Object result);
	void onFailure(int errorCode);
}
