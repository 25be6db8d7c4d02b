/*
 * Binds one DynamicBean per list row: content text with an optional pin icon, avatar, name,
 * relative time, comment and like counts, like state, a nested three-column picture grid and click
 * handlers. Favour and cancel clicks pass the row's adapter position to CancelItem. Share clicks
 * collect the row's image URLs and pass them to OnShareClickListener. A click on the head layout
 * opens SpecialColumnNewDetailActivity for the item's zlId. Both listeners are read when a click
 * happens, so they can be set before or after rows are bound.
 */
package com.ixvalin.gubang.adapter.mine

import android.app.Activity
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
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
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.bean.mine.DynamicBean

/**
 * When enableCollection is true, every row shows the cancel icon and the pin icon whatever
 * openRecommend holds. The activity supplies colours, the context for the grid adapter and the
 * context for starting the detail screen.
 */
class DynamicNewAdapter(var enableCollection: Boolean, var activity: Activity) : BaseQuickAdapter<DynamicBean, BaseViewHolder>(R.layout.item_dynamic_new_layout) {

    private var searchText: String? = null

    private var cancelItemClickListener: CancelItem? = null
    private var mShareClickListener: OnShareClickListener? = null
    fun setCancelItemClickListener(cancelItemClickListener: CancelItem?) {
        this.cancelItemClickListener = cancelItemClickListener
    }

    fun setOnShareClickListener(shareClickListener: OnShareClickListener) {
        mShareClickListener = shareClickListener
    }

