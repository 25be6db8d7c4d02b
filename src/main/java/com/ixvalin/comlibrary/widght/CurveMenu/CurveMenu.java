/*
 * Builds a bottom-anchored dialog of stacked text rows from the items added before inflate; each
 * row is 50 dp high with an optional left icon. inflate creates the Dialog, so it must run before
 * show, which does nothing while mDialog is null or the activity is finishing. A row click
 * dismisses the dialog and then passes the item's tag and the item to the listener. The listener
 * is read at click time, so it may be set after inflate.
 */
package com.ixvalin.comlibrary.widght.CurveMenu;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvalin.comlibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单 (拍照 / 从相册选择 / 取消). addMenu 添加选项, inflate 生成视图, show 显示;
 * 点击选项后菜单关闭并回调 OnCurveMenuListener.
 */
public class CurveMenu {

    public interface OnCurveMenuListener {
        void onItemClick(int tag, CurveMenuItem item);
    }

    private final Activity mActivity;
    private final List<CurveMenuItem> mItems = new ArrayList<>();
    private Dialog mDialog;
    private OnCurveMenuListener mListener;

    private CurveMenu(Activity activity) {
        mActivity = activity;
    }

    /**
     * 每次返回新的菜单
     */
    public static CurveMenu getInstance(Activity activity) {
        return new CurveMenu(activity);
    }

    /**
     * Items added after inflate do not appear until inflate is called again, which builds a new
     * Dialog that show and dismiss then act on.
     */
    public CurveMenu addMenu(CurveMenuItem item) {
        mItems.add(item);
        return this;
    }

    /**
     * 生成菜单, 窗口距屏幕底部中间偏移 (xOffset, yOffset) dp
     */
    public CurveMenu inflate(int xOffset, int yOffset) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
        for (final CurveMenuItem item : mItems) {
            TextView tv = new TextView(mActivity);
            tv.setText(item.getTitle());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(ContextCompat.getColor(mActivity, R.color.c_333333));
            tv.setGravity(Gravity.CENTER);
            if (item.getIconRes() != 0) {
                tv.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) mListener.onItemClick(item.getTag(), item);
                }
            });
            layout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));
        }
        mDialog = new Dialog(mActivity);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        // The offsets are converted from dp; with bottom gravity, y moves the window up from the
        // screen's bottom edge.
        lp.x = dp(xOffset);
        lp.y = dp(yOffset);
        window.setAttributes(lp);
        return this;
    }

    private int dp(int value) {
        // The cast truncates toward zero: 50 dp at density 2.75 is 137.5, which becomes 137 px.
        return (int) (value * mActivity.getResources().getDisplayMetrics().density);
    }

    public void setOnCurveMenuListener(OnCurveMenuListener listener) {
        mListener = listener;
    }

    public void show() {
        // The isFinishing check keeps show from putting a dialog on an activity that is closing.
        if (mDialog != null && !mActivity.isFinishing()) mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }
}
