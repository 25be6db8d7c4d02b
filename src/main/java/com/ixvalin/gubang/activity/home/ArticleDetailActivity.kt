/*
 * Shows an article in the inherited web view. A caller opens the screen with start, passing a
 * BaseWebViewBean as a serialized extra, and initWebView and initData then use its title and url.
 */
package com.ixvalin.gubang.activity.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings

import com.ixvalin.comlibrary.utils.StringUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.base.BaseWebViewActivity
import com.ixvalin.gubang.bean.BaseWebViewBean
import com.ixvalin.gubang.config.ConstantsConfig

class ArticleDetailActivity : BaseWebViewActivity(){

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_article_detail
    }

    override fun initWebView() {
        super.initWebView()
        // Sets the title bar from the received bean; if either the view or the bean is null, no
        // title is set.
        mTitleView?.setTitle(mwebViewReceiveEntity?.title)
        webSettings?.setTextSize(WebSettings.TextSize.NORMAL)
    }

    override fun initData() {
        if(isNetworkConnect()){
            showWebDataLayout()
            // When isHtml is true, url holds HTML text rather than an address. It is passed with
            // the "{{content}}" marker into StringUtils.replaceLabTag over the HTML_STRING
            // template. A null url becomes the text "null".
            if(mwebViewReceiveEntity?.isHtml == true){
                webSettings?.setTextSize(WebSettings.TextSize.NORMAL)
                webView?.loadDataWithBaseURL(null,
                    StringUtils.replaceLabTag(
                        ConstantsConfig.HTML_STRING,
                        "{{content}}",
                        mwebViewReceiveEntity?.url.toString()
                    ), "text/html", "UTF-8",null)
            }else{
                // Otherwise url is loaded directly as a web address.
                webView?.loadUrl(mwebViewReceiveEntity?.url)
            }
        }else {
            showWebError()
        }
    }

    companion object{

        /**
         * Bundle key that start stores the bean under.
         */
        val EXTRA_ENTITY = "extra_entity"

        fun start(context: Context, mwebViewReceiveEntity: BaseWebViewBean?) {
            val intent = Intent(context, ArticleDetailActivity::class.java)
            val bundle = Bundle()
            // putSerializable only accepts a Serializable, so BaseWebViewBean must implement it; a
            // null bean is still stored.
            bundle.putSerializable(EXTRA_ENTITY, mwebViewReceiveEntity)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
