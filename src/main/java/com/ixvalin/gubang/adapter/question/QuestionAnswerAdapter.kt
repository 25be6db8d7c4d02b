/*
 * Binds QuestionAnswerBean rows into answer cards and reports likes and avatar taps to an optional
 * listener. Each bind fills in the stock badge through CodeStateHelper, the avatar through
 * GlideUtils, the author name, the relative time and the content. It then sets the like count, its
 * icon and its color from isLike. When the answer has image records, a three-column grid driven by
 * PicGridAdapter shows them. The Activity passed to the constructor is used for color lookups, for
 * building PicGridAdapter and for the order navigation, while mContext serves the rest.
 */
package com.ixvalin.gubang.adapter.question

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.adapter.mine.PicGridAdapter
import com.ixvalin.gubang.bean.question.QuestionAnswerBean
import com.ixvalin.gubang.helper.CodeStateHelper
import com.ixvalin.gubang.helper.OrderGotoHelper
import com.ixvalin.gubang.utils.SpUtils

/**
 * activity is held for the adapter's lifetime.
 */
class QuestionAnswerAdapter(var activity: Activity) : BaseQuickAdapter<QuestionAnswerBean, BaseViewHolder>(R.layout.item_question_detail_answer) {


    /**
     * Optional; until it is set, like and avatar taps do nothing.
     */
    private var mFavourClickListener: MyFavourClickListener? = null

    fun setMyFavourClickListener(favourClickListener: MyFavourClickListener?) {
        this.mFavourClickListener = favourClickListener
    }

    override fun convert(helper: BaseViewHolder?, item: QuestionAnswerBean?) {
        val headView = helper?.getView<RoundImageView>(R.id.iv_head)
        val tvName = helper?.getView<TextView>(R.id.tv_name)
        val tvSecond = helper?.getView<TextView>(R.id.tv_second_num)
        val tvDetailFavour = helper?.getView<TextView>(R.id.tv_detail_favour)
        val tvDetail = helper?.getView<TextView>(R.id.tv_detail)
        val tvNeworder = helper?.getView<TextView>(R.id.tv_new_order)
        val viewBg = helper?.getView<RelativeLayout>(R.id.rl_pic_layout)
        val picRecycleView = helper?.getView<RecyclerView>(R.id.rv_pic)
        val codeLayout = helper?.getView<RelativeLayout>(R.id.codeLayout)
        val codeName = helper?.getView<TextView>(R.id.codeName)
        val codeText = helper?.getView<TextView>(R.id.codeText)
        val codeValue = item?.stockName
        val increPer = item?.increPer
        // A null stockCode is passed as an empty string; the other values go to CodeStateHelper as
        // they are.
        CodeStateHelper.setCodeState(codeLayout, codeName, codeText, codeValue, increPer, item?.stockCode ?: "", mContext)
        // The same head icon is passed for both drawable arguments.
        GlideUtils.loadPlaceImage(mContext, item?.zlAvatarUrl, headView,
            ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple),
            ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple)
        )
        tvName?.text = item?.zlName
        tvSecond?.text = DateUtils.getDateLastNowString(item?.createTime, "yyyy-MM-dd HH:mm:ss")
        tvDetail?.text = item?.content
        val subscribeStyle = item?.zlSubscribeType
        val subscribeMonth = item?.zlSubscribeType
        if (subscribeStyle == 1 || subscribeMonth == 3) {
            tvNeworder?.visibility = View.GONE
            // Login is checked when the click happens. An empty session id from SpUtils opens the
            // sign-in screen with an empty Bundle; otherwise the order flow receives zlType (0
            // when null) and zlId.
            tvNeworder?.setOnClickListener {
                if (TextUtils.isEmpty(SpUtils.getSessionId())) {
                    SignInActivity.start(mContext, Bundle())
                } else {
                    OrderGotoHelper.goToOrder(activity, item?.zlType ?: 0, item?.zlId!!)
                }
            }
        } else {
            tvNeworder?.visibility = View.GONE
        }
        val drawableFavour: Drawable
        // Only isLike == 1 counts as liked; any other value, including null, takes the unliked
        // icon and color.
        if (item?.isLike == 1) {
            drawableFavour = mContext.resources.getDrawable(R.mipmap.icon_favor_clicked)
            tvDetailFavour?.setTextColor(ContextCompat.getColor(activity, R.color.login_btn_color))
        } else {
            drawableFavour = mContext.resources.getDrawable(R.mipmap.icon_favor_unclick)
            tvDetailFavour?.setTextColor(ContextCompat.getColor(activity, R.color.main_first_num_text_color))
        }
        // If item or likeSum is null, Kotlin's nullable toString shows the text "null".
        tvDetailFavour?.text = item?.likeSum.toString()
        // The icon sits at the start of the text at its own intrinsic size.
        tvDetailFavour?.setCompoundDrawablesWithIntrinsicBounds(drawableFavour, null, null, null)
        tvDetailFavour?.setOnClickListener { mFavourClickListener?.onFavourClick(helper?.adapterPosition!!) }

        //  照片  ///
        val records = item?.zlAnswersImgPage?.records
        if (!ListUtils.isEmpty(records)) {
            picRecycleView?.visibility = View.VISIBLE
            picRecycleView?.visibility = View.VISIBLE
            // A recycled row may already hold a PicGridAdapter; it is reused, and a new one is
            // built only when the grid has none.
            var adapter = picRecycleView?.adapter as PicGridAdapter?
            if (adapter == null) {
                adapter = PicGridAdapter(activity)
            }
            val zlAnswersImgPage = item?.zlAnswersImgPage
            val mPicOriginaList = ArrayList<String>()
            // The image source strings go in through setDataList, separately from the records list
            // passed to setNewData below.
            zlAnswersImgPage?.records?.forEach { mPicOriginaList.add(it.imgSrc!!) }
            adapter.setDataList(mPicOriginaList)
            // A new three-column GridLayoutManager is attached on every bind, replacing whatever
            // the recycled view held.
            picRecycleView?.layoutManager = GridLayoutManager(mContext, 3)
            picRecycleView?.adapter = adapter
            adapter.setNewData(item?.zlAnswersImgPage?.records)
        } else {
            // The grid is hidden when there are no records so a recycled row does not keep showing
            // the images of the answer it showed before.
            picRecycleView?.visibility = View.GONE
            picRecycleView?.visibility = View.GONE
        }
        headView?.setOnClickListener {
            mFavourClickListener?.onHeadClick(helper?.adapterPosition!!)
        }
    }


    /**
     * Both callbacks receive the adapter position read at click time.
     */
    interface MyFavourClickListener {
        fun onFavourClick(position: Int)

        fun onHeadClick(position: Int)
    }
}
