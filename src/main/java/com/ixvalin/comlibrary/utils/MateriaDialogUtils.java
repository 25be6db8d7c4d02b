/*
 * Builds MaterialDialog prompts with the library's cancel and enter button texts and its fixed
 * colors. The first group of methods each configures and shows its own builder. The show overloads
 * narrow step by step, filling in defaults, down to the ten-argument show. That show calls
 * createMaterialDialog and shows the result. createMaterialDialog is the single place where the
 * chained show calls resolve color resource ids and wire both buttons. Most dialogs here ignore
 * back press and outside touch; showNoCancleViewDialog sets cancelable(true).
 */
package com.ixvalin.comlibrary.utils;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvalin.comlibrary.R;

import java.io.Serializable;

/**
 * Has only static methods and holds no state.
 */
public class MateriaDialogUtils implements Serializable {

    /**
     * Unlike showDialog, this wires the cancel button to negativeCancelCallBack.
     */
    public static void showNoCanCelDialog(Context mContext, String Msg, MaterialDialog.SingleButtonCallback positiveCallBack, MaterialDialog.SingleButtonCallback negativeCancelCallBack) {
        new MaterialDialog.Builder(mContext)
                .content(Msg)
                .contentColor(mContext.getResources().getColor(R.color.black))
                .negativeText(mContext.getResources().getString(R.string.cancel))
                .positiveColor(ContextCompat.getColor(mContext, R.color.c_A6512C))
                .negativeColor(ContextCompat.getColor(mContext, R.color.c_333333))
                .positiveText(mContext.getResources().getString(R.string.enter))
                .onPositive(positiveCallBack)
                .onNegative(negativeCancelCallBack)
                .cancelable(false)
                .show();
    }

    /**
     * No callback is set for the cancel button, so only the enter button reports a press.
     */
    public static void showDialog(Context mContext, String Msg, MaterialDialog.SingleButtonCallback positiveCallBack) {
        new MaterialDialog.Builder(mContext).content(Msg)
                .contentColor(mContext.getResources().getColor(R.color.black))
                .negativeText(mContext.getResources().getString(R.string.cancel))
                .positiveColor(ContextCompat.getColor(mContext, R.color.c_A6512C))
                .negativeColor(ContextCompat.getColor(mContext, R.color.c_333333))
                .positiveText(mContext.getResources().getString(R.string.enter))
                .onPositive(positiveCallBack)
                .cancelable(false)
                .show();
    }

    /**
     * Same as showDialog with an added black title.
     */
    public static void showTitleDialog(Context mContext, String title, String Msg, MaterialDialog.SingleButtonCallback positiveCallBack) {
        new MaterialDialog.Builder(mContext)
                .title(title)
                .titleColor(mContext.getResources().getColor(R.color.black))
                .content(Msg)
                .contentColor(mContext.getResources().getColor(R.color.black))
                .negativeText(mContext.getResources().getString(R.string.cancel))
                .positiveColor(ContextCompat.getColor(mContext, R.color.c_A6512C))
                .negativeColor(ContextCompat.getColor(mContext, R.color.c_333333))
                .positiveText(mContext.getResources().getString(R.string.enter))
                .onPositive(positiveCallBack)
                .cancelable(false)
                .show();
    }

    /**
     * The true argument wraps view in the dialog's scroll container; the background color is read
     * through view's resources, not mContext's.
     */
    public static void showCusViewDialog(Context mContext, View view, MaterialDialog.SingleButtonCallback positiveCallBack) {
        new MaterialDialog.Builder(mContext)
                .customView(view, true)
                .negativeText(mContext.getResources().getString(R.string.cancel))
                .positiveColor(ContextCompat.getColor(mContext, R.color.c_A6512C))
                .negativeColor(ContextCompat.getColor(mContext, R.color.c_333333))
                .positiveText(mContext.getResources().getString(R.string.enter))
                .onPositive(positiveCallBack)
                .backgroundColor(view.getResources().getColor(R.color.transparent_white))
                .cancelable(false)
                .show();
    }


    /**
     * autoDismiss(false) stops button presses from closing the dialog, so the cancel handler
     * dismisses it explicitly and iDialogTureCallBack must dismiss it itself when it should close.
     */
    public static MaterialDialog showCusViewDialog(Context mContext, View view, final MaterialDialog.SingleButtonCallback iDialogTureCallBack, MaterialDialog dialog) {
        new MaterialDialog.Builder(mContext)
                .customView(view, true)
                .negativeText(mContext.getResources().getString(R.string.cancel))
                .positiveColor(ContextCompat.getColor(mContext, R.color.c_A6512C))
                .negativeColor(ContextCompat.getColor(mContext, R.color.c_333333))
                .positiveText(mContext.getResources().getString(R.string.enter))
                .onPositive(iDialogTureCallBack)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // dialog here is the callback's own parameter, the dialog whose button was
                        // pressed.
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .autoDismiss(false)
                .show();
        return dialog;
    }

    /**
     * Built but not shown, with no buttons and not cancelable, so the caller must call show() and
     * also dismiss it.
     */
    public static MaterialDialog showNoCusViewCancleViewDialog(Context mContext, View view) {
        return new MaterialDialog.Builder(mContext)
                .customView(view, true)
                .cancelable(false)
                .build();
    }

