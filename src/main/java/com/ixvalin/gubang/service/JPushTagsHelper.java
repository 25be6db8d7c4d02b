/*
 * Lazily created singleton that handles JPush tag-operation results: a zero error code marks tags
 * as set through SpUtils, and any other code is logged, with 6018 noted as the tag limit being
 * exceeded.
 */
package com.ixvalin.gubang.service;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

import com.ixvalin.gubang.utils.SpUtils;

public class JPushTagsHelper {
    private final static String TAG = "jpush";

    private Context context;
    private static JPushTagsHelper mInstance;

    private JPushTagsHelper() {

    }

    public static JPushTagsHelper getInstance() {
        if (mInstance == null) {
            synchronized (JPushTagsHelper.class) {
                if (mInstance == null) {
                    mInstance = new JPushTagsHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Keeps the application context rather than the given one; a null context leaves the stored
     * one unchanged.
     */
    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        int sequence = jPushMessage.getSequence();
        Log.i(TAG, "action - onTagOperatorResult, sequence:" + sequence + ",tags:" + jPushMessage.getTags());

        Log.i(TAG, "tags size:" + jPushMessage.getTags().size());
        // Each result refreshes the stored context from the caller's.
        init(context);
        if (jPushMessage.getErrorCode() == 0) {
            Log.e(TAG, "set_tag_success");
            SpUtils.INSTANCE.setHasJPushTag(true);
        } else {
            String logs = "";
            if (jPushMessage.getErrorCode() == 6018) {
                logs += ", tags is exceed limit need to clean";
            }
            logs += ", errorCode:" + jPushMessage.getErrorCode();
            Log.e(TAG, logs);

        }
    }
}
