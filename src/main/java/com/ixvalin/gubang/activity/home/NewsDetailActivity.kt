/*
 * Shows one column article with its comments: it reads the article id from the launching intent,
 * fetches the detail, fills a RecyclerView header (title, author, stock chip, HTML body in a
 * WebView) and lists the returned comments under it. The comment, reply, delete, collect, like and
 * share actions check for a session first and then call the network API. Comment changes reload
 * the whole detail, while collect and like flip local state and counts on success. The comment
 * popup is driven by shared fields: onItemClick sets toUId, commentId and the hint, and the
 * publish listener sends a reply when toUId is not -1, or a new comment otherwise. Call order
 * matters: initHeadView must build the header and WebView before loadData attaches the adapter,
 * and initReceive must run before any request reads zlArticleId.
 */
package com.ixvalin.gubang.activity.home

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.ADFilterTool
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.comlibrary.utils.DateUtils
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.GsonUtils
import com.ixvalin.comlibrary.utils.MateriaDialogUtils
import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RechargeZlOrderActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import com.ixvalin.gubang.activity.question.CodeDetailActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.mine.CommentMsgAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.BaseWebViewBean
import com.ixvalin.gubang.bean.MessageEvent
import com.ixvalin.gubang.bean.NewsDetailBean
import com.ixvalin.gubang.bean.RequestBody
import com.ixvalin.gubang.bean.mine.CommentMsgBean
import com.ixvalin.gubang.config.ConstantsConfig
import com.ixvalin.gubang.helper.CodeStateHelper
import com.ixvalin.gubang.helper.OrderGotoHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.pop.CommentDeleteWindow
import com.ixvalin.gubang.pop.CommentEditWindow
import com.ixvalin.gubang.pop.SharePopWindow
import com.ixvalin.gubang.utils.SpUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 资讯详情界面
 */

class NewsDetailActivity : BasePagerActivity() {


