/*
 * Shows an error-state placeholder with an image, a line of text and an optional button, built
 * like the empty-state view. It inflates the same layout and reads the same attribute set, so it
 * is configured in XML exactly like that view. The differences are a reload string as the default
 * button text and a setContentText that also makes the text visible. The constructor reads
 * attributes into fields, and initView applies them once. The setters then act on the child views
 * only.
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

public class CommonErrorView extends RelativeLayout {


    ImageView mImg;
    TextView mContentText;
    Button mBtn;
    private String mContentString = "";
    private int contentColor = 0;
    private Drawable contentDrawable = null,btnDrawable = null;
    private boolean buttonVisible = false;
    private String buttonString = "";
    /**
     * The constructor overwrites this with the attribute value or the resolved white color, so
     * this initializer is never applied to the button.
     */
    private int buttonTextColor = R.color.white;

    public CommonErrorView(Context context) {
        this(context, null);
    }

    public CommonErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = null;

        try {
            // Reads the CommonEmptyView styleable, so this view accepts the same XML attribute
            // names as the empty view.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonEmptyView);

            mContentString = typedArray.getString(R.styleable.CommonEmptyView_contentText);
            contentColor = typedArray.getColor(R.styleable.CommonEmptyView_contentColor, ContextCompat.getColor(context,R.color.c_999999));
            contentDrawable = typedArray.getDrawable(R.styleable.CommonEmptyView_contentDrawable);
            buttonVisible = typedArray.getBoolean(R.styleable.CommonEmptyView_buttonVisible,false);
            buttonString = typedArray.getString(R.styleable.CommonEmptyView_buttonText);
            buttonTextColor = typedArray.getColor(R.styleable.CommonEmptyView_buttonTextColor, ContextCompat.getColor(context,R.color.white));
            btnDrawable =  typedArray.getDrawable(R.styleable.CommonEmptyView_buttonDrawable);

        } finally {
            // Recycled in finally so the pooled array is released even when a read throws.
            typedArray.recycle();
        }

        initView(context);
    }

    private void initView(Context context) {

        // Inflates the same layout and uses the same view ids as the empty view, so both screens
        // share one look.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_empty,this);

        mImg = view.findViewById(R.id.iv_empty);
        mContentText = view.findViewById(R.id.tv_empty_content);
        mBtn = view.findViewById(R.id.btn_empty_set_work);


        // Without a contentDrawable attribute the empty-state icon is shown here as well.
        mImg.setImageDrawable(null == contentDrawable ?ContextCompat.getDrawable(context, R.mipmap.icon_zhuanlan_empty) : contentDrawable);
        mContentText.setText(mContentString);
        mContentText.setTextColor(contentColor);
        // With buttonVisible false the button is GONE, and its text, color and background
        // attributes go unused.
        if(buttonVisible){

            // A null or empty buttonText falls back to the reload string resource instead of the
            // empty-content string.
            mBtn.setText(TextUtils.isEmpty(buttonString) ? context.getResources().getString(R.string.reload_btn_text) : buttonString);
            mBtn.setBackgroundDrawable(null == btnDrawable?ContextCompat.getDrawable(context, R.drawable.shape_login_btn_bg):btnDrawable);
            mBtn.setTextColor(buttonTextColor);
            mBtn.setVisibility(VISIBLE);

        }else mBtn.setVisibility(GONE);


    }

    public void setContentText(String string){
        // Only ever makes the text visible. For example, "" leaves the visibility as it was, and
        // the text is then cleared.
        if(!TextUtils.isEmpty(string)){
            mContentText.setVisibility(VISIBLE);
        }
        mContentText.setText(string);
    }

    public void setContentTextColor(int color){
        mContentText.setTextColor(color);
    }

    public void setImgDrawable(Drawable drawable){
        mImg.setImageDrawable(drawable);
    }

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

    public Button getGoToSettingBtn(){
        return mBtn;
    }

    /**
     * Callers attach the reload action here, since the view sets no click behavior of its own.
     */
    public void setBtnClickListener(OnClickListener onClickListener){
        mBtn.setOnClickListener(onClickListener);
    }


}
