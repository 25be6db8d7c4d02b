/*
 * Builds a title bar on AppBarLayout with a left back control, a centered title, and a right text
 * or icon plus a second right icon. The constructor reads the attributes into fields, then
 * initView inflates the bar layout and picks what to show on each side. On each side a drawable
 * attribute wins over text. The left control by default finishes the host Activity, so the view's
 * Context must be an Activity. Setters called later change visibility and listeners directly; some
 * of them replace the default listeners and some do not.
 */
package com.ixvalin.comlibrary.widght;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvalin.comlibrary.R;

public class CommonTileView extends AppBarLayout {

    TextView mTxtvLeft;
    TextView mTitle;
    TextView mTxtvRight;
    ImageView img_rightDrawable;
    ImageView img_rightDrawable2;
    ImageView img_leftDrawable;

    private String title = "";
    private String rightText = "",leftText = "";
    private boolean leftVisiable = false;
    private Drawable rightDrawable = null,rightDrawable2 = null,leftDrawable = null;


    public CommonTileView(Context context) {
        // Passing null attrs makes every attribute read return its default, leaving the title and
        // side texts null.
        this(context,null);

    }

    public CommonTileView(Context context, AttributeSet attrs) {
        // Only this two-argument constructor reads attributes; no defStyleAttr variant exists.
        super(context, attrs);

        TypedArray typedArray = null;

        try {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTileView);

            // Unset string attributes come back as null, which is why the checks below use
            // TextUtils.isEmpty.
            title = typedArray.getString(R.styleable.CommonTileView_title);
            rightText = typedArray.getString(R.styleable.CommonTileView_rightText);
            leftText = typedArray.getString(R.styleable.CommonTileView_leftText);
            leftVisiable = typedArray.getBoolean(R.styleable.CommonTileView_leftVisiable,false);
            rightDrawable = typedArray.getDrawable(R.styleable.CommonTileView_rightDrawable);
            rightDrawable2 = typedArray.getDrawable(R.styleable.CommonTileView_rightDrawable2);
            leftDrawable = typedArray.getDrawable(R.styleable.CommonTileView_leftDrawable);
        } finally {
            typedArray.recycle();
        }