    /**
     * Single enter button and the returned dialog is already showing.
     */
    public static MaterialDialog showNoCancleViewDialog(Context mContext, String title, String msg, final MaterialDialog.SingleButtonCallback iDialogTureCallBack) {
        return new MaterialDialog.Builder(mContext)
                .title(title)
                .titleColor(mContext.getResources().getColor(R.color.black))
                .content(msg)
                .contentColor(mContext.getResources().getColor(R.color.black))
                .positiveColor(ContextCompat.getColor(mContext, R.color.c_A6512C))
                .positiveText(mContext.getResources().getString(R.string.enter))
                .onPositive(iDialogTureCallBack)
                .cancelable(true)
                .show();
    }


    /**
     * 提示框(带一个按钮)
     */
    public static void showSingleButton(Context mContext, CharSequence msg, MaterialDialog.SingleButtonCallback positiveCallBack) {
        // Uses the enter string resource as the button text.
        showSingleButton(mContext, msg, mContext.getResources().getString(R.string.enter), positiveCallBack);
    }

    /**
     * 提示框(带一个按钮)
     */
    public static void showSingleButton(Context mContext, CharSequence msg, String positiveTex, MaterialDialog.SingleButtonCallback positiveCallBack) {
        // Passes an empty negative text with a null callback, so only the positive button carries
        // text.
        show(mContext, msg, "", null, positiveTex, positiveCallBack);
    }

    /**
     * 显示带二个按钮的提示框
     *
     * @param content 正文内容
     */
    public static void showBtnTextButton(Context context, CharSequence content, String positiveTex, String negativeText, MaterialDialog.SingleButtonCallback positiveCallBack, MaterialDialog.SingleButtonCallback negativeCallBack) {
        // Reorders arguments: callers give the positive pair first, while show takes the negative
        // pair first.
        show(context, content, negativeText, negativeCallBack, positiveTex, positiveCallBack);
    }


    /**
     * 普通弹窗
     */
    public static void show(final Context context, CharSequence content, final MaterialDialog.SingleButtonCallback positiveCallBack) {
        // Trace: this call goes to the four-argument show with the enter text, then the
        // six-argument one adds the cancel text and a null negative callback, then the
        // ten-argument one adds colors and cancelable false.
        show(
                context,
                content,
                context.getResources().getString(R.string.enter),
                positiveCallBack
        );
    }

    /**
     * 普通弹窗
     */
    public static void show(final Context context, CharSequence content, String positiveText, final MaterialDialog.SingleButtonCallback positiveCallBack) {
        // Supplies the cancel string as negative text with no callback, so pressing it does
        // nothing beyond the dialog's own handling.
        show(
                context,
                content,
                context.getResources().getString(R.string.cancel),
                null,
                positiveText,
                positiveCallBack
        );
    }


    /**
     * 获取默认字色为黑色的提示框
     */
    public static void show(Context context, CharSequence content, String negativeText, MaterialDialog.SingleButtonCallback negativeCallBack, String positiveText, MaterialDialog.SingleButtonCallback positiveCallback) {
        // By position, black becomes the content color, c_A6512C the negative button color and
        // c_333333 the positive button color; cancelable is false.
        show(context, content, R.color.black, negativeText, R.color.c_A6512C, negativeCallBack, positiveText, R.color.c_333333, positiveCallback, false);
    }

    /**
     * 获取提示框
     */
    public static void show(
            Context context,
            CharSequence content,
            @ColorRes int contenColor,
            String negativeText,
            @ColorRes int negativeColor,
            MaterialDialog.SingleButtonCallback nengativeCallBack,
            String positiveText,
            @ColorRes int positiveColor,
            MaterialDialog.SingleButtonCallback positiveCallback,
            boolean cancelable) {
        // Builds and shows at once; call createMaterialDialog directly to get the dialog without
        // showing it.
        createMaterialDialog(context, content, contenColor, negativeText, negativeColor, nengativeCallBack, positiveText, positiveColor, positiveCallback, cancelable).show();
    }

    /**
     * 获取提示框
     *
     * @param contenColor  默认字色
     * @param negativeText nengativeCallBack事件的按钮文字
     * @param positiveText positiveCallback事件的按钮文字
     * @return 提示弹窗
     */
    public static MaterialDialog createMaterialDialog(Context context, CharSequence content, @ColorRes int contenColor,
                                                     String negativeText, @ColorRes int negativeColor, MaterialDialog.SingleButtonCallback nengativeCallBack,
                                                     String positiveText, @ColorRes int positiveColor, MaterialDialog.SingleButtonCallback positiveCallback,
                                                     boolean cancelable) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        // Every color argument is a resource id resolved with ContextCompat.getColor, so a raw
        // color int passed in its place fails the resource lookup.
        builder.contentColor(ContextCompat.getColor(context, contenColor))//正文内容
                .content(content);

        builder.negativeText(negativeText)//按钮1
                .negativeColor(ContextCompat.getColor(context, negativeColor))
                .onNegative(nengativeCallBack);
        builder.positiveColor(ContextCompat.getColor(context, positiveColor))
                .positiveText(positiveText)//按钮2
                .onPositive(positiveCallback);
        // false also keeps the dialog open on back press.
        builder.cancelable(cancelable);//点击空白处是否消失 true被点击时false不被点击
        // build() does not show the dialog; showing is left to the caller.
        return builder.build();
    }

}
