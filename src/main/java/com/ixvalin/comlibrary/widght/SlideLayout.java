/*
 * A FrameLayout that wraps an activity's content and lets a drag starting within 30 dp of the left
 * edge pull that content to the right. onInterceptTouchEvent takes the gesture from the children
 * once it is clearly a rightward edge drag. onTouchEvent then moves the content with the finger,
 * and on release it either finishes the activity or snaps the content back. The down position and
 * mFromEdge are state shared by both handlers.
 */
package com.ixvalin.comlibrary.widght;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑返回: 从左边缘向右滑, 页面跟随手指, 松手时超过宽度的 1/3 则关闭 Activity, 否则复位
 */
public class SlideLayout extends FrameLayout {

    private Activity mActivity;
    private View mContentView;
    private final int mTouchSlop;
    private final int mEdgeSize;
    private float mDownX, mDownY;
    private boolean mFromEdge;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeSize = (int) (30 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 把 DecorView 的内容移到本布局中, 再把本布局放进 DecorView
     */
    public void bindActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's first child is taken as the window content; it is moved under this
        // layout, and this layout is then added to the decor.
        mContentView = decorView.getChildAt(0);
        decorView.removeView(mContentView);
        addView(mContentView);
        decorView.addView(this);
    }

    private void down(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mFromEdge = mDownX <= mEdgeSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // With a touch slop of 24 px, a move 30 px right and 10 px down from an edge touch
                // is intercepted, while 30 px right and 40 px down is not.
                if (mFromEdge && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                // Returning false for a down away from the edge lets the touch go elsewhere, so
                // the moves that follow do not reach this view.
                return mFromEdge;
            case MotionEvent.ACTION_MOVE:
                if (!mFromEdge) break;
                // Only the child is translated, not this layout, so ev.getX stays in unmoved
                // coordinates; the max keeps the content from sliding left of its start.
                mContentView.setTranslationX(Math.max(0, ev.getX() - mDownX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mFromEdge) break;
                mFromEdge = false;
                // Releasing more than a third of the width past the start finishes the activity,
                // for example beyond 360 px on a 1080 px layout, while CANCEL always snaps back.
                // The zero transition suppresses the window animation because the page has already
                // slid aside.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() - mDownX > getWidth() / 3f) {
                    mActivity.finish();
                    mActivity.overridePendingTransition(0, 0);
                } else {
                    mContentView.setTranslationX(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
