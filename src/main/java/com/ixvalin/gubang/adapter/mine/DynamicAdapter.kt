/*
 * Binds each DynamicBean into a feed row: author avatar and name, post text with an optional
 * leading icon, time, comment and like counts, a nested three-column picture grid, and cancel,
 * like, share and header actions. The constructor flag and the setters configure the adapter, and
 * convert reads them each time a row binds, so later changes appear only on rebinding. The cancel,
 * like and share taps pass the holder's adapter position to the CancelItem or share listener
 * rather than changing data here; only the header tap navigates directly.
 */
package com.ixvalin.gubang.adapter.mine

import android.app.Activity
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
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
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.bean.mine.DynamicBean

/**
 * enableCollection selects collection mode (cancel icon shown, counts and share hidden, leading
 * icon always drawn); activity supplies colors, the picture grid adapter and the context for
 * opening the column detail screen.
 */
class DynamicAdapter(
        var enableCollection: Boolean,
        var activity: Activity
) : BaseQuickAdapter<DynamicBean, BaseViewHolder>(R.layout.item_dynamic_layout) {

    private var cancelItemClickListener: CancelItem? = null
    //分享监听
    private var mShareClickListener: DynamicNewAdapter.OnShareClickListener? = null
    /**
     * When false, convert hides the header layout.
     */
    private var isShowHead = true

    /**
     * Both callbacks receive the row's adapter position as read at click time; the caller decides
     * what to do with the item.
     */
    interface CancelItem {
        fun cancelClick(position: Int)

        fun favourClick(position: Int)
    }

    fun setCancelItemClickListener(cancelItemClickListener: CancelItem?) {
        this.cancelItemClickListener = cancelItemClickListener
    }

    fun setOnShareClickListener(shareClickListener: DynamicNewAdapter.OnShareClickListener) {
        mShareClickListener = shareClickListener
    }

    fun isShowHead(isShowHead: Boolean) {
        this.isShowHead = isShowHead
    }


    /**
     * helper and item are nullable, so every view lookup and field read is null-safe and missing
     * views are simply skipped.
     */
    override fun convert(helper: BaseViewHolder?, item: DynamicBean?) {
        val head = helper?.getView<RoundImageView>(R.id.iv_head_img)
        val headLayout = helper?.getView<RelativeLayout>(R.id.rl_head_layout)
        val name = helper?.getView<TextView>(R.id.tv_name)
        val time = helper?.getView<TextView>(R.id.tv_time)
        val content = helper?.getView<TextView>(R.id.tv_simple_content)
        val comment = helper?.getView<TextView>(R.id.tv_detail_comment)
        val favour = helper?.getView<TextView>(R.id.tv_detail_favour)
        val cancel = helper?.getView<ImageView>(R.id.img_cancel)
        val recyclerView = helper?.getView<RecyclerView>(R.id.rv_grid_pic)
        val commentTitle = helper?.getView<RelativeLayout>(R.id.rl_comment_title)
        val line2 = helper?.getView<View>(R.id.v_line2)
        val share = helper?.getView<TextView>(R.id.tv_share)
        // The comment title and second divider are hidden on every row.
        line2?.visibility = View.GONE
        commentTitle?.visibility = View.GONE

        if (!isShowHead && headLayout != null) {
            headLayout.visibility = View.GONE
        }

        GlideUtils.loadPlaceImage(
                mContext,
                item?.zlAvatarUrl,
                head,
                ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple),
                ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple)
        )
        name?.text = item?.zlName
        // Two leading spaces reserve room for an image span over index 0 to 1; for content "Hi"
        // the text becomes "  Hi" and the first space is drawn as the icon.
        var spannableString=SpannableString("  "+item?.content)
        if(enableCollection){
            cancel?.visibility = View.VISIBLE
           comment?.visibility = View.GONE
            favour?.visibility = View.GONE
            share?.visibility = View.GONE
            var imag = CenterAlignImageSpan(mContext, R.mipmap.icon_dynamic_top, DynamicDrawableSpan.ALIGN_BASELINE)
            spannableString.setSpan(imag, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }else{
            cancel?.visibility = View.GONE
            // Outside collection mode only recommend == 1 gets the icon.
            if(item?.recommend ==1){
                var imag = CenterAlignImageSpan(mContext, R.mipmap.icon_dynamic_top, DynamicDrawableSpan.ALIGN_BASELINE)
                spannableString.setSpan(imag, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }else{
                // Without the icon, the text is rebuilt without the padding spaces.
                spannableString= SpannableString(item?.content.toString())
            }
        }

        content?.text=spannableString
       
        time?.text = DateUtils.getDateLastNowString(item?.createTime, "yyyy-MM-dd HH:mm:ss")
        comment?.text = item?.commentSum.toString()
        favour?.text = item?.likeSum.toString()
        val drawableLeft: Drawable
        // isLike == 1 picks the clicked icon and highlight color; any other value uses the
        // unclicked style.
        if (item?.isLike == 1) {
            drawableLeft = mContext.resources.getDrawable(R.mipmap.icon_favor_clicked)
            favour?.setTextColor(ContextCompat.getColor(activity, R.color.login_btn_color))
        } else {
            drawableLeft = mContext.resources.getDrawable(R.mipmap.icon_favor_unclick)
            favour?.setTextColor(ContextCompat.getColor(activity, R.color.main_first_num_text_color))
        }
        favour?.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null)
        // Listeners are reassigned on every bind, so a recycled view reports the position of the
        // item it currently shows.
        favour?.setOnClickListener {
            cancelItemClickListener?.favourClick(helper!!.adapterPosition)
        }
        cancel?.setOnClickListener {
            cancelItemClickListener?.cancelClick(helper!!.adapterPosition)
        }
        if (!ListUtils.isEmpty(item?.trendsImgList)) {
            recyclerView?.visibility = View.VISIBLE
            // A recycled row reuses the grid's existing PicGridAdapter; a new one is created only
            // when the grid has none.
            var mAdapter = if (recyclerView?.adapter == null) PicGridAdapter(activity) else recyclerView?.adapter as PicGridAdapter
            var picList = ArrayList<String>()
            // imgSrc is asserted non-null, so an image without a path throws here.
            item?.trendsImgList?.forEach { picDetailBean ->
                picList.add(picDetailBean.imgSrc!!)
            }
            mAdapter?.setDataList(picList)
            recyclerView?.layoutManager = GridLayoutManager(mContext, 3)
            recyclerView?.adapter = mAdapter
            //把专栏的订阅信息同步到每张图片
            item?.trendsImgList?.forEach {
                it.zlSubscribeType=item.zlSubscribeType
                it.openRecommend=item.openRecommend
            }
            mAdapter?.setNewData(item?.trendsImgList)
        } else {
            recyclerView?.visibility = View.GONE
        }
        //分享
        share?.setOnClickListener {
            // The URL list is rebuilt at click time from the bound item, empty when it has no
            // images.
            var picList = ArrayList<String>()
            if (!ListUtils.isEmpty(item?.trendsImgList)) {
                item?.trendsImgList?.forEach { picDetailBean ->
                    picList.add(picDetailBean.imgSrc!!)
                }

            }
            // Falls back to position 0 if the holder is null.
            mShareClickListener?.onShareClick(helper?.adapterPosition ?: 0,picList)

        }
        headLayout?.setOnClickListener {
            // zlId is asserted non-null, so a post without a column id throws on header tap.
            SpecialColumnNewDetailActivity.start(activity, item?.zlId!!)
        }

    }
}
