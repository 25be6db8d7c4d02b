package com.ixvalin.gubang.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixvalin.comlibrary.utils.MyToast;

public class ToastUtils {
    /**
     * Global switch: while false, every show method returns without displaying anything.
     */
    public static boolean isShow = true;

    private ToastUtils() {
        // Throwing here blocks instantiation even through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 短时间显示Toast
     *
     * @param context 上下文
     * @param message 显示的内容
     */
    public static void showShort(Context context, CharSequence message) {
        // The CharSequence overloads call toString(), so a null message throws
        // NullPointerException while isShow is true.
        if (isShow)
            MyToast.getInsance().show(context, message.toString(), Toast.LENGTH_SHORT);
    }

    /**
     * 短时间显示Toast
     *
     * @param context 上下文
     * @param message 显示的内容
     */
    public static void showShort(Context context, int message) {
        // The int overloads pass the number on unchanged, without turning it into text here.
        if (isShow)
            MyToast.getInsance().show(context,message, Toast.LENGTH_SHORT);
    }

    /**
     * 长时间显示Toast
     *
     * @param context 上下文
     * @param message 显示的内容
     */
    public static void showLong(Context context, CharSequence message) {
        if (isShow)
            MyToast.getInsance().show(context, message.toString(), Toast.LENGTH_LONG);
    }

    /**
     * 长时间显示Toast
     *
     * @param context 上下文
     * @param message 显示的内容
     */
    public static void showLong(Context context, int message) {
        if (isShow)
            MyToast.getInsance().show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * 显示Toast
     *
     * @param context  上下文
     * @param message  显示的内容
     * @param duration 显示的时长
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (isShow)
            MyToast.getInsance().show(context, message.toString(), duration);
    }

    /**
     * 显示Toast
     *
     * @param context  上下文
     * @param message  显示的内容
     * @param duration 显示的时长
     */
    public static void show(Context context, int message, int duration) {
        if (isShow)
            MyToast.getInsance().show(context,message, duration);
    }

}
