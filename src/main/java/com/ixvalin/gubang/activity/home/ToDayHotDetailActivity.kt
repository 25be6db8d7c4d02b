/*
 * Shows the detail of one hot topic: a collapsing header with cover, background image, title and
 * summary, above a paged, refreshable list of its articles. start() puts the topic bean into the
 * intent, initReceive() reads it back, and initMyData() requests the page named by pageNo for that
 * topic's id. onRefresh() resets pageNo to 1 and onLoadMoreRequested() advances it, and a failed
 * later page steps it back so the same page is asked for again. Article taps send users who are
 * not logged in to sign-in first, and some column articles to the risk evaluation first.
 */
package com.ixvalin.gubang.activity.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.WindowManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixvalin.comlibrary.request.common.CommonsException
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.utils.ToolBarUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.mine.SignInActivity
import com.ixvalin.gubang.activity.order.RiskEvaluationActivity
import com.ixvalin.gubang.activity.specialcolumn.SpecialColumnNewDetailActivity
import com.ixvalin.gubang.adapter.MainNewRecentlyAdapter
import com.ixvalin.gubang.base.BasePagerActivity
import com.ixvalin.gubang.bean.home.HotBean
import com.ixvalin.gubang.bean.home.NewHotBean
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.net.RxRequest
import com.ixvalin.gubang.utils.SpUtils
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_today_hot_detail.*

class ToDayHotDetailActivity : BasePagerActivity() {
    // Built in getBaseQuickAdapter() and used by all the paging callbacks below, which dereference
    // it with !!, so it must exist before the first response arrives.
    private var adapter: MainNewRecentlyAdapter? = null

    override fun getBaseQuickAdapter(): BaseQuickAdapter<*, *>? {
        adapter = MainNewRecentlyAdapter(false)
        adapter?.setMyItemClickListener(object : MainNewRecentlyAdapter.MyItemClickListener{
            override fun itemDeleteClick(position: Int) {
            }

            // Checks run in order: no session id goes to sign-in; otherwise the article opens,
            // unless the risk check on the next lines stops it.
            override fun itemContentClick(position: Int) {
                if(TextUtils.isEmpty(SpUtils.getSessionId())){
                    SignInActivity.start(this@ToDayHotDetailActivity, Bundle())
                    return
                }
                // Closed paid columns require a completed risk evaluation first
                val zlSubscribeType = adapter?.data?.get(position)?.zlSubscribeType
                if(zlSubscribeType == 2){
                    val zlType = adapter?.data?.get(position)?.zlType
                    if(zlType == 1){
                        val isOpen = adapter?.data?.get(position)?.isOpen
                        if(isOpen == 0){
                            // A null evaluation flag counts as not evaluated, so only
                            // zlSubscribeType 2, zlType 1, isOpen 0 together with a flag that is
                            // not exactly true leads to the evaluation screen instead of the
                            // article.
                            if(SpUtils.getHasEvaluation() != true){
                                RiskEvaluationActivity.start(this@ToDayHotDetailActivity, Bundle())
                                return
                            }
                        }
                    }
                }
                NewsDetailActivity.start(this@ToDayHotDetailActivity, adapter?.data?.get(position)?.articleId)
            }

            // Opens the column page for the tapped item's zlId; a null zlId throws here because of
            // the !!.
            override fun setZlHeandClick(position: Int) {
                SpecialColumnNewDetailActivity.start(this@ToDayHotDetailActivity, adapter?.data?.get(position)?.zlId!!)
            }
        })
        return adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_today_hot_detail
    }

    private var zlBean: NewHotBean? = null
    // Page counter shared by the refresh, load-more and response handlers; it starts at 1.
    private var pageNo: Int = 1
    private var pageSize: Int = 20


    override fun initView() {
        super.initView()
        tv_title?.text = "风口详情"
    }

    override fun loadData() {
        super.loadData()
        initReceive()
        initMyData()
        initClick()
    }

    private fun initReceive() {
        // Reads the bean that start() stored under EXTRA_ZL_BEAN; initMyData() then needs its id,
        // so this screen is meant to be opened through start() with a bean that has one.
        zlBean = intent.getSerializableExtra(EXTRA_ZL_BEAN) as NewHotBean?
    }


