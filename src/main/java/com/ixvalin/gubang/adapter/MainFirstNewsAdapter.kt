/*
 * Binds a list of MainNewBean into one of three row layouts: article, short trend post or
 * question. convert picks the body binder by view type, then always calls setReadHead to fill the
 * shared author header, stock badge, time and counters. Titles are built in setVipAndTotVisible,
 * which puts icon spans over leading blank characters and colours the first case-insensitive match
 * of searchText. Bodies get the same colouring from dealTvColor. State set through setIsDetail,
 * setshowVip and setSearchText is only read during binding, so changes apply to rows bound
 * afterwards. Clicks go to the optional MyItemClickListener with the holder's adapter position.
 */
package com.ixvalin.gubang.adapter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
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
import com.ixvalin.gubang.utils.ToastUtils
import com.daimajia.swipe.SwipeLayout

/**
 * enableSwipe is a public var that is read on every article bind, so changing it affects only rows
 * bound after the change.
 */
class MainFirstNewsAdapter(data: MutableList<MainNewBean>,var enableSwipe: Boolean) :
    BaseMultiItemQuickAdapter<MainNewBean, BaseViewHolder>(data) {
    /**
     * When this is null or empty, titles and bodies are shown without any colour highlighting.
     */
    private var searchText: String? = null
    /**
     * Detail mode hides the author header. It also makes titles read the stick flag instead of
     * openStick.
     */
    private var isSpeDetail: Boolean = false
    /**
     * When false, open items always get a plain highlighted title, and items with isOpen 0 get the
     * raw title with no icons and no highlight.
     */
    private var showVip: Boolean = true
    fun setIsDetail(mIsDetail: Boolean) {
        isSpeDetail = mIsDetail
    }

    fun setshowVip(mshowVip: Boolean) {
        showVip = mshowVip
    }

    init {
        showVip = true
        // Fast-read and question rows share one layout, so setTrendItem and setQuestionItem look
        // up the same view ids.
        addItemType(MainNewBean.TYPE_NEWS, R.layout.item_main_recently_layout)
        addItemType(MainNewBean.TYPE_FAST_READ, R.layout.item_trend_new_layout)
        addItemType(MainNewBean.TYPE_QUESTION, R.layout.item_trend_new_layout)
    }

    /**
     * Each callback gets the holder's adapter position, read when the click happens.
     * setZlHeandClick fires from the author header area.
     */
    interface MyItemClickListener {
        fun itemContentClick(position: Int)
        fun itemDeleteClick(position: Int)
        fun setZlHeandClick(position: Int)
    }

    var mItemClickListener: MyItemClickListener? = null

    fun setMyItemClickListener(listener: MyItemClickListener) {
        mItemClickListener = listener
    }

    fun setSearchText(mSearchText: String) {
        searchText = mSearchText
    }

    /**
     * The when has no else branch, so an unregistered view type binds no body but still goes
     * through setReadHead.
     */
    override fun convert(helper: BaseViewHolder?, item: MainNewBean?) {
        when (helper?.itemViewType) {
            MainNewBean.TYPE_NEWS -> {
                setArticleItem(helper, item)
            }

            MainNewBean.TYPE_FAST_READ -> {
                setTrendItem(helper, item)
            }

            MainNewBean.TYPE_QUESTION -> {
                setQuestionItem(helper, item)
            }
        }

        // Runs after the body binder for every row, so all three layouts are searched for the
        // header ids.
        setReadHead(helper,item,helper?.itemViewType)
    }

    private fun setReadHead(helper: BaseViewHolder?, item: MainNewBean?,itemViewType: Int?) {
        val layoutRelative = helper?.getView<RelativeLayout>(R.id.rl_head_layout)
        val head = helper?.getView<ImageView>(R.id.img_user_head)
        val nameView = helper?.getView<TextView>(R.id.tv_user_name)
        val updateTime = helper?.getView<TextView>(R.id.tv_update_time)
        val readNum = helper?.getView<TextView>(R.id.tv_read_num)
        val commonNum = helper?.getView<TextView>(R.id.tv_comment_num)
        val be_notify_layout = helper?.getView<RelativeLayout>(R.id.rl_be_notify_layout)
        val be_notify_symbol = helper?.getView<TextView>(R.id.tv_notify_symbol)
        val be_notify_increper = helper?.getView<TextView>(R.id.tv_notify_increper)
        // In detail mode the whole author header is hidden, but its views are still filled below.
        if (isSpeDetail) {
            layoutRelative?.visibility = View.GONE
        } else {
            layoutRelative?.visibility = View.VISIBLE
        }

        // The stock code falls back to an empty string when the item or its code is null. Name and
        // change percent are passed as they are.
        CodeStateHelper.setCodeState(
            be_notify_layout,
            be_notify_symbol,
            be_notify_increper,
            item?.stockName,
            item?.increPer,
            item?.stockCode ?: "",
            mContext
        )

        // The same simple head icon serves as both the placeholder and the failure image.
        GlideUtils.loadPlaceImage(
            mContext, item?.zlAvatarUrl, head,
            ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple),
            ContextCompat.getDrawable(
                mContext,
                R.mipmap.icon_head_simple
            )
        )
        nameView?.text = item?.zlName
        // upTime is parsed with this pattern before DateUtils turns it into text relative to now.
        updateTime?.text = DateUtils.getDateLastNowString(item?.upTime, "yyyy-MM-dd HH:mm:ss")
        readNum?.text = "阅读 ${item?.readingSum}"
        commonNum?.text = "评论 ${item?.commentSum}"

        // adapterPosition is read when the click happens, so it reflects any moves made after
        // binding.
        layoutRelative?.setOnClickListener {
            mItemClickListener?.setZlHeandClick(helper?.adapterPosition!!)
        }

    }


    private fun setArticleItem(helper: BaseViewHolder?, item: MainNewBean?) {
        // The swipe layout id comes from the library module's R, not the app's R.
        val mySwipeLayout = helper?.getView<SwipeLayout>(com.ixvalin.comlibrary.R.id.swipeLayout)
        val item_conent = helper?.getView<LinearLayout>(R.id.item_content)
        val delView = helper?.getView<RelativeLayout>(R.id.delView)
        val userHead = helper?.getView<ImageView>(R.id.img_user_Head)
        val articleImg = helper?.getView<ImageView>(R.id.img_detail)
        val article_title = helper?.getView<TextView>(R.id.tv_title)
        val articleContent = helper?.getView<TextView>(R.id.tv_content)
        val article_type = helper?.getView<TextView>(R.id.tv_detail_type)

        val shouldOderLayout = helper?.getView<RelativeLayout>(R.id.rl_should_order)
        val shouldOderBtn = helper?.getView<TextView>(R.id.tv_should_order)

        // Swipe is applied on each bind, so recycled holders pick up the current enableSwipe
        // value.
        mySwipeLayout?.isSwipeEnabled = enableSwipe
        delView?.setOnClickListener {
            mItemClickListener?.itemDeleteClick(helper?.adapterPosition!!)
        }

        item_conent?.setOnClickListener {
            mItemClickListener?.itemContentClick(helper?.adapterPosition!!)
        }

        // This span only reaches the title in the open-item branch of setVipAndTotVisible, where
        // isOpen is 0, showVip is true and the item is sticky.
        val span = CenterAlignImageSpan(
            mContext,
            R.mipmap.icon_discover_top,
            DynamicDrawableSpan.ALIGN_BASELINE
        )


        // Passing true adds the VIP logo icon in the title branches where isOpen is 0.
        setVipAndTotVisible(item, span, article_title, true)

        // Plain summary first. It is replaced by the highlighted version only when both the search
        // text and the summary are non-empty.
        articleContent?.text = item?.summary
        if (!TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(item?.summary)&&articleContent!=null){
            articleContent.text = dealTvColor(item?.summary!!,searchText!!)
        }

        GlideUtils.loadPlaceImage(
            mContext, item?.cover, articleImg,
            ContextCompat.getDrawable(mContext, R.mipmap.icon_list_simple),
            ContextCompat.getDrawable(mContext, R.mipmap.icon_list_simple)
        )
    }


    private fun  setTrendItem(helper: BaseViewHolder?, item: MainNewBean?){
        val parenLayout = helper?.getView<RelativeLayout>(com.ixvalin.comlibrary.R.id.rl_content)
        val title = helper?.getView<TextView>(R.id.tv_title)
        val content = helper?.getView<TextView>(R.id.content)
        val recycleview = helper?.getView<RecyclerView>(R.id.rv_grid_pic)
        val mPicLayout = helper?.getView<RelativeLayout>(R.id.rl_pic_layout)
        val shouldOderLayout = helper?.getView<RelativeLayout>(R.id.rl_should_order)
        val shouldOderBtn = helper?.getView<TextView>(R.id.tv_should_order)

        content?.text = item?.content
        // Every branch below sets the same three-line limit with an end ellipsis, so content is
        // clipped the same way whatever the mode or sticky flag.
        if (isSpeDetail){
            if (item?.stick==1){
                content?.maxLines=3
                content?.ellipsize = TextUtils.TruncateAt.END
            }else{
                content?.maxLines=3
                content?.ellipsize = TextUtils.TruncateAt.END
            }
        }else{
            if (item?.openStick==1){
                content?.maxLines=3
                content?.ellipsize = TextUtils.TruncateAt.END
            }else{
                content?.maxLines=3
                content?.ellipsize = TextUtils.TruncateAt.END
            }
        }

        val span = CenterAlignImageSpan(
            mContext,
            R.mipmap.icon_discover_top,
            DynamicDrawableSpan.ALIGN_BASELINE
        )

        setVipAndTotVisible(item, span, title, false)

        if (!TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(item?.content)&&content!=null){
            content.text = dealTvColor(item?.content!!,searchText!!)
        }

        // Subscription gate. Subscribe type 1 or 3, zlType 1 and isOpen 0 show the subscribe
        // prompt and hide the text and images. For example type 3, zlType 1 and isOpen 0 shows the
        // prompt. A null item fails the first test and takes the else branch.
        if ((item?.zlSubscribeType==1||item?.zlSubscribeType==3)&&item.zlType == 1&&item.isOpen==0){
            shouldOderLayout?.visibility=View.VISIBLE
            shouldOderBtn?.visibility=View.VISIBLE
            recycleview?.visibility=View.GONE
            mPicLayout?.visibility=View.GONE
            content?.visibility=View.GONE
        }else{
            shouldOderLayout?.visibility=View.GONE
            shouldOderBtn?.visibility=View.GONE
            content?.visibility=View.VISIBLE
            // Images are shown only when imgList is non-empty. Otherwise both the grid and its
            // container are hidden.
            if (!ListUtils.isEmpty(item?.imgList)) {
                recycleview?.visibility=View.VISIBLE
                mPicLayout?.visibility=View.VISIBLE

                // A recycled holder keeps its grid adapter, so it is reused. The cast expects any
                // adapter already set on this RecyclerView to be a PicGridAdapter.
                var adapter: PicGridAdapter?
                if (recycleview?.adapter==null){
                    adapter = PicGridAdapter(mContext as Activity)
                }else{
                    adapter = recycleview?.adapter as PicGridAdapter
                }

                // Each image URL is wrapped in a PicDetailBean. The wrapped list feeds setNewData,
                // and the raw URL list feeds setDataList.
                val bigPicList = arrayListOf<PicDetailBean>()
                item?.imgList?.forEach {
                    val picBean = PicDetailBean()
                    picBean.imgSrc = it
                    bigPicList.add(picBean)
                }

                adapter?.setDataList(item?.imgList!!)
                // A new three-column GridLayoutManager is set on every bind.
                recycleview?.layoutManager = GridLayoutManager(mContext, 3)

                recycleview?.adapter = adapter
                adapter?.setNewData(bigPicList)
            } else {
                recycleview?.visibility = View.GONE
                mPicLayout?.visibility=View.GONE
            }
        }


        parenLayout?.setOnClickListener {
            mItemClickListener?.itemContentClick(helper?.adapterPosition!!)
        }

        // Touches on the image grid are handed to the parent layout's onTouchEvent, and its result
        // is returned, so taps on the grid act like taps on the row.
        recycleview?.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return parenLayout?.onTouchEvent(event)!!
            }

        })
        // Shows a short toast before forwarding the same content click as the row itself.
        mPicLayout?.setOnClickListener {
            ToastUtils.showShort(mContext,"click")
            mItemClickListener?.itemContentClick(helper?.adapterPosition!!)
        }

    }

    /**
     * Same binding as setTrendItem, except the content is always limited to three lines and the
     * top icon passed in is icon_dynamic_top.
     */
    private fun setQuestionItem(helper: BaseViewHolder?, item: MainNewBean?){
        val parenLayout = helper?.getView<RelativeLayout>(com.ixvalin.comlibrary.R.id.rl_content)
        val title = helper?.getView<TextView>(R.id.tv_title)
        val content = helper?.getView<TextView>(R.id.content)
        val recycleview = helper?.getView<RecyclerView>(R.id.rv_grid_pic)
        val mPicLayout = helper?.getView<RelativeLayout>(R.id.rl_pic_layout)
        val shouldOderLayout = helper?.getView<RelativeLayout>(R.id.rl_should_order)
        val shouldOderBtn = helper?.getView<TextView>(R.id.tv_should_order)

        // The body is clipped to three lines with an end ellipsis whatever the sticky flags say.
        content?.text = item?.content

        content?.maxLines=3
        content?.ellipsize = TextUtils.TruncateAt.END


        val span = CenterAlignImageSpan(
            mContext,
            R.mipmap.icon_dynamic_top,
            DynamicDrawableSpan.ALIGN_BASELINE
        )

        setVipAndTotVisible(item, span, title, false)

        if (!TextUtils.isEmpty(searchText) && !TextUtils.isEmpty(item?.content)&&content!=null){
            content.text = dealTvColor(item?.content!!,searchText!!)
        }

        // Same subscription gate as in setTrendItem: subscribe type 1 or 3, zlType 1 and isOpen 0
        // hide the content behind the subscribe prompt.
        if ((item?.zlSubscribeType==1||item?.zlSubscribeType==3)&&item.zlType == 1&&item.isOpen==0){
            shouldOderLayout?.visibility=View.VISIBLE
            shouldOderBtn?.visibility=View.VISIBLE
            recycleview?.visibility=View.GONE
            mPicLayout?.visibility=View.GONE
            content?.visibility=View.GONE
        }else{
            shouldOderLayout?.visibility=View.GONE
            shouldOderBtn?.visibility=View.GONE
            content?.visibility=View.VISIBLE
            if (!ListUtils.isEmpty(item?.imgList)) {
                recycleview?.visibility=View.VISIBLE
                mPicLayout?.visibility=View.VISIBLE

                // Reuses the grid adapter already on a recycled holder, or creates one. mContext
                // must be an Activity for the cast.
                var adapter: PicGridAdapter?
                if (recycleview?.adapter==null){
                    adapter = PicGridAdapter(mContext as Activity)
                }else{
                    adapter = recycleview?.adapter as PicGridAdapter
                }

                val bigPicList = arrayListOf<PicDetailBean>()
                item?.imgList?.forEach {
                    val picBean = PicDetailBean()
                    picBean.imgSrc = it
                    bigPicList.add(picBean)
                }

                adapter?.setDataList(item?.imgList!!)
                recycleview?.layoutManager = GridLayoutManager(mContext, 3)

                recycleview?.adapter = adapter
                adapter?.setNewData(bigPicList)
            } else {
                recycleview?.visibility = View.GONE
                mPicLayout?.visibility=View.GONE
            }
        }


        parenLayout?.setOnClickListener {
            mItemClickListener?.itemContentClick(helper?.adapterPosition!!)
        }
        // Lambda form of the same forwarding as in setTrendItem: grid touches go to the parent
        // layout's touch handling.
        recycleview?.setOnTouchListener { v, event ->
            parenLayout?.onTouchEvent(event)!!
        }

        mPicLayout?.setOnClickListener {
            ToastUtils.showShort(mContext,"click")
            mItemClickListener?.itemContentClick(helper?.adapterPosition!!)
        }
    }


    /**
     * 0——不是置顶的图文
     * 1——是置顶的图文
     */
    private fun setVipAndTotVisible(
        item: MainNewBean?,
        span: CenterAlignImageSpan,
        title: TextView?,
        isArtical:Boolean
    ) {
        // Detail screens decide stickiness from stick, other screens from openStick.
        var openStickYes = if (isSpeDetail){
            item?.stick
        }else{
            item?.openStick
        }

        // A null item also lands here, because null is not equal to 0.
        if (item?.isOpen!=0){
            // Not sticky, or VIP display turned off: the title gets no icon, only the search
            // highlight.
            if (openStickYes!=1||!showVip){//不是置顶的
                val AddTopTitle=SpannableString(item?.title.toString())
                if (!TextUtils.isEmpty(searchText) ){
                    val size = searchText!!.trim().length
                    val redSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.login_btn_color))
                    // The search text is trimmed and both strings are upper-cased, and the span
                    // length is the trimmed length. Example: title "Abc News" with search " news "
                    // gives index 4 and colours characters 4 to 8.
                    val index = item?.title?.toUpperCase()?.indexOf(searchText!!.trim().toUpperCase()) ?: -1
                    if (index!=-1)
                        AddTopTitle.setSpan(redSpan,index,index+size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
                }
                title?.text = AddTopTitle
            }else{//置顶的
                // Three leading spaces. Character 0 is covered by the top icon, and the highlight
                // index is computed on the same padded string so offsets line up. Example: title
                // "Gold" with search "go" gives index 3 and a span from 3 to 5.
                val AddTopTitle=SpannableString("   ${item?.title}")
                val topSpan = CenterAlignImageSpan(
                    mContext,
                    R.mipmap.icon_discover_top, DynamicDrawableSpan.ALIGN_BASELINE
                )
                // This branch always uses its own discover-top icon and ignores the span
                // parameter.
                AddTopTitle.setSpan(topSpan, 0, 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                if (!TextUtils.isEmpty(searchText) ){
                    val size = searchText!!.trim().length
                    val redSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.login_btn_color))
                    val index = "   ${item?.title}".toUpperCase().indexOf(searchText!!.trim().toUpperCase())
                    if (index!=-1)
                        AddTopTitle.setSpan(redSpan,index,index+size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
                }
                title?.text = AddTopTitle
            }

        }else if (showVip){
            // Here any value other than 0, including null, counts as sticky. The open-item branch
            // above treats only 1 as sticky.
            if (openStickYes!=0){//置顶的
                // Four leading spaces: the passed span covers character 0 and, for articles, the
                // VIP logo covers character 2. Characters 1 and 3 stay blank as gaps.
                val AddTopTitle=SpannableString("    ${item?.title}")
                AddTopTitle.setSpan(span, 0, 1,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                if (isArtical) {
                    val span1 = CenterAlignImageSpan(
                        mContext,
                        R.mipmap.icon_vip_logo, DynamicDrawableSpan.ALIGN_BASELINE
                    )
                    AddTopTitle.setSpan(
                        span1, 2, 3,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                if (!TextUtils.isEmpty(searchText) ){
                    val size = searchText!!.trim().length
                    val redSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.login_btn_color))
                    // The index is computed on the four-space padded string, so a match in the
                    // title is shifted by 4.
                    val index = "    ${item?.title}".toUpperCase().indexOf(searchText!!.trim().toUpperCase())
                    if (index!=-1)
                        AddTopTitle.setSpan(redSpan,index,index+size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
                }
                title?.text = AddTopTitle
            }else{//不是置顶的
                // Non-sticky, not open: articles get two leading spaces with the VIP logo over
                // character 0. Other types keep the bare title.
                var AddTopTitle=SpannableString(item?.title.toString())
                if (isArtical) {
                    AddTopTitle=SpannableString("  ${item?.title}")
                    val span1 = CenterAlignImageSpan(
                        mContext,
                        R.mipmap.icon_vip_logo, DynamicDrawableSpan.ALIGN_BASELINE
                    )
                    AddTopTitle.setSpan(
                        span1, 0, 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                if (!TextUtils.isEmpty(searchText) ){
                    val size = searchText!!.trim().length
                    val redSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.login_btn_color))
                    var index = item?.title.toString().toUpperCase().indexOf(searchText!!.trim().toUpperCase())
                    if (isArtical) {
                        // For articles the index is recomputed on the padded string, so the
                        // highlight moves right by 2 to match the inserted spaces.
                        index = "  ${item?.title}".toUpperCase().indexOf(searchText!!.trim().toUpperCase())
                    }
                    if (index!=-1)
                        AddTopTitle.setSpan(redSpan,index,index+size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
                }
                title?.text = AddTopTitle
            }

        }else{
            // Not open and VIP display off: the raw title is shown with no icons and no highlight.
            title?.text = item?.title
        }
    }


    /**
     * Colours only the first case-insensitive match of the trimmed search text. Example: "Gold
     * price" with search "PRICE" gives index 5 and colours characters 5 to 10. No match returns
     * the text uncoloured.
     */
    private fun dealTvColor(vocabulary:String, mSearchText: String):SpannableStringBuilder{
        val spannableString = SpannableStringBuilder(vocabulary)
        val size = mSearchText.trim().length
        val redSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.login_btn_color))
        val index = vocabulary.toUpperCase().indexOf(mSearchText.trim().toUpperCase())
        if (index!=-1)
            // Exclusive bounds keep text inserted at either edge of the match from taking the
            // colour.
            spannableString.setSpan(redSpan,index,index+size, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
        return spannableString
    }
}
