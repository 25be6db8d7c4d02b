/*
 * Binds zlArticle records into list rows built on BaseQuickAdapter, inflated from
 * item_main_recently_layout. convert fills each row with several parts: an optional stock quote
 * strip, a title decorated with icon spans by the isOpen, stick and openStick flags, highlighted
 * search matches, cover and avatar images, and counters. Taps on the content, the delete view and
 * the head area go to a MyItemClickListener along with the row's adapter position. setSearchText,
 * isShowHead and enableSwipe change state that convert reads, so they affect only rows bound after
 * the change.
 */
package com.ixvalin.gubang.adapter

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.widght.CenterAlignImageSpan
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.question.CodeDetailActivity
import com.ixvalin.gubang.bean.home.zlArticle
import com.daimajia.swipe.SwipeLayout

/**
 * enableSwipe is read on every bind, so each row's SwipeLayout follows its current value.
 */
class MainNewRecentlyAdapter(var enableSwipe: Boolean) : BaseQuickAdapter<zlArticle, BaseViewHolder>(R.layout.item_main_recently_layout) {
    /**
     * Stays null until setSearchText is called; while it is null or empty, no text is highlighted.
     */
    private var searchText: String? = null
    private var isShowHead = true

    var mItemClickListener: MyItemClickListener? = null
    fun setMyItemClickListener(myItemClickListener: MyItemClickListener) {
        this.mItemClickListener = myItemClickListener
    }

    /**
     * Each callback receives the position read when the tap happens, not when the row was bound.
     */
    interface MyItemClickListener {
        fun itemContentClick(position: Int)
        fun itemDeleteClick(position: Int)
        fun setZlHeandClick(position: Int)
    }

    fun setSearchText(searchText: String) {
        this.searchText = searchText
    }

    fun isShowHead(show: Boolean) {
        isShowHead = show
    }