    private fun initMyData() {
        val api = NetQuestUtils.instance
            .getApi()
        // Each call requests only the page that pageNo holds at that moment; the response handlers
        // below branch on the same field.
        api.hotDetail(zlBean?.id!!,pageNo, pageSize)
            .compose(RxRequest.handleResult())
            .subscribe(object : Rx2CommonsSubscriber<HotBean>() {
                override fun onSuccess(t: HotBean?) {
                    swipeLayout?.isRefreshing = false
                    // Page 1 fills the header and replaces the list; any later page only appends
                    // to it.
                    if (pageNo == 1) {
                        if (t?.wind != null) {
                            GlideUtils.loadPlaceImage(this@ToDayHotDetailActivity, t.wind?.cover, img_hot_second, ContextCompat.getDrawable(this@ToDayHotDetailActivity, R.mipmap.icon_head_simple), ContextCompat.getDrawable(this@ToDayHotDetailActivity, R.mipmap.icon_head_simple))
                            GlideUtils.loadPlaceImage(this@ToDayHotDetailActivity, t.wind?.backgroundCover, img_bg, ContextCompat.getDrawable(this@ToDayHotDetailActivity, R.mipmap.icon_detail_simple), ContextCompat.getDrawable(this@ToDayHotDetailActivity, R.mipmap.icon_detail_simple))
                            tv_user_name?.text = t.wind?.title
                            tv_detail?.text = t.wind?.summary.toString()
                        }
                        // An empty first page shows the empty layout and also ends load-more, so
                        // the list stops asking for page 2.
                        if(t?.windArticlePage==null||ListUtils.isEmpty(t.windArticlePage?.records)){
                            showPageEmpty()
                            adapter!!.loadMoreComplete()
                            adapter!!.loadMoreEnd()
                            return
                        }
                        showPageDataLayout()
                        // The adapter is attached to the list only once page 1 has data.
                        rv_list?.adapter = adapter!!
                        adapter!!.setNewData(t.windArticlePage?.records)
                        adapter!!.loadMoreComplete()
                    } else {
                        // An empty later page ends load-more and leaves the rows already shown in
                        // place.
                        if(t?.windArticlePage==null||ListUtils.isEmpty(t.windArticlePage?.records)){
                            adapter!!.loadMoreComplete()
                            adapter!!.loadMoreEnd()
                            return
                        }
                        adapter!!.addData(t?.windArticlePage?.records!!)
                        adapter!!.loadMoreComplete()

                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String) {
                    super.onFailure(errorCode, errorMsg)
                    swipeLayout?.isRefreshing = false
                    // Undoes the increment from onLoadMoreRequested(); e.g. page 3 fails, pageNo
                    // returns to 2, and the next load-more requests 3 again.
                    if (pageNo > 1) { pageNo--; adapter!!.loadMoreFail(); return }
                    showPageEmpty()
                }

                override fun onError(e: Throwable) {
                    swipeLayout?.isRefreshing = false
                    // CommonsException with code 404 or 444 goes through onFailure(), so a first
                    // page ends on the empty layout instead of the error page.
                    if(e is CommonsException &&(e.code== 404 || e.code== 444)){
                        onFailure(e.code, e.msg)
                        return
                    }
                    // Same rollback as in onFailure() for later pages; only a failed first page
                    // shows the error page.
                    if (pageNo > 1) { pageNo--; adapter!!.loadMoreFail(); return }
                    showPageError()
                }
            })
    }

    private fun initClick() {
        left_drawable?.setOnClickListener { onBackPressed() }
    }

    override fun onRefresh() {
        pageNo = 1
        initMyData()
    }

    // Increments before requesting, so the request below asks for the next page; the failure
    // handlers decrement it again.
    override fun onLoadMoreRequested() {
        pageNo++
        initMyData()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

    }


    companion object {
        /**
         * Intent key that links start() to initReceive().
         */
        val EXTRA_ZL_BEAN = "extra_zl_bean"
        fun start(context: Context, zlBean: NewHotBean?) {
            val intent = Intent(context, ToDayHotDetailActivity::class.java)
            intent.putExtra(ToDayHotDetailActivity.EXTRA_ZL_BEAN, zlBean)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null)
        // Sets the toolbar up over the translucent status bar before the offset listener below
        // starts driving its alpha.
        ToolBarUtils.setToolBarAlPha(this, ContextCompat.getColor(this, R.color.white), AppFragment_AppBarLayout, AppFragment_Toolbar, window)
        // Fade the toolbar and title in as the header collapses
        AppFragment_AppBarLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val alphaDistance = verticalOffset * 1.0f
            val absAlphaDistance = Math.abs(alphaDistance)
            // Collapsed fraction from 0 to 1; e.g. offset -150 with a scroll range of 300 gives
            // 0.5, and only a fully collapsed header (offset -300) reaches 1.0.
            val alpha = absAlphaDistance / appBarLayout.totalScrollRange
            // Only a fully collapsed header switches the status bar style; both branches set the
            // same back icon.
            if (alpha == 1.0f) {
                ToolBarUtils.setWhiteStatusBar(this@ToDayHotDetailActivity.getWindow(), true)
                left_drawable?.setImageResource(R.mipmap.icon_back)
            } else {
                ToolBarUtils.setWhiteStatusBar(this@ToDayHotDetailActivity.getWindow(), false)
                left_drawable?.setImageResource(R.mipmap.icon_back)
            }
            tv_title?.setTextColor(ToolBarUtils.changeAlpha(ContextCompat.getColor(this@ToDayHotDetailActivity, R.color.title_mid_color), alpha))
            AppFragment_Toolbar.setBackgroundColor(ToolBarUtils.changeAlpha(ContextCompat.getColor(this@ToDayHotDetailActivity, R.color.white), alpha))
        }
    }

    override fun showPageDataLayout() {
        // Skips view changes once the activity is finishing; each show method makes exactly one of
        // the list, error and empty layouts visible.
        if (isFinishing) return
        swipeLayout.visibility = View.VISIBLE
        base_page_error_layout.visibility = View.GONE
        base_page_empty_layout.visibility = View.GONE
    }


    override fun showPageEmpty() {
        if (isFinishing) return
        swipeLayout.visibility = View.GONE
        base_page_error_layout.visibility = View.GONE
        base_page_empty_layout.visibility = View.VISIBLE
        base_page_empty_layout.setContentText("暂无文章")

    }

    override fun showError() {
        if (isFinishing) return
        // Uses the base container, error and empty views only when getChildContentLayoutId() is
        // neither 0 nor -1; the retry listener is set in every case.
        if (getChildContentLayoutId() != 0 && getChildContentLayoutId() != -1) {
            layoutBaseContainer?.visibility = View.GONE
            baseErrorLayout?.visibility = View.VISIBLE
            baseEmptyLayout?.visibility = View.GONE
        }
        // Retry goes through onRefresh(), so it always starts again from page 1.
        baseErrorLayout?.setBtnClickListener(View.OnClickListener {
            onRefresh()
        })
    }
}
