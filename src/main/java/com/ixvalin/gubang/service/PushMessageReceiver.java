package com.ixvalin.gubang.service;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * Receives JPush results; tag operation results go on to JPushTagsHelper.
 */
public class PushMessageReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        JPushTagsHelper.getInstance().onTagOperatorResult(context, jPushMessage);
    }
}
