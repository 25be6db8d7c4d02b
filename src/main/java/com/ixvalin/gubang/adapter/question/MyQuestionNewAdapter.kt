/*
 * Binds MainNewBean feed entries into item_trend_new_layout in two passes per row. setReadHead
 * fills the author header, stock state, time and counters, then setQuestionItem fills the body,
 * the icon-decorated title and an optional three-column picture grid. Title icons depend on
 * isSpeDetail and showVip, which are set from outside, so they belong before binding or need a
 * rebind. Header and content taps go through MyItemClickListener with the holder's current adapter
 * position.
 */
package com.ixvalin.gubang.adapter.question

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CenterAlignImageSpan
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.mine.PicGridAdapter
import com.ixvalin.gubang.bean.home.MainNewBean
import com.ixvalin.gubang.bean.mine.PicDetailBean
import com.ixvalin.gubang.helper.CodeStateHelper

class MyQuestionNewAdapter : BaseQuickAdapter<MainNewBean, BaseViewHolder?>(R.layout.item_trend_new_layout) {
    /**
     * Public and also settable through setMyItemClickListener; while null, header and content taps
     * do nothing.
     */
    var mItemClickListener: MyItemClickListener? = null
    /**
     * When true, the title reads stick instead of openStick to decide on the pinned icon; false by
     * default.
     */
    private var isSpeDetail: Boolean = false
    /**
     * When false, every title is plain text with no icons; true by default.
     */
    private var showVip = true

    interface MyItemClickListener {
        fun setZlHeandClick(position: Int)

        fun itemDeleteClick(position: Int)

        fun itemContentClick(position: Int)
    }

    fun setMyItemClickListener(myItemClickListener: MyItemClickListener) {
        mItemClickListener = myItemClickListener
    }

    /**
     * Only stores the flag; rows already on screen keep their old title until they are rebound.
     */
    fun setIsDetail(isSpeDetail: Boolean) {
        this.isSpeDetail = isSpeDetail
    }

    fun setshowVip(mshowVip: Boolean) {
        showVip = mshowVip
    }

    override fun convert(helper: BaseViewHolder?, item: MainNewBean?) {
        setReadHead(helper, item)
        setQuestionItem(helper, item)
    }

    private fun setQuestionItem(helper: BaseViewHolder?, item: MainNewBean?) {
        val contentLayout = helper?.getView<RelativeLayout>(com.ixvalin.comlibrary.R.id.rl_content)
        val tvTitle = helper?.getView<TextView>(R.id.tv_title)

        val tvQuestionDetail = helper?.getView<TextView>(R.id.tv_content)
        val rvGridPic = helper?.getView<RecyclerView>(R.id.rv_grid_pic)

        val rlShouldOrderLayout = helper?.getView<RelativeLayout>(R.id.rl_should_order)
        val tvShouldOrder = helper?.getView<TextView>(R.id.tv_should_order)

        tvQuestionDetail?.text = item?.content

        /*文本处理*/
        tvQuestionDetail?.maxLines = 3
        // This span is created for every row but used only when isOpen is 0, showVip is true and
        // the stick value is not 0.
        val topSpan = CenterAlignImageSpan(mContext, R.mipmap.icon_dynamic_top, DynamicDrawableSpan.ALIGN_BASELINE)

        setVipAndTotVisible(item, topSpan, tvTitle)

        // A non-empty imgList shows the grid; otherwise it is hidden, so a recycled holder does
        // not show the previous row's pictures.
        if (!ListUtils.isEmpty(item?.imgList)) {
            rvGridPic?.visibility = View.VISIBLE
            // A recycled holder reuses its attached PicGridAdapter; a new one is made only for a
            // grid with no adapter.
            val mAdapter = if (rvGridPic?.adapter == null) {
                PicGridAdapter(mContext as Activity)
            } else {
                rvGridPic.adapter as PicGridAdapter?
            }

            // Each URL becomes one PicDetailBean in the same order, so three URLs give three
            // beans.
            val picList: MutableList<PicDetailBean> = ArrayList()
            item?.imgList?.forEach {
                val picBean = PicDetailBean()
                picBean.imgSrc = it
                picList.add(picBean)
            }

            // The grid adapter gets both the raw URL list here and the wrapped beans through
            // setNewData below.
            mAdapter?.setDataList(item?.imgList!!)

            rvGridPic?.run {
                layoutManager = GridLayoutManager(mContext, 3)
                adapter = mAdapter
            }


            mAdapter?.setNewData(picList)
        } else {
            rvGridPic?.visibility = View.GONE
        }


        // adapterPosition is read when the tap happens, not at bind time, so it follows later
        // inserts and removals.
        contentLayout?.setOnClickListener { mItemClickListener?.itemContentClick(helper!!.adapterPosition) }
    }

