/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), the zoomable image view, which no
 * registry serves: an ImageView (no zoom) whose click reports onPhotoTap with the tap point as
 * fractions of the shown image.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private OnPhotoTapListener mOnPhotoTapListener;
    private float mTouchX;
    private float mTouchY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A tap anywhere in the view reports onPhotoTap, with x or y outside 0 to 1 when it misses
        // the image. The real PhotoView reports only taps on the image, and it zooms, which this
        // stub never does.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPhotoTapListener == null) return;
                RectF shown = new RectF(0, 0, getWidth(), getHeight());
                Drawable drawable = getDrawable();
                if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                    shown.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    getImageMatrix().mapRect(shown);
                    shown.offset(getPaddingLeft(), getPaddingTop());
                }
                float x = shown.width() > 0 ? (mTouchX - shown.left) / shown.width() : 0f;
                float y = shown.height() > 0 ? (mTouchY - shown.top) / shown.height() : 0f;
                mOnPhotoTapListener.onPhotoTap(PhotoView.this, x, y);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchX = event.getX();
            mTouchY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mOnPhotoTapListener = listener;
    }
}