    override fun convert(helper: BaseViewHolder?, item: zlArticle?) {
        val swipeLayout = helper?.getView<SwipeLayout>(R.id.swipeLayout)
        val itemContent = helper?.getView<LinearLayout>(R.id.item_content)
        val delView = helper?.getView<RelativeLayout>(R.id.delView)
        val rl_head_layout = helper?.getView<RelativeLayout>(R.id.rl_head_layout)

        val img_vip = helper?.getView<ImageView>(R.id.img_vip)
        val img_detail = helper?.getView<ImageView>(R.id.img_detail)
        val img_head = helper?.getView<ImageView>(R.id.img_head)
        val tv_title = helper?.getView<TextView>(R.id.tv_title)
        val tv_content = helper?.getView<TextView>(R.id.tv_content)
        val tv_name = helper?.getView<TextView>(R.id.tv_name)
        val tv_update_time = helper?.getView<TextView>(R.id.tv_update_time)
        val tv_read_num = helper?.getView<TextView>(R.id.tv_read_num)
        val tv_comment_num = helper?.getView<TextView>(R.id.tv_comment_num)
        val tv_detail_type = helper?.getView<TextView>(R.id.tv_detail_type)

        val item_code = helper?.getView<RelativeLayout>(R.id.item_code)
        val item_name = helper?.getView<TextView>(R.id.item_name)
        val item_val = helper?.getView<TextView>(R.id.item_val)

        // 单股名称不为空,显示
        if (!TextUtils.isEmpty(item?.stockName) && !TextUtils.isEmpty(item?.stockCode)) {
            item_code?.visibility = View.VISIBLE
            item_name?.text = item?.stockName
            item_val?.text = item?.increPer + "%"

            // 如果是负数显示绿色
            if (item?.increPer?.contains("-") == true) {
                item_val?.setTextColor(ContextCompat.getColor(mContext, R.color.c_04BB52))
            } else { // 正数显示红色
                item_val?.setTextColor(ContextCompat.getColor(mContext, R.color.c_E30117))
            }

            item_code?.setOnClickListener {
                // The branch already checked that stockCode is non-empty, so the non-null
                // assertion holds for this item.
                CodeDetailActivity.start(mContext, item?.stockCode!!)
            }
        } else {
            item_code?.visibility = View.GONE
        }

        // This is set on every bind because recycled rows keep whatever state the previous item
        // left.
        swipeLayout?.setSwipeEnabled(enableSwipe)
        delView?.setOnClickListener {
            if (mItemClickListener != null) {
                // adapterPosition is read at tap time, so it follows rows that moved after
                // binding. Taps are ignored while no listener is set.
                mItemClickListener!!.itemDeleteClick(helper!!.adapterPosition)
            }
        }

        itemContent?.setOnClickListener {
            if (mItemClickListener != null) {
                mItemClickListener!!.itemContentClick(helper!!.adapterPosition)
            }
        }

        // This only ever hides the head. When isShowHead is true, the layout's visibility is left
        // as it was.
        if (!isShowHead) {
            rl_head_layout?.visibility = View.GONE
        }

        // Normalises to 1 if either stick or openStick equals 1, and to 0 otherwise, including
        // null. For example, stick 0 with openStick 1 gives 1.
        var stick = item?.stick
        if (stick == 1 || item?.openStick == 1) {
            stick = 1
        } else {
            stick = 0
        }

        // Any isOpen other than 0, null included, shows the bare title. Only isOpen 0 adds icon
        // spans.
        if (item?.isOpen != 0) {
            tv_title?.text = item?.title
        } else {
            if (stick == 0) {
                // The two-space prefix lets the vip icon span cover index 0, while index 1 stays a
                // space between the icon and the title.
                val ss = SpannableString("  " + item?.title)
                val span = CenterAlignImageSpan(mContext, R.mipmap.icon_vip_logo, DynamicDrawableSpan.ALIGN_BASELINE)
                ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                if (!TextUtils.isEmpty(searchText)) {

                    val searchTextLength = searchText!!.trim { it <= ' ' }.length
                    val colorSpan1 = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.login_btn_color))
                    val titleIndex = item?.title?.toUpperCase()?.indexOf(searchText!!.trim { it <= ' ' }.toUpperCase()) ?: -1
                    //设置颜色
                    if (titleIndex != -1) {
                        ss.setSpan(colorSpan1, titleIndex, titleIndex + searchTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                tv_title?.text = ss
            } else {
                // The four-space prefix puts the top icon on index 0 and the vip icon on index 2.
                // Indices 1 and 3 stay as gaps, so in "    News" the title starts at index 4.
                val ss = SpannableString("    " + item?.title)
                val topSpan = CenterAlignImageSpan(mContext, R.mipmap.icon_discover_top, DynamicDrawableSpan.ALIGN_BASELINE)
                ss.setSpan(topSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                val span = CenterAlignImageSpan(mContext, R.mipmap.icon_vip_logo, DynamicDrawableSpan.ALIGN_BASELINE)
                ss.setSpan(span, 2, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                if (!TextUtils.isEmpty(searchText)) {
                    val searchTextLength = searchText!!.trim { it <= ' ' }.length
                    val colorSpan1 = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.login_btn_color))
                    val titleIndex = item?.title?.toUpperCase()?.indexOf(searchText!!.trim { it <= ' ' }.toUpperCase()) ?: -1
                    //设置颜色
                    if (titleIndex != -1) {
                        ss.setSpan(colorSpan1, titleIndex, titleIndex + searchTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                tv_title?.text = ss
            }
        }

        tv_content?.text = item?.summary

        // With a search text set, the title and summary are rebuilt from their raw text by
        // dealTvColor. This replaces whatever was set on them above, including the icon spans.
        if (!TextUtils.isEmpty(searchText)) {
            if (!TextUtils.isEmpty(item?.title) && tv_title != null) {
                tv_title.text = dealTvColor(item?.title!!, searchText!!)
            }

            if (!TextUtils.isEmpty(item?.summary) && tv_content != null) {
                tv_content.text = dealTvColor(item?.summary!!, searchText!!)
            }
        }

        // A null or empty cover hides the image, so recycled rows do not show a stale picture.
        if (TextUtils.isEmpty(item?.cover)) {
            img_detail?.visibility = View.GONE
        } else {
            img_detail?.visibility = View.VISIBLE
            // icon_list_simple is passed for both drawable arguments of loadPlaceImage. The avatar
            // below does the same with icon_head_simple.
            GlideUtils.loadPlaceImage(mContext, item?.cover, img_detail,
                    ContextCompat.getDrawable(mContext, R.mipmap.icon_list_simple), ContextCompat.getDrawable(mContext, R.mipmap.icon_list_simple))
        }

        GlideUtils.loadPlaceImage(mContext, item?.zlAvatarUrl, img_head,
                ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple), ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple))

        tv_name?.text = item?.zlName
        tv_update_time?.text = DateUtils.getDateLastNowString(item?.createTime, "yyyy-MM-dd HH:mm:ss")
        tv_read_num?.text = "阅读 ${item?.readingSum}"
        tv_comment_num?.text = "评论 ${item?.commentSum}"
        tv_detail_type?.text = item?.classifyName

        // Forwards a tap on the head area as setZlHeandClick with the position read at tap time.
        rl_head_layout?.setOnClickListener {
            if (mItemClickListener != null) {
                mItemClickListener?.setZlHeandClick(helper!!.adapterPosition)
            }
        }
    }

    /**
     * Colours the first case-insensitive match of the trimmed searchText with login_btn_color.
     * Both strings are upper-cased before indexOf, and the span length comes from the trimmed
     * search text. For example, "Market news" with " news " finds "NEWS" at 7 and spans 7 to 11.
     */
    private fun dealTvColor(vocabulary: String, searchText: String): SpannableStringBuilder {
        val ss = SpannableStringBuilder(vocabulary)
        val searchTextLength = searchText.trim { it <= ' ' }.length
        val colorSpan1 = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.login_btn_color))
        val titleIndex = vocabulary.toUpperCase().indexOf(searchText.trim { it <= ' ' }.toUpperCase())
        //设置颜色
        if (titleIndex != -1) {
            ss.setSpan(colorSpan1, titleIndex, titleIndex + searchTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ss
    }
}
