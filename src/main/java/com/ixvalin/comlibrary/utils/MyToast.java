/*
 * Shows toasts through one reused Toast object, so a new message replaces the one on screen rather
 * than queuing behind it. The first show call creates the Toast with the given context. Later
 * calls only change text and duration on it, so the first context stays in use.
 */
package com.ixvalin.comlibrary.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast弹出提示。实时更新toast内容。
 */
public class MyToast {
    private String mTempStr = "";
    private int mTempInt = 0;
    private MyToast() {
    }

    public static MyToast instance;
    /**
     * Lazy singleton without locking; the public field instance can also be reassigned from outside.
     */
    public static MyToast getInsance() {
        if(instance ==null)
            instance = new MyToast();
        return instance;
    }

    private Toast toast = null;

    /**
     * len is passed straight to Toast as the duration, e.g. Toast.LENGTH_SHORT.
     */
    public void show(Context act, String str, int len) {
        // Only the first call's context is used; contexts passed on later calls are ignored.
        if (toast == null) {
            mTempStr = str;
            toast = Toast.makeText(act, str, len);
        } else {
            toast.setText(str);
            toast.setDuration(len);
            mTempStr = str;
        }
        toast.show();
    }

    /**
     * resId here is a string resource id.
     */
    public void show(Context act, int resId, int len) {
        if (toast == null) {
            mTempInt = resId;
            toast = Toast.makeText(act, resId, len);
        } else {
            // setText(int) resolves the string resource through the context the toast was created
            // with.
            toast.setText(resId);
            toast.setDuration(len);
            mTempInt = resId;
        }
        toast.show();
    }

}
