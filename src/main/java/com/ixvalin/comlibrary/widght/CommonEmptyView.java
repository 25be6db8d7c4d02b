/*
 * Shows an empty-state placeholder made of an image, a line of text and an optional button,
 * inflated from a shared layout into this RelativeLayout. The constructor first reads the XML
 * attributes into the private fields. initView then inflates the layout and applies those fields,
 * using library defaults when the image, button text or button background is missing. After that
 * the public setters change the child views directly and never touch the fields, so the fields
 * only matter during construction.
 */
package com.ixvalin.comlibrary.widght;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvalin.comlibrary.R;

public class CommonEmptyView extends RelativeLayout {


    ImageView mImg;
    TextView mContentText;
    Button mBtn;
    /**
     * These fields hold attribute values only between the attribute reads in the constructor and
     * initView applying them.
     */
    private String mContentString = "";
    private int contentColor = 0;
    private Drawable contentDrawable = null,btnDrawable = null;
    private boolean buttonVisible = false;
    private String buttonString = "";
    private int buttonTextColor = 0;

    public CommonEmptyView(Context context) {
        // Every constructor chains down to the three-argument one, so all creation paths read
        // attributes and inflate the layout.
        this(context, null);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = null;

        try {
            // When attrs is null, as from the one-argument constructor, every read below returns
            // its default value.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonEmptyView);

            // getString returns null for an unset attribute, replacing the "" initializer;
            // setText(null) then shows no text.
            mContentString = typedArray.getString(R.styleable.CommonEmptyView_contentText);
            contentColor = typedArray.getColor(R.styleable.CommonEmptyView_contentColor, ContextCompat.getColor(context,R.color.c_999999));
            contentDrawable = typedArray.getDrawable(R.styleable.CommonEmptyView_contentDrawable);
            buttonVisible = typedArray.getBoolean(R.styleable.CommonEmptyView_buttonVisible,false);
            buttonString = typedArray.getString(R.styleable.CommonEmptyView_buttonText);
            buttonTextColor = typedArray.getColor(R.styleable.CommonEmptyView_buttonTextColor, ContextCompat.getColor(context,R.color.white));
            btnDrawable =  typedArray.getDrawable(R.styleable.CommonEmptyView_buttonDrawable);

        } finally {
            // The TypedArray must be recycled once the reads are done and must not be read
            // afterwards.
            typedArray.recycle();
        }

        // Runs after the attribute reads because it applies the fields they fill.
        initView(context);
    }

    private void initView(Context context) {

        // With this as root, the layout's children are attached to this view and the returned view
        // is this, so the lookups below search this view's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_empty,this);

        mImg = view.findViewById(R.id.iv_empty);
        mContentText = view.findViewById(R.id.tv_empty_content);
        mBtn = view.findViewById(R.id.btn_empty_set_work);


        // Falls back to the library's empty icon when no contentDrawable attribute was given.
        mImg.setImageDrawable(null == contentDrawable ?ContextCompat.getDrawable(context, R.mipmap.icon_zhuanlan_empty) : contentDrawable);
        mContentText.setText(mContentString);
        mContentText.setTextColor(contentColor);

        // When buttonVisible is false the button is GONE and takes no space, and the button text,
        // color and background attributes are ignored.
        if(buttonVisible){

            // TextUtils.isEmpty covers both the null from an unset attribute and an empty string,
            // so either one falls back to the library string.
            mBtn.setText(TextUtils.isEmpty(buttonString) ? context.getResources().getString(R.string.empty_content_text) : buttonString);
            mBtn.setBackgroundDrawable(null == btnDrawable?ContextCompat.getDrawable(context, R.drawable.shape_login_btn_bg):btnDrawable);
            mBtn.setTextColor(buttonTextColor);
            mBtn.setVisibility(VISIBLE);

        }else mBtn.setVisibility(GONE);


    }

    public void setContentText(String string){
        mContentText.setText(string);
    }

    public void setContentTextColor(int color){
        mContentText.setTextColor(color);
    }

    public void setImgDrawable(Drawable drawable){
        mImg.setImageDrawable(drawable);
    }

    /**
     * Expects a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setBtnVisible(int visible){
        mBtn.setVisibility(visible);
    }

    public void setBtnText(String string){
        mBtn.setText(string);
    }

    public void setBtnTextColor(int color){
        mBtn.setTextColor(color);
    }

    public void setBtnBackgroudDrawable(Drawable drawable){
        mBtn.setBackgroundDrawable(drawable);
    }

    /**
     * Returns the live button, so callers can restyle it or attach behavior beyond the setters
     * here.
     */
    public Button getGoToSettingBtn(){
        return mBtn;
    }

    public void setBtnClickListener(OnClickListener onClickListener){
        mBtn.setOnClickListener(onClickListener);
    }


}