    private fun setVipAndTotVisible(item: MainNewBean?, topSpan: CenterAlignImageSpan, tvTitle: TextView?) {
        // Example: with isSpeDetail false, openStick drives pinning even when stick is 1.
        val mStick = if (isSpeDetail) item?.stick else item?.openStick

        // Trace for isOpen 0 with showVip: a stick value other than 0 gives four leading spaces,
        // with the pinned icon over char 0 and the vip logo over char 2; a stick of 0 gives two
        // spaces with the logo over char 0. Any other isOpen value, including a null item, draws
        // only the discover-top icon over char 1, and only when the stick value is exactly 1.
        when (item?.isOpen) {
            0 -> {
                if (showVip) {
                    // A null stick value is not 0, so it takes the pinned branch here, while the
                    // branch for other isOpen values needs exactly 1.
                    if (mStick != 0) {
                        var mSpannableTitle: SpannableString? = null


                        mSpannableTitle = SpannableString("    " + item?.title)
                        mSpannableTitle.setSpan(topSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)


                        val span1 = CenterAlignImageSpan(mContext, R.mipmap.icon_vip_logo, DynamicDrawableSpan.ALIGN_BASELINE)
                        mSpannableTitle.setSpan(span1, 2, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                        tvTitle?.text = mSpannableTitle
                    } else {
                        var mSpannableTitle1: SpannableString? = null


                        mSpannableTitle1 = SpannableString("  " + item?.title)

                        val span2 = CenterAlignImageSpan(mContext, R.mipmap.icon_vip_logo, DynamicDrawableSpan.ALIGN_BASELINE)
                        mSpannableTitle1.setSpan(span2, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                        tvTitle?.text = mSpannableTitle1
                    }
                } else {
                    tvTitle?.text = item?.title
                }


            }
            else -> if (mStick == 1 && showVip) {
                var mSpannableTitle2: SpannableString? = null


                mSpannableTitle2 = SpannableString("  " + item?.title)

                val span3 = CenterAlignImageSpan(mContext, R.mipmap.icon_discover_top, DynamicDrawableSpan.ALIGN_BASELINE)
                mSpannableTitle2.setSpan(span3, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                tvTitle?.text = mSpannableTitle2
            } else {
                tvTitle?.text = item?.title
            }
        }
    }

    private fun setReadHead(helper: BaseViewHolder?, item: MainNewBean?) {
        val headLayout = helper?.getView<RelativeLayout>(R.id.rl_head_layout)
        val imgHead = helper?.getView<ImageView>(R.id.img_head)

        val tvName = helper?.getView<TextView>(R.id.tv_name)
        val tvUpdateTime = helper?.getView<TextView>(R.id.tv_update_time)

        val tvReadNum = helper?.getView<TextView>(R.id.tv_read_num)
        val tvCommentNum = helper?.getView<TextView>(R.id.tv_comment_num)

        val codeStateLayout = helper?.getView<RelativeLayout>(R.id.rl_layout)
        val tvCodeName = helper?.getView<TextView>(R.id.tv_code_name)
        val tvCodeState = helper?.getView<TextView>(R.id.tv_code_state)

        // A null stockCode is sent as an empty string; the other stock fields are passed as they
        // are.
        CodeStateHelper.setCodeState(codeStateLayout, tvCodeName, tvCodeState, item?.stockName,
                item?.increPer, item?.stockCode ?: "", mContext)

        // The same default head drawable is used as both the placeholder and the error image.
        GlideUtils.loadPlaceImage(mContext, item?.zlAvatarUrl, imgHead, ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple), ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple))

        tvName?.run { text = item?.zlName }

        tvUpdateTime?.run {
            text = DateUtils.getDateLastNowString(item?.createTime, "yyyy-MM-dd HH:mm:ss")
        }

        tvReadNum?.run {
            // String concatenation turns a null count into the text "null".
            text = "阅读 " + item?.readingSum
        }

        tvCommentNum?.run {
            text = "评论 " + item?.commentSum
        }

        // Like the content tap, this uses the holder's position at tap time.
        headLayout?.setOnClickListener { mItemClickListener?.setZlHeandClick(helper!!.adapterPosition) }
    }
}
