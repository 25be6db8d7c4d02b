/*
 * A PopupWindow base whose constructor inflates the given layout into view and sets the popup to
 * full width, content height, focusable and with a transparent background. When outsideCancelable
 * is false, a touch interceptor swallows outside touches, so the popup closes only when code
 * dismisses it. showAtBottom passes msg through the overridable update hook before showing, while
 * showAtCenter shows without calling update.
 */
package com.ixvalin.comlibrary.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹窗基类: 构造时加载布局到 view (子类的字段初始化可直接使用), 宽度占满屏幕.
 * outsideCancelable 为 true 时点击外部关闭.
 */
public abstract class BasePopupWindow extends PopupWindow {

    protected View view;

    public BasePopupWindow(Context context, @LayoutRes int layoutId, boolean outsideCancelable) {
        super(context);
        // The layout is inflated without a root, so its root's own layout params are ignored and
        // the size comes from setWidth and setHeight below.
        view = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(outsideCancelable);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!outsideCancelable) {
            // A focusable popup otherwise dismisses itself on a touch outside its bounds.
            setTouchInterceptor((v, event) -> event.getAction() == MotionEvent.ACTION_OUTSIDE
                    || (event.getAction() == MotionEvent.ACTION_DOWN && (event.getX() < 0 || event.getY() < 0
                    || event.getX() >= v.getWidth() || event.getY() >= v.getHeight())));
        }
    }

    /**
     * 显示前更新内容 (提示文字等), 子类按需覆盖
     */
    public void update(String msg) {
    }

    public void showAtBottom(View parent, String msg) {
        // update runs before showAtLocation, so the content is already current when the window
        // first appears.
        update(msg);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void showAtCenter(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