        initView(context);
    }



    private void initView(final Context context) {

        // Attaching to this makes the bar's children this view's own children, so the lookups
        // search only this bar.
        View view = LayoutInflater.from(context).inflate(R.layout.comm_title_layout,this);

        mTxtvLeft = view.findViewById(R.id.txtv_left);
        mTitle = view.findViewById(R.id.title);
        mTxtvRight = view.findViewById(R.id.txtv_right);
        img_rightDrawable = view.findViewById(R.id.right_drawable);
        img_rightDrawable2 = view.findViewById(R.id.right_drawable2);
        img_leftDrawable = view.findViewById(R.id.left_drawable);


        // Default back behavior: tapping the left text finishes the host. The cast throws
        // ClassCastException if the context is not an Activity.
        mTxtvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).finish();
            }
        });

        mTitle.setText(title);

        // Precedence: if both rightDrawable and rightText are set, only the icon shows and the
        // text is GONE. If neither is set, both keep the visibility the layout gives them.
        if(null != rightDrawable){

            img_rightDrawable.setImageDrawable(rightDrawable);
            img_rightDrawable.setVisibility(VISIBLE);
            mTxtvRight.setVisibility(GONE);

        }else if(!TextUtils.isEmpty(rightText)){

            img_rightDrawable.setVisibility(GONE);

            mTxtvRight.setVisibility(VISIBLE);
            mTxtvRight.setText(rightText);
        }

        // The second right icon is independent of the first and is hidden unless its drawable
        // attribute is set.
        if(null != rightDrawable2){

            img_rightDrawable2.setImageDrawable(rightDrawable2);
            img_rightDrawable2.setVisibility(VISIBLE);

        }else{
            img_rightDrawable2.setVisibility(GONE);
        }

        // Same precedence on the left: an icon hides the left text and gets its own finish
        // listener, because the text's listener does not cover the icon.
        if(null != leftDrawable){
            img_leftDrawable.setImageDrawable(leftDrawable);
            img_leftDrawable.setVisibility(VISIBLE);
            mTxtvLeft.setVisibility(GONE);

            img_leftDrawable.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity)context).finish();
                }
            });
        }else if(!TextUtils.isEmpty(leftText)){

            img_leftDrawable.setVisibility(GONE);

            mTxtvLeft.setText(leftText);
            mTxtvLeft.setVisibility(VISIBLE);
        }

    }


    /**
     * 设置Title文字
     * @param title
     */
    public void setTitle(String title){

        mTitle.setText(title);

    }

    /**
     * 设置Title颜色
     * @param color
     */
    public void setTitleTextColor(int color){

        mTitle.setTextColor(color);

    }


    /**
     * 设置左箭头的点击监听事件,会替换掉默认的点击返回上一页
     * @param clickListener
     */
    public void setLeftClick(OnClickListener clickListener){

        // Replaces only the icon's listener; the left text keeps its default finish listener.
        img_leftDrawable.setOnClickListener(clickListener);

    }

    /**
     * 设置左文字显示
     * @param visiable
     */
    public void setLeftVisiable(int visiable){

        mTxtvLeft.setVisibility(visiable);

    }

    /**
     * 设置左边文字
     * @param text
     */
    public void setLeftText(String text){

        mTxtvLeft.setText(text);

    }

    /**
     * bGid不为0时显示左边图标并隐藏左边文字,否则隐藏左边图标
     */
    public void setLeftBackgroundResource(int bGid){

        // Nonzero ids, such as a drawable resource id, clear and hide the left text and show the
        // icon with a fresh finish listener. That listener replaces any listener set earlier by
        // setLeftClick. An id of 0 hides the icon and leaves the left text's visibility unchanged.
        if(bGid!=0){
            mTxtvLeft.setText("");
            mTxtvLeft.setVisibility(GONE);
            img_leftDrawable.setImageResource(bGid);
            img_leftDrawable.setVisibility(VISIBLE);
            img_leftDrawable.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity)getContext()).finish();
                }
            });

        }else{
            img_leftDrawable.setVisibility(GONE);
        }

    }



    /**
     * 设置右边文字和图标的点击监听事件,会替换掉默认的点击空
     * @param clickListener
     */
    public void setRightClick(OnClickListener clickListener){
        // The same listener goes on both the right text and the first right icon, so whichever is
        // visible responds.
        mTxtvRight.setOnClickListener(clickListener);
        img_rightDrawable.setOnClickListener(clickListener);
    }

    public void setRightClick2(OnClickListener clickListener){
        // Sets a listener only on the second right icon; the first icon and the text are
        // unaffected.
        if(null != img_rightDrawable2)
        img_rightDrawable2.setOnClickListener(clickListener);
    }


    /**
     * 设置右边文字显示
     * @param visiable
     */
    public void setRightVisiable(int visiable){

        mTxtvRight.setVisibility(visiable);

    }

    /**
     * 设置右边文字
     * @param text
     */
    public void setRightText(String text){

        mTxtvRight.setText(text);
        // Setting text always hides the right icon. Empty or null text also hides the text,
        // leaving the right side blank.
        img_rightDrawable.setVisibility(GONE);

        if(TextUtils.isEmpty(text)){

            mTxtvRight.setVisibility(GONE);

        }else {

            mTxtvRight.setVisibility(VISIBLE);

        }
    }

    public void setRightText(String text,boolean isBold){

        mTxtvRight.setText(text);
        if(isBold)
        mTxtvRight.setTypeface(mTxtvRight.getTypeface(), Typeface.BOLD);
        img_rightDrawable.setVisibility(GONE);

        if(TextUtils.isEmpty(text)){

            mTxtvRight.setVisibility(GONE);

        }else {

            mTxtvRight.setVisibility(VISIBLE);

        }

    }

    /**
     * 设置右边文字颜色
     * @param color
     */
    public void setRightTextColor(int color){

        mTxtvRight.setTextColor(color);

    }


    /**
     * 设置右边文字左侧图标
     */
    public void setRightTextDrawable(Drawable drawableLeft, Drawable drawableTop,Drawable drawableRight, Drawable drawableBottom){

        // Only drawableLeft is placed, to the left of the right text, with 4 pixels of padding.
        mTxtvRight.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        mTxtvRight.setCompoundDrawablePadding(4);

    }

    public String getRightText(){

        // Returns the displayed text, which is "" after setRightImageResource clears it.
        return mTxtvRight.getText().toString();

    }

    /**
     * 设置右边图标,会清空右边文字
     */
    public void setRightImageResource(int bGid) {

        // Clears the text but does not change its visibility, so a visible right text view stays
        // in place with empty content beside the icon.
        mTxtvRight.setText("");
        img_rightDrawable.setImageResource(bGid);
        img_rightDrawable.setVisibility(VISIBLE);

    }


}