    /**
     * Returns -1, while the screen's real layout is supplied through getChildContentLayoutId
     * below.
     */
    override fun getLayoutId(): Int {
        return -1
    }
    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_news_detail
    }

    companion object {
        /**
         * Intent key shared by start and initReceive; initReceive reads it as an Int and, if that
         * gives 0, as a String parsed to Int.
         */
        var EXTRA_ARTICLE_ID = "extra_zlArticleId"
        /**
         * Opens the screen for one article; a null id is stored as a null extra, which initReceive
         * reads back as 0 and then tries the string lookup.
         */
        fun start(context: Context, zlArticleId: Int?) {
            val intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra(EXTRA_ARTICLE_ID, zlArticleId)
            context.startActivity(intent)
        }
    }

    /**
     * Comment list adapter created in getBaseQuickAdapter; setDataView attaches headView to it as
     * a header and replaces its data on each reload.
     */
    private var mAdapter: CommentMsgAdapter? = null

    /**
     * Last detail loaded by setDataView; the author-avatar clicks and the share button read from
     * it, so they depend on a load having finished.
     */
    private var mBean: NewsDetailBean? = null
    private var commentTitleLayout: RelativeLayout? = null
    private var scrollLayout: NestedScrollView? = null
    private var newOrder: TextView? = null
    private var contentLayout: FrameLayout? = null

    private var newsTitle: TextView? = null
    private var detail: TextView? = null
    private var userHead: RoundImageView? = null
    private var userName: TextView? = null
    private var time: TextView? = null
    private var type: TextView? = null
    private var readNum: TextView? = null
    private var commentTitle: TextView? = null
    private var headView: View? = null
    /**
     * Article id from the intent, set by initReceive and used for the detail, collect, like and
     * share requests, whereas comment requests use articleId from the response.
     */
    private var zlArticleId: Int? = 0
    private var commentPopupWindow: CommentEditWindow? = null
    private var sharePopWindow: SharePopWindow? = null
    private var deletePopupWindow: CommentDeleteWindow? = null
    /**
     * Counters seeded from the detail and moved by one after each successful collect or like
     * toggle, so the shown like count changes without a reload.
     */
    private var mCollectionNum: Int = 0
    private var mFavourNum: Int = 0
    /**
     * Position of the comment last acted on; reloads after a reply, a delete or a comment-refresh
     * event pass mPos + 1 to questDetail.
     */
    private var mPos: Int = 0
    private var webSettings: WebSettings? = null
    private var shareClick: Boolean = false
    private var codeBtn: RelativeLayout? = null
    private var codeName: TextView? = null
    private var codeDetail: TextView? = null
    /**
     * Current like and collection state; the tap handlers choose between adding and removing from
     * these, and setDataView resets both from each response.
     */
    private var mIsLike =false
    private var hasCollection =false
    /**
     * Hint for the comment popup: the default hint for a new comment, or " 回复 " plus the nickname
     * when replying through onItemClick.
     */
    private var massage: String = ""
    /**
     * Text last submitted from the comment popup; questReplyComment sends it as the reply content.
     */
    private var sendContent: String? = ""
    private var webView: WebView? = null
    /**
     * Article id taken from the loaded detail, sent as subjectId with new comments and replies and
     * passed to ReplayCommentActivity; it stays -1 until the first load.
     */
    private var articleId: Int = -1
    /**
     * Target comment for delete and reply, set in onItemClick.
     */
    private var commentId: Int = -1
    /**
     * Reply target user. A value of -1 means the next publish creates a top-level comment; the
     * comment buttons reset it to -1 and onItemClick sets it to the tapped comment's author.
     */
    private var toUId: Int = -1
    private var cover: String = ""
    /**
     * The header views and the WebView are built, and EventBus is registered, before
     * super.onCreate, so they exist for anything the base class runs during its own onCreate;
     * onDestroy undoes the registration.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initHeadView()
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

    }


    /**
     * 初始化头部信息
     */
    private fun initHeadView() {
        // The header is inflated with no parent because it is later added to the adapter as a
        // header view; every lookup below searches inside it.
        val inflater = LayoutInflater.from(this)
        headView = inflater.inflate(R.layout.item_news_detail_head, null)
        headView?.apply {
            newsTitle = findViewById(R.id.tv_news_title)
            newOrder = findViewById(R.id.tv_new_order)
            userHead = findViewById(R.id.img_user_head)
            userName = findViewById(R.id.tv_user_name)
            time = findViewById(R.id.tv_time)
            type = findViewById(R.id.tv_type)
            readNum = findViewById(R.id.tv_read_num)
            detail = findViewById(R.id.tv_detail)
            contentLayout = findViewById(R.id.rl_content)

            commentTitle=findViewById<TextView>(R.id.tv_comment_title)
            commentTitleLayout = findViewById<RelativeLayout>(R.id.rl_comment_title)


            scrollLayout = findViewById<NestedScrollView>(R.id.scroll_layout)


            codeBtn = findViewById<RelativeLayout>(R.id.rl_code_layout)
            codeName = findViewById<TextView>(R.id.tv_code_name)
            codeDetail = findViewById<TextView>(R.id.tv_code_text)


        }
        // Opens the author's column, using the id from the last loaded detail.
        userHead?.setOnClickListener {
            SpecialColumnNewDetailActivity.start(this, mBean?.zl?.id!!)
        }

        // Must come after the lookups above, because initWebView adds the WebView into
        // contentLayout.
        initWebView()
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        // The adapter is created here and kept in mAdapter, so loadData and setDataView work on
        // the same instance the base class receives.
        mAdapter = CommentMsgAdapter()
        mAdapter?.apply {
            setReplyClickLister(object : CommentMsgAdapter.OnReplyClickListener {
                override fun onReplyClick(msgbean: CommentMsgBean, position: Int) {
                    // Replying needs a session; without one the sign-in screen opens instead.
                    if (TextUtils.isEmpty(SpUtils.sessionId)) {
                        SignInActivity.start(this@NewsDetailActivity, Bundle())
                        return
                    }
                    mPos = position
                    // Takes the comment at position - 1 of the data list, so a tap reported at
                    // position 3 opens replies for data[2]. mPos is kept so the later refresh
                    // event reloads with mPos + 1.
                    val id = mAdapter?.data?.get(position - 1)?.id
                    ReplayCommentActivity.start(this@NewsDetailActivity, id!!, ConstantsConfig.COMMENT_TYPE_ARTICLE, articleId)
                }

                override fun onAllReplayClick(commentId: Int, position: Int) {
                    mPos = position
                    // Opens the full reply thread for the given comment id under this article.
                    ReplayCommentActivity.start(this@NewsDetailActivity, commentId, ConstantsConfig.COMMENT_TYPE_ARTICLE, articleId)
                }
            })
        }
        return mAdapter
    }

    override fun initView() {
        super.initView()
        mTitleView?.setTitle("文章详情")
        mTitleView?.setLeftClick(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Pull-to-refresh is turned off; reloads come from events and from the comment actions
        // instead.
        val swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
        swipeLayout?.setEnabled(false)
        // Popups are created once and reused; their listeners share toUId, commentId and
        // sendContent with onItemClick.
        initPop()
    }

    private fun initPop() {
        massage = resources.getString(R.string.comment_edit_hint)
        // Each popup is created only when it is absent, so a repeated initPop keeps the existing
        // instances and just re-attaches their listeners.
        if (commentPopupWindow == null) {
            commentPopupWindow = CommentEditWindow.newInstance(this, massage, true)
        }

        commentPopupWindow?.setPublishClickListener(object : CommentEditWindow.OnPublishClickListener {
            // Chooses between reply and new comment from toUId: -1 (set by the comment buttons)
            // creates a comment with msg, and any other value sends a reply to commentId using
            // sendContent.
            override fun onPublishClick(msg: String?) {
                sendContent = msg
                if (toUId == -1) {
                    questCreateComment(msg)
                } else {
                    questReplyComment()
                }
            }

        })

        if (deletePopupWindow == null) {
            deletePopupWindow = CommentDeleteWindow.newInstance(this, massage, true)
        }

        deletePopupWindow?.setOnDeleteClickListener(object : CommentDeleteWindow.OnDeleteClickListener {
            override fun onDeleteClick() {
                // Deletion goes through a confirmation dialog; its callback dismisses the dialog
                // and then deletes the commentId set by onItemClick.
                MateriaDialogUtils.showDialog(this@NewsDetailActivity, "是否确认删除评论", object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        dialog.dismiss()
                        questDeleteComment()
                    }
                })

            }

        })


        if (sharePopWindow == null) {
            sharePopWindow = SharePopWindow.newInstance(this, massage, true)
        }
        sharePopWindow?.setShareClickListener(object : SharePopWindow.OnShareClickListener {
            override fun onShareClick(it: Int) {
                shareClick = true
            }
        })

    }

    /**
     * Runs on the main thread. An order-success event reloads the detail with position 0, and a
     * comment-refresh event reloads with mPos + 1, matching the reply and delete paths.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(msg: MessageEvent) {
        if (msg.what == msg.WHAT_ORDER_SUCCESS) {
            questDetail(0)
        } else if (msg.what == msg.WHAT_REFRESH_COMMENT) {
            questDetail(mPos + 1)
        }
    }

    override fun loadData() {
        // initReceive must run first, because questDetail dereferences zlArticleId.
        initReceive()
        // The list starts empty until questDetail returns and setDataView fills the header and the
        // comments.
        findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(baseContext)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
        mAdapter?.setNewData(arrayListOf())
        questDetail(0)
        initClick()
    }

    /**
     * Renders one detail response: the subscribe button, the locked-content overlay, the header
     * fields, the HTML body, the collect and like state, and the comment list. It runs on every
     * reload, so each part is reset from the bean rather than added to.
     */
    internal fun setDataView(bean: NewsDetailBean, position: Int) {
        mBean = bean

        val zlSubscribeType = mBean?.zlSubscribeType
        // Subscribe types 1 and 3 make the order button open the order flow for the column's type
        // and id; any other value, null included, hides the button.
        if (zlSubscribeType == 1 || zlSubscribeType == 3) {
            newOrder?.setOnClickListener {
                if (TextUtils.isEmpty(SpUtils.sessionId)) {
                    SignInActivity.start(this, Bundle())
                    return@setOnClickListener
                }
                OrderGotoHelper.goToOrder(this, bean.zl?.zlType!!, bean.zl?.id!!)
            }
        } else {
            newOrder?.visibility = View.GONE
        }

        val isOpen = mBean?.zlArticle?.isOpen
        val zlSubscribeType1 =mBean?.zl?.zlSubscribeType
        // The overlay stays hidden when the article is open (isOpen == 1) or the column's
        // subscribe type is 2; otherwise it is shown and filled with author, time, stock and order
        // controls.
        if(isOpen ==1||zlSubscribeType1==2){
            findViewById<RelativeLayout>(R.id.rl_vip_layout)?.visibility =View.GONE
        }else{
            findViewById<RelativeLayout>(R.id.rl_vip_layout)?.visibility =View.VISIBLE
            // The empty listener makes the overlay clickable, so taps on it are consumed instead
            // of reaching the views beneath.
            findViewById<RelativeLayout>(R.id.rl_vip_layout)?.setOnClickListener {
            }
            GlideUtils.loadPlaceImage(this, bean.zlArticle?.zlAvatarUrl, findViewById<RoundImageView>(R.id.vip_img_user_head), ContextCompat.getDrawable(this, R.mipmap.icon_head_simple), ContextCompat.getDrawable(this, R.mipmap.icon_head_simple))
            findViewById<TextView>(R.id. tv_news_title)?.text=bean.zlArticle?.title
            findViewById<TextView>(R.id. vip_tv_user_name)?.text=bean.zl?.name
            findViewById<TextView>(R.id. vip_tv_time)?.text= DateUtils.getDateLastNowString(bean.zlArticle?.createTime,"yyyy-MM-dd HH:mm:ss")
            findViewById<TextView>(R.id. vip_tv_read_num)?.text="阅读数 " + bean.zlArticle?.readingSum
            findViewById<TextView>(R.id. vip_tv_type)?.text="${bean.zlArticle?.stockName} ${bean.zlArticle?.stockCode}"

            findViewById<TextView>(R.id. vip_tv_type)?.setOnClickListener{
                // A missing stock code is passed as an empty string.
                CodeDetailActivity.start(this,bean.zlArticle?.stockCode ?: "")
            }
            findViewById<RoundImageView>(R.id.vip_img_user_head)?.setOnClickListener{
                SpecialColumnNewDetailActivity.start(this, mBean?.zl?.id!!)
            }
            findViewById<TextView>(R.id.tv_order)?.setOnClickListener {
                if (TextUtils.isEmpty(SpUtils.sessionId)) {
                    SignInActivity.start(this, Bundle())
                    return@setOnClickListener
                }
                OrderGotoHelper.goToOrder(this, bean.zl?.zlType!!, bean.zl?.id!!)
            }

            // The overlay has its own stock chip, set the same way as the header chip below.
            CodeStateHelper.setCodeState(findViewById<RelativeLayout>(R.id.rl_code_layout),findViewById<TextView>(R.id.tv_code_name),findViewById<TextView>(R.id.tv_code_text),
                    bean.zlArticle?.stockName,
                    bean.zlArticle?.increPer,
                    bean.zlArticle?.stockCode ?: "",this)
        }

        // The header stock chip is set whether or not the overlay is shown.
        CodeStateHelper.setCodeState(codeBtn, codeName, codeDetail, bean.zlArticle?.stockName, bean.zlArticle?.increPer, bean.zlArticle?.stockCode ?: "", this)

        // On reloads the old headers are removed and headView is detached from any previous
        // parent, because a View can have only one parent and adding it again while attached
        // throws.
        mAdapter?.removeAllHeaderView()
        if (headView?.parent != null) {
            (headView?.parent as ViewGroup).removeView(headView)
        }
        mAdapter?.addHeaderView(headView)
        findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
        // Only a non-null id overwrites articleId, so a response without one keeps the previous
        // value.
        bean.zlArticle?.id?.let {
            articleId = it
        }
        newsTitle?.text = bean.zlArticle?.title
        detail?.text = bean.zlArticle?.summary
        // The body is put into the HTML template by replacing {{content}}; an empty or null detail
        // leaves the WebView as it was.
        if(!TextUtils.isEmpty(bean.zlArticle?.detail)){
                initWebViewData(StringUtils.replaceLabTag(ConstantsConfig.HTML_STRING, "{{content}}", bean.zlArticle?.detail!!))
        }
        userName?.text = bean.zl?.name
        GlideUtils.loadPlaceImage(this, bean.zlArticle?.zlAvatarUrl, userHead, ContextCompat.getDrawable(this, R.mipmap.icon_head_simple), ContextCompat.getDrawable(this, R.mipmap.icon_head_simple))
        time?.text = DateUtils.getDateLastNowString(bean.zlArticle?.createTime, "yyyy-MM-dd HH:mm:ss")
        readNum?.text = "阅读数 " + bean.zlArticle?.readingSum
        type?.text = "${bean.zlArticle?.stockName} ${bean.zlArticle?.stockCode}"
        type?.setOnClickListener{
            CodeDetailActivity.start(this,bean.zlArticle?.stockCode ?: "")
        }
        //收藏
        val isCollection = bean.zlArticle?.isCollection
        val tvCollection = findViewById<TextView>(R.id.tv_collection)
        // Any value other than 1, null included, counts as not collected.
        if (isCollection != 1) {
            hasCollection = false
            val drawable = resources.getDrawable(R.mipmap.icon_collection_unclick)
            tvCollection?.setTextColor(ContextCompat.getColor(this,R.color.main_first_num_text_color))
            tvCollection?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)

        } else {
            hasCollection = true
            val drawable = resources.getDrawable(R.mipmap.icon_collection_clicked)
            tvCollection?.setTextColor(ContextCompat.getColor(this,R.color.login_btn_color))
            tvCollection?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)

        }
        // A null sum falls back to 0.
        mCollectionNum = bean.zlArticle?.collectionSum ?: 0

        val tvFavour = findViewById<TextView>(R.id.tv_favour)
        val isLike = bean.zlArticle?.isLike
        if (isLike != 1) {
            mIsLike = false
            val drawable = resources.getDrawable(R.mipmap.icon_favor_unclick)
            tvFavour?.setTextColor(ContextCompat.getColor(this,R.color.main_first_num_text_color))
            tvFavour?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)

        } else {
            mIsLike = true
            val drawable = resources.getDrawable(R.mipmap.icon_favor_clicked)
            tvFavour?.setTextColor(ContextCompat.getColor(this,R.color.login_btn_color))
            tvFavour?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        }
        // The like count is shown straight from the response; mFavourNum keeps it for the local
        // updates in questFavour.
        tvFavour?.text = "${bean.zlArticle?.likeSum}"
        mFavourNum = bean.zlArticle?.likeSum ?: 0

        findViewById<TextView>(R.id.tv_comment)?.setText("${bean.zlArticle?.commentSum}")
        // Comments come from the detail response's comment page; a null page or null records gives
        // an empty list.
        mAdapter?.setNewData(bean.zlArticleCommentDtoPage?.records ?: ArrayList())

        findViewById<RecyclerView>(R.id.rv_list)?.adapter = mAdapter
    }

    /**
     * Every action below checks SpUtils.sessionId first and opens sign-in when it is empty.
     */
    private fun initClick() {
        findViewById<TextView>(R.id.tv_comment_btn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(SpUtils.sessionId)) {
                    SignInActivity.start(this@NewsDetailActivity, Bundle())
                    return
                }
                // Resetting toUId to -1 switches the popup to new-comment mode, even after an
                // earlier reply tap.
                toUId = -1
                massage = resources.getString(R.string.comment_edit_hint)
                commentPopupWindow?.showAtBottom(window.decorView, massage)
            }
        })

        findViewById<TextView>(R.id.tv_comment)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(SpUtils.sessionId)) {
                    SignInActivity.start(this@NewsDetailActivity, Bundle())
                    return
                }
                toUId = -1
                massage = resources.getString(R.string.comment_edit_hint)
                commentPopupWindow?.showAtBottom(window.decorView, massage)
            }
        })
        findViewById<TextView>(R.id.tv_collection)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(SpUtils.sessionId)) {
                    SignInActivity.start(this@NewsDetailActivity, Bundle())
                    return
                }
                // Toggles on hasCollection, which setDataView sets from the response and the
                // request callbacks update.
                if (!hasCollection) {
                    questionCollection()
                } else {
                    questCancel(zlArticleId)
                }
            }
        })
        findViewById<TextView>(R.id.tv_favour)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(SpUtils.sessionId)) {
                    SignInActivity.start(this@NewsDetailActivity, Bundle())
                    return
                }
                // mIsLike decides whether questFavour removes or adds the like.
                questFavour(zlArticleId, mIsLike)
            }
        })
        findViewById<TextView>(R.id.tv_share)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(SpUtils.sessionId)) {
                    SignInActivity.start(this@NewsDetailActivity, Bundle())
                    return
                }
                // Repeated taps in quick succession are ignored before the share popup is filled.
                if (ClickUtils.isFastDoubleClick()) {
                    return
                }

                // Share data uses the intent's article id (0 if null) and the loaded title,
                // summary and cover, with the default logo when there is no cover; the same image
                // is passed as the single Weibo picture.
                sharePopWindow?.setShareData(zlArticleId ?: 0, SharePopWindow.SHARE_ARTICAL, mBean?.zlArticle?.title, mBean?.zlArticle?.summary, mBean?.zlArticle?.cover ?: ConstantsConfig.DEFULT_LOGO)
                val picList = java.util.ArrayList<String>()
                picList.add(mBean?.zlArticle?.cover ?: ConstantsConfig.DEFULT_LOGO)
                sharePopWindow?.setWeiBoPic(picList)
                sharePopWindow?.showAtBottom(window.decorView, "")
            }
        })
    }

    /**
     * Reads the id as an Int extra; when that is absent or 0 it falls back to a String extra under
     * the same key, so "57" becomes 57. A missing string leaves zlArticleId null.
     */
    private fun initReceive() {
        zlArticleId = intent?.getIntExtra(EXTRA_ARTICLE_ID, 0)
        if (zlArticleId == 0) {
            zlArticleId = intent?.extras?.getString(EXTRA_ARTICLE_ID)?.toInt()
        }
    }

    /**
     * Fetches the detail for zlArticleId and routes the result: a response with zlArticle goes to
     * setDataView with the given position, and one without it shows the empty state.
     */
    private fun questDetail(position: Int) {
        // Resets the popup hint to the default before every reload, which drops any reply hint set
        // by onItemClick.
        massage = resources.getString(R.string.comment_edit_hint)
        val api = NetQuestUtils.getInstance().api
        api.newsDetail(zlArticleId!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<NewsDetailBean>() {
                    override fun onSuccess(t: NewsDetailBean?) {
                        if (t?.zlArticle != null) {
                            showDataLayout()
                            setDataView(t, position)
                        } else {
                            showEmpty()
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        // Codes 404 and 444 show the empty message and close the screen 1.5 s
                        // later unless it is already finishing. 877 opens the risk evaluation
                        // screen and closes this one. Every other error, and any
                        // non-CommonsException, shows the error state.
                        if (e is CommonsException) {
                            val errorMsg = e.getMsg()
                            val errorCode = e.getCode()
                            //专属无效 已下架
                            if (errorCode== 404||errorCode == 444) {
                                onFailure(errorCode, errorMsg)
                                if (!isFinishing) {
                                    // The finish is posted on the list view with a 1500 ms delay,
                                    // so the empty message is visible first.
                                    findViewById<RecyclerView>(R.id.rv_list)?.postDelayed(object : Runnable {
                                        override fun run() {
                                            finish()
                                        }

                                    }, 1500)
                                }
                                return
                            }else if (errorCode ==877) {
                                //到风险评估
                                RiskEvaluationActivity.start(this@NewsDetailActivity,Bundle())
                                finish()
                                return
                            }
                        }
                        showError()
                    }

                })
    }

    /**
     * Runs after super, so the custom message replaces the base empty text.
     */
    override fun showEmpty() {
        super.showEmpty()
        baseEmptyLayout?.setContentText("文章不存在或已下架")

    }

    /**
     * Sends a reply to commentId, addressed to toUId, with sendContent; on success it clears the
     * popup text and reloads with mPos + 1.
     */
    private fun questReplyComment() {
        val questBody = RequestBody()
        questBody.commentId = commentId
        questBody.commentType = ConstantsConfig.COMMENT_TYPE_ARTICLE
        questBody.content = sendContent
        questBody.subjectId = articleId
        questBody.toUid = toUId
        val api = NetQuestUtils.getInstance().api
        api.createReplyComment(GsonUtils.getQuestBody(questBody))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        commentPopupWindow?.setContent("")
                        questDetail(mPos + 1)
                    }
                })
    }

    fun questDeleteComment() {
        val api = NetQuestUtils.getInstance().api
        // Deletes the commentId set in onItemClick and reloads with mPos + 1 on success.
        api.deleteComment(commentId)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        questDetail(mPos + 1)
                    }
                })
    }

    /**
     * Posts a top-level comment on articleId; on success it clears the editor, sets mPos to 1 and
     * reloads with position 2.
     */
    private fun questCreateComment(msg: String?) {
        val questBody = RequestBody()
        questBody.commentType = ConstantsConfig.COMMENT_TYPE_ARTICLE
        questBody.content = msg
        questBody.subjectId = articleId
        val api = NetQuestUtils.getInstance().api
        api.createComment(GsonUtils.getQuestBody(questBody))
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        commentPopupWindow?.setContent("")
                        mPos = 1
                        questDetail(mPos + 1)
                    }

                })
    }


    /**
     * Adds the article to the collection. The loading indicator is hidden on success, failure and
     * error alike, and on success the button switches to the collected look and mCollectionNum
     * rises by 1.
     */
    private fun questionCollection() {
        showLoading()
        val api = NetQuestUtils.getInstance().api
        api.collectArticle(zlArticleId!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        showMsg("已收藏")
                        hasCollection = true
                        val drawable = resources.getDrawable(R.mipmap.icon_collection_clicked)
                        val tvCollection = findViewById<TextView>(R.id.tv_collection)
                        tvCollection?.setTextColor(ContextCompat.getColor(this@NewsDetailActivity,R.color.login_btn_color))
                        tvCollection?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                        mCollectionNum += 1
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        // super runs first for the base handling, then the loading indicator is
                        // hidden.
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }
                })
    }

    /**
     * Mirror of questionCollection: removes the collection, switches the button back and lowers
     * mCollectionNum by 1.
     */
    private fun questCancel(id: Int?) {
        showLoading()
        val api = NetQuestUtils.getInstance().api
        api.articleCancelQuestion(id!!)
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        showMsg("已取消收藏")
                        hasCollection = false
                        val drawable = resources.getDrawable(R.mipmap.icon_collection_unclick)
                        val tvCollection = findViewById<TextView>(R.id.tv_collection)
                        tvCollection?.setTextColor(ContextCompat.getColor(this@NewsDetailActivity,R.color.main_first_num_text_color))
                        tvCollection?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                        mCollectionNum -= 1
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }
                })
    }

    private fun questOrder(id: Int?) {
        RechargeZlOrderActivity.start(this@NewsDetailActivity, id!!)
    }

    /**
     * Toggles the like: isLike true calls favourDelteArticle and false calls favourArticle. On
     * success mIsLike flips and the count moves by one, so 5 and not liked becomes 6 and liked,
     * and a later tap brings it back to 5.
     */
    private fun questFavour(id: Int?, isLike: Boolean) {
        showLoading()
        val api = NetQuestUtils.getInstance().api
        api.unFavour(id!!)
        (if (isLike) {
            api.favourDelteArticle(id)
        } else {
            api.favourArticle(id)
        })
                .compose(RxRequest.handleResult())
                .subscribe(object : Rx2CommonsSubscriber<Any>() {
                    override fun onSuccess(t: Any?) {
                        hideLoading()
                        if (!isLike) {
                            mIsLike = true
                            val drawable = resources.getDrawable(R.mipmap.icon_favor_clicked)
                            val tvFavour = findViewById<TextView>(R.id.tv_favour)
                            tvFavour?.setTextColor(ContextCompat.getColor(this@NewsDetailActivity,R.color.login_btn_color))
                            tvFavour?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                            mFavourNum += 1
                            findViewById<TextView>(R.id.tv_favour)?.text = "$mFavourNum"
                        } else {
                            mIsLike = false
                            val drawable = resources.getDrawable(R.mipmap.icon_favor_unclick)
                            val tvFavour = findViewById<TextView>(R.id.tv_favour)
                            tvFavour?.setTextColor(ContextCompat.getColor(this@NewsDetailActivity,R.color.main_first_num_text_color))
                            tvFavour?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                            mFavourNum -= 1
                            findViewById<TextView>(R.id.tv_favour)?.text = "$mFavourNum"
                        }
                    }

                    override fun onFailure(errorCode: Int, errorMsg: String) {
                        super.onFailure(errorCode, errorMsg)
                        hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }
                })
    }

    /**
     * Left empty; the swipe layout is disabled in initView.
     */
    override fun onRefresh() {
    }

    /**
     * Ends load-more as soon as it is requested, so the list shows just the comments from the
     * detail response.
     */
    override fun onLoadMoreRequested() {
        mAdapter?.loadMoreComplete()
        mAdapter?.loadMoreEnd()
    }

    /**
     * If the tapped comment is the signed-in user's own (fromUid equals SpUtils.userId), the
     * delete popup opens for its id; otherwise the popup opens in reply mode, with toUId,
     * commentId and a " 回复 " hint taken from that comment.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (TextUtils.isEmpty(SpUtils.sessionId)) {
            SignInActivity.start(this, Bundle())
            return
        }
        mPos = position
        val userId = SpUtils.userId
        if (userId == mAdapter?.data?.get(position)?.fromUid) {
            mAdapter?.data?.get(position)?.id?.let {
                commentId = it
            }
            deletePopupWindow?.showAtBottom(window.decorView, massage)
        } else {
            // Null fields leave the previous values of toUId, massage and commentId in place.
            mAdapter?.data?.get(position)?.fromUid?.let {
                toUId = it
            }
            mAdapter?.data?.get(position)?.fromNickName?.let {
                massage = " 回复 " + it
            }
            mAdapter?.data?.get(position)?.id?.let {
                commentId = it
            }
            commentPopupWindow?.showAtBottom(window.decorView, massage)
        }

    }

    /**
     * 初始化webview
     */
    private fun initWebView() {
        // The WebView is created in code and added to contentLayout inside the header, filling it.
        webView = WebView(this)
        if (webView != null) {
            webView?.setVerticalScrollBarEnabled(false)//去除滚动条
            val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT)
            webView?.layoutParams=layoutParams
            contentLayout?.addView(webView)//将webview添加到容器中
            webSettings = webView?.settings

            //设置该支持JavaScript
            webSettings?.javaScriptEnabled = true

            //基本操作配置
            //扩大比例的缩放
            webSettings?.setDefaultZoom(WebSettings.ZoomDensity.FAR)
            webSettings?.setAllowFileAccess(true)

            webSettings?.setTextSize(WebSettings.TextSize.NORMAL)
            // Single-column layout, together with the wide viewport and overview mode below, fits
            // the article HTML to the screen width.
            webSettings?.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)

            //其他细节操作
            webSettings?.domStorageEnabled = true  //启用或禁用DOM缓存


            webSettings?.setAppCacheEnabled(false)//是否使用缓存

            webSettings?.cacheMode =
                    WebSettings.LOAD_DEFAULT //默认缓存模式

            //设置自适应屏幕，两者合用
            webSettings?.useWideViewPort = true //将图片调整到适合webView的大小
            webSettings?.setLoadWithOverviewMode(true) // 缩放至屏幕的大小


        }
        // 注册各类监听
        registerListener()
    }

    /**
     * Attaches the navigation, loading and title hooks for the article body.
     */
    private fun registerListener() {
        webView?.setWebViewClient(object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url:String?):Boolean {
                val webBean = BaseWebViewBean()

                if(url != null && url.contains("stock://")){
                    val mUrl = StringUtils.replaceLab(url, "stock://")
                    CodeDetailActivity.start(this@NewsDetailActivity,mUrl)
                }else{
                        webBean.url = url
                        ArticleDetailActivity.start(this@NewsDetailActivity, webBean)
                }
                return true
            }

            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)

            }
            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
                // 证书校验失败时拒绝连接
                sslErrorHandler?.cancel()

            }
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {

                super.onPageStarted(view, url, favicon)
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

            }
            // Each resource URL is lowercased and checked by ADFilterTool. A match gets an empty
            // WebResourceResponse with null type, encoding and data, so nothing is loaded;
            // otherwise the default handling runs with the lowercased URL.
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                val urlHttp = url?.toLowerCase()
                return if (ADFilterTool.hasAd(this@NewsDetailActivity.applicationContext, urlHttp)) {
                    WebResourceResponse(null, null, null)
                }
                else {
                    super.shouldInterceptRequest(view, urlHttp)
                }

            }
        })
        webView?.setWebChromeClient(object : WebChromeClient() {
            //根据标题判断页面是否加载出错
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                try {
                    // The "error" match is case-insensitive, and a match hides contentLayout; any
                    // exception in the check is caught and printed.
                    if (title.toLowerCase().contains("error") || title.toLowerCase().contains("网页无法打开")) {
                        showWebError()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }


        })
    }

    /**
     * With a network available, it shows the body container and loads the HTML with a null base
     * URL; offline, it hides the container instead.
     */
    private fun initWebViewData(html_data: String) {
        if (isNetworkConnect()) {
            showWebDataLayout()
            webView?.loadDataWithBaseURL(null, html_data, "text/html", "UTF-8", null)
        } else {
            showWebError()
        }

    }

    /**
     * Back steps through the WebView's history while there is any, otherwise it closes the screen.
     */
    override fun onBackPressed() {
        if (webView != null && webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            finish()
        }

    }

    /**
     * Returns false when there is no active network: reading isAvailable on the null info throws,
     * and the catch leaves the default false.
     */
    fun isNetworkConnect(): Boolean {
        var netWorkState = false
        try {
            val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo
            netWorkState = info.isAvailable
        } catch (e: Exception) {
            e.printStackTrace()

        }

        return netWorkState
    }

    fun showWebDataLayout() {
        contentLayout?.visibility = View.VISIBLE
    }

    fun showWebError() {
        contentLayout?.visibility = View.GONE
    }
    /**
     * The WebView is detached from its parent before it is cleared and destroyed, then the
     * reference is dropped; EventBus is unregistered to pair with the registration in onCreate.
     */
    override fun onDestroy() {
        if (webView != null) {
            val parent = webView?.getParent()
            (parent as ViewGroup).removeView(webView)
            webView?.removeAllViews()
            webView!!.setTag(null)
            webView!!.clearHistory()
            webView!!.clearCache(true)
            webView!!.visibility = View.GONE
            webView!!.destroy()
            webView = null
        }
        EventBus.getDefault().unregister(this)
        super.onDestroy()

    }



}