    override fun convert(helper: BaseViewHolder?, item: DynamicBean?) {
        val head = helper?.getView<RoundImageView>(R.id.rv_item_check_head)
        val name = helper?.getView<TextView>(R.id.tv_item_check_name)
        val content = helper?.getView<TextView>(R.id.tv_item_check_content)
        val comment = helper?.getView<TextView>(R.id.tv_detail_comment)
        val favour = helper?.getView<TextView>(R.id.tv_detail_favour)
        val cancel = helper?.getView<ImageView>(R.id.img_cancel)
        val recyclerView = helper?.getView<RecyclerView>(R.id.rv_grid_pic)
        val commentTitle = helper?.getView<RelativeLayout>(R.id.rl_comment_title)
        val headLayout = helper?.getView<RelativeLayout>(R.id.rl_head_layout)
        val share = helper?.getView<TextView>(R.id.tv_share_people)
        val time = helper?.getView<TextView>(R.id.tv_item_check_time)
        val v_line2 = helper?.getView<View>(R.id.v_line2)
        commentTitle?.visibility = View.GONE
        v_line2?.visibility = View.GONE
        // The two leading spaces give the icon a character to cover. The span spans [0,1), so the
        // first space becomes the icon and the second stays as a gap before the text.
        var spannableString = SpannableString("  ${item?.content}")
        if (enableCollection) {
            cancel?.visibility = View.VISIBLE
            //置顶
            val topSpan = CenterAlignImageSpan(mContext, R.mipmap.icon_dynamic_top, DynamicDrawableSpan.ALIGN_BASELINE)
            spannableString.setSpan(topSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            cancel?.visibility = View.GONE
            //置顶
            if (item?.openRecommend == 2) {
                val topSpan = CenterAlignImageSpan(mContext, R.mipmap.icon_dynamic_top, DynamicDrawableSpan.ALIGN_BASELINE)
                spannableString.setSpan(topSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                // Unpinned items are rebuilt without the leading spaces so their text is not
                // indented.
                spannableString = SpannableString("${item?.content}")
            }
        }
        content?.text = spannableString
        GlideUtils.loadPlaceImage(mContext, item?.zlAvatarUrl, head, ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple)
                , ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple))
        name?.text = item?.zlName
        time?.text = DateUtils.getDateLastNowString(item?.createTime, "yyyy-MM-dd HH:mm:ss")
        comment?.text = "${item?.commentSum}"
        favour?.text = "${item?.likeSum}"
        val like = item?.isLike
        var drawableLeft: Drawable?
        if (like != null && like == 1) {
            drawableLeft = mContext.resources.getDrawable(R.mipmap.icon_favor_clicked)
            favour?.setTextColor(ContextCompat.getColor(activity, R.color.login_btn_color))
        } else {
            drawableLeft = mContext.resources.getDrawable(R.mipmap.icon_favor_unclick)
            favour?.setTextColor(ContextCompat.getColor(activity, R.color.main_first_num_text_color))
        }
        favour?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
        // adapterPosition is read at click time, not bind time, so it follows later inserts and
        // removals. It is RecyclerView.NO_POSITION (-1) while the row is being removed.
        favour?.setOnClickListener { cancelItemClickListener?.favourClick(helper!!.adapterPosition) }
        cancel?.setOnClickListener { cancelItemClickListener?.cancelClick(helper!!.adapterPosition) }

        if (!ListUtils.isEmpty(item?.trendsImgList)) {
            recyclerView?.visibility = View.VISIBLE

            // A recycled row keeps its PicGridAdapter, so the grid adapter is created only the
            // first time the row is bound.
            val mAdapter = if (recyclerView?.adapter == null) PicGridAdapter(activity) else recyclerView.adapter as PicGridAdapter?

            val picList = ArrayList<String>()
            // Each image bean gets the parent's zlSubscribeType and openRecommend, and this
            // changes the item's own list. Every imgSrc must be non-null, or the !! throws.
            item?.trendsImgList?.forEach {
                picList.add(it.imgSrc!!)
                it.zlSubscribeType = item.zlSubscribeType
                it.openRecommend = item.openRecommend
            }
            mAdapter?.setDataList(picList)
            // A new three-column layout manager is set on every bind.
            val manager = GridLayoutManager(mContext, 3)
            recyclerView?.layoutManager = manager
            recyclerView?.adapter = mAdapter
            mAdapter?.setNewData(item?.trendsImgList)
        } else {
            recyclerView?.visibility = View.GONE
        }

        // The URL list is rebuilt from the item when clicked; an item with no images sends an
        // empty list.
        share?.setOnClickListener {
            val picList = ArrayList<String>()
            if (!ListUtils.isEmpty(item?.trendsImgList)) {
                item?.trendsImgList?.forEach { picList.add(it.imgSrc!!) }
            }
            mShareClickListener?.onShareClick(helper!!.adapterPosition, picList)
        }

        headLayout?.setOnClickListener {
            // zlId must be non-null here; the !! throws when it is null.
            SpecialColumnNewDetailActivity.start(activity, item?.zlId!!)
        }
    }

    fun setSearchText(searchText: String) {
        this.searchText = searchText
    }

    /**
     * Colours the first case-insensitive match of the trimmed search text. Trimming removes
     * characters <= ' '. Example: vocabulary "Stock News" and searchText " news " give "news",
     * length 4, index 6, so the span covers 6..10. vocabulary must be non-null.
     */
    private fun dealTvColor(vocabulary: String?, searchText: String): SpannableStringBuilder {
        val vocabularyStyle = SpannableStringBuilder(vocabulary)
        val redSize = searchText.trim { it <= ' ' }.length
        val redSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.login_btn_color))
        val index = vocabulary!!.toUpperCase().indexOf(searchText.trim { it <= ' ' }.toUpperCase())
        if (index != -1)
            vocabularyStyle.setSpan(redSpan, index, index + redSize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return vocabularyStyle
    }

    /**
     * Both callbacks receive the adapter position of the row that was clicked.
     */
    interface CancelItem {
        fun cancelClick(position: Int)
        fun favourClick(position: Int)
    }

    interface OnShareClickListener {
        /**
         * picList holds the image URLs in trendsImgList order and can be empty.
         */
        fun onShareClick(position: Int, picList: ArrayList<String>)
    }

}
