package com.ixvalin.gubang.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.http.SslError
import android.os.Build
import android.support.annotation.RequiresApi
import android.text.TextUtils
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

import com.ixvalin.comlibrary.utils.ADFilterTool
import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.question.CodeDetailActivity
import com.ixvalin.gubang.bean.BaseWebViewBean

import kotlinx.android.synthetic.main.activity_base_webview.*

open class BaseWebViewActivity :BaseActivity() {

    open var webView: WebView ?= null
    private val EXTRA_ENTITY="extra_entity"
    open var mwebViewReceiveEntity:BaseWebViewBean ?= null
    var webSettings: WebSettings?= null



    override fun getLayoutId() = -1

    override fun getChildContentLayoutId()= R.layout.activity_base_webview

    override fun initView() {

    }

    // initReceive must run first because initTitleTop and initWebView read mwebViewReceiveEntity,
    // and initData needs the WebView that initWebView creates.
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun loadData() {
        initReceive()
        initTitleTop()
        initWebView()
        initData()
    }

    private fun initReceive() {
        // A missing extra leaves the entity null, which the later code tolerates through safe
        // calls; an extra of another type makes this cast throw.
        mwebViewReceiveEntity= intent?.extras?.getSerializable(EXTRA_ENTITY) as BaseWebViewBean ?
    }
    private fun initTitleTop() {
        setTitle(mwebViewReceiveEntity?.title)
        // The back arrow goes through onBackPressed, so it steps back through the page history
        // before closing the screen.
        mTitleView?.setLeftClick(View.OnClickListener {
            onBackPressed()
        })
    }


    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    open fun initWebView() {
        // The WebView is built in code with the application context and added to rl_content, and
        // onDestroy removes it from that parent again.
        webView=WebView(applicationContext)
        webView?.apply {
            isVerticalScrollBarEnabled=false
            val params= FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT)
            webView?.layoutParams=params
            rl_content.addView(webView)
        }
        webView?.let {
            // initCookie runs before any URL is loaded, so cookies a subclass sets are in place
            // for the first request made in initData.
            initCookie()
            webSettings=it.settings
            webSettings?.javaScriptEnabled=true//设置浏览器js可用
            webSettings?.setDefaultZoom(WebSettings.ZoomDensity.FAR)//设置网页初始化比例
            webSettings?.allowFileAccess=true
            // When isHtml is true the text is shown LARGEST; when it is false or the bean is null,
            // the text stays NORMAL.
            if (mwebViewReceiveEntity?.isHtml==true) {
                    webSettings?.textSize= WebSettings.TextSize.LARGEST//设置网页字体大小
                }else{
                    webSettings?.textSize= WebSettings.TextSize.NORMAL//设置网页字体大小
                }

            webSettings?.layoutAlgorithm= WebSettings.LayoutAlgorithm.SINGLE_COLUMN//设置单列排版

            webSettings?.domStorageEnabled=true

            webSettings?.setAppCacheEnabled(false)
            webSettings?.cacheMode= WebSettings.LOAD_DEFAULT//默认加载模式


            webSettings?.useWideViewPort=true//支持viewport，配合下面一句使页面适应屏幕
            webSettings?.loadWithOverviewMode=true//页面缩放至屏幕宽度
        }

        registerListener()
        webViewInterFace()
    }

    open fun initCookie() {

    }

    private fun registerListener() {
        //监听网页
        webView?.webViewClient=object :WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (mwebViewReceiveEntity?.isHtml ==true&&url?.contains("stock://")==true){
                        var mUrl=StringUtils.replaceLab(url,"stock://")
                        CodeDetailActivity.start(this@BaseWebViewActivity,mUrl)
                }else{
                    webView?.loadUrl(url)
                }
                return true//由当前WebView处理跳转
            }

            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?
                                         , request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedSslError(view: WebView?
                                            , handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()//证书错误时取消加载
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                // The lowercased URL is what the ad filter checks and also what super receives.
                var url=url?.toLowerCase()
                    if (ADFilterTool.hasAd(applicationContext, url)){
                        // Returning a response with null MIME type, encoding and data makes the
                        // WebView use it in place of the matched resource.
                        return WebResourceResponse(null, null, null)
                     }
                return super.shouldInterceptRequest(view, url)
            }
        }

        //监听进度
        webView?.webChromeClient=object :WebChromeClient() {
            private val PROGRESS_FULL=100
            override fun onProgressChanged(view: WebView, newProgress: Int) {

                // At 100 the bar hides. Any lower value shows it again and sets its progress, so
                // each new load brings it back.
                if (newProgress==PROGRESS_FULL){
                    myProgressBar.visibility=View.GONE
                }else{
                    if (View.GONE==myProgressBar.visibility){
                        myProgressBar.visibility=View.VISIBLE
                    }
                    myProgressBar.progress=newProgress
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                try {
                    // A title containing "error" (in any letter case) or the listed phrase
                    // switches to the error layout. Otherwise the page title is used only when the
                    // bean gives no title.
                    if (title.toLowerCase().contains("error") || title.toLowerCase().contains("网页无法打开")) {
                        showWebError()
                    }else{
                        if (mwebViewReceiveEntity==null || TextUtils.isEmpty(mwebViewReceiveEntity?.title)){
                            mTitleView?.setTitle(title)//设置title
                        }
                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    open fun webViewInterFace() {


    }

    open fun initData() {
        // Without a network the error layout is shown instead, and its retry button calls initData
        // again, which repeats this check.
        if (isNetworkConnect()){
            showWebDataLayout()
            webView?.loadUrl(mwebViewReceiveEntity?.url )
        }else{
            showWebError()
        }
    }

    override fun onBackPressed() {
        // The back key moves through the WebView history first and closes the activity only when
        // there is no page to go back to.
        if (webView!=null && webView?.canGoBack()==true){
            webView?.goBack()
        }else{
            this@BaseWebViewActivity.finish()
        }
    }

    open fun isNetworkConnect(): Boolean {
        var isCheck=false
        try {
            var manager= getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            var info=manager.activeNetworkInfo
            // With no active network, activeNetworkInfo is null, so this access throws, the catch
            // swallows the exception, and false is returned.
            if (info.isAvailable){
                isCheck=true
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return isCheck
    }

    open fun showWebDataLayout() {
        rl_content.visibility=View.VISIBLE
        base_webView_error_layout.visibility=View.GONE
    }

    open fun showWebError() {
        rl_content.visibility=View.GONE
        base_webView_error_layout.visibility=View.VISIBLE
        // The listener is set again on every call, so the button always calls initData, which
        // re-checks the network.
        base_webView_error_layout.setBtnClickListener(View.OnClickListener {
            initData()
        })
    }

    override fun onDestroy() {
        if (webView!=null) {
            (webView?.parent as ViewGroup).removeView(webView)
            webView?.removeAllViews()
            webView?.tag = null
            webView?.clearHistory()
            webView?.clearCache(true)
            webView?.visibility=View.GONE
            webView?.destroy()
            // Setting the field to null turns any later safe call on webView into a no-op.
            webView=null
        }
        super.onDestroy()
    }



}
