/*
 * Shows a shareable card image and lets the user share it to one of four social platforms.
 * loadData first reads the id and type extras, then requests the card whose endpoint depends on
 * the type. On success, Glide loads the returned cardUrl as an uncached bitmap, fits the ImageView
 * to the image's aspect ratio, and builds a grid of platform icons. Tapping an icon asks for
 * storage permissions and then shares that same bitmap. The icon's position selects the platform,
 * and a completed share is reported with the type and id.
 */
package com.ixvalin.gubang.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.request.Response
import com.ixvalin.comlibrary.utils.ClickUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.adapter.SimplePicAdapter
import com.ixvalin.gubang.base.BaseActivity
import com.ixvalin.gubang.helper.WXInteractionHelper
import com.ixvalin.gubang.net.NetQuestUtils
import com.ixvalin.gubang.net.Rx2CommonsSubscriber
import com.ixvalin.gubang.utils.ShareUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_share_card.*
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

class ShareActivity : BaseActivity() {


    companion object {
        val EXTRA_id = "extra_id"
        val EXTRA_TYPE = "extra_type"

        /**
         * Passes id and type as Int extras so initReceive can read them back under the same keys.
         */
        fun start(context: Context, id: Int, type: Int) {
            val intent = Intent(context, ShareActivity::class.java)
            intent.putExtra(EXTRA_id, id)
            intent.putExtra(EXTRA_TYPE, type)
            context.startActivity(intent)
        }
    }

    /**
     * Item position 0 in the share grid. WCHAT, WEIBO and mQQ cover positions 1 to 3, and setItem
     * matches a tapped position against these four values.
     */
    var WX = 0
        private set
    private var adapter: SimplePicAdapter? = null
    private var shareClick: Boolean = false
    private var id: Int? = -1
    private var mType: Int? = -1

    val WCHAT = 1
    val WEIBO = 2
    val mQQ = 3

    /**
     * Card type codes compared with mType. A type matching neither SHARE_ARTICAL nor
     * SHARE_QUESTION falls back to the default card request in initShareData.
     */
    var SHARE_ARTICAL = 1 //文章卡片
    var SHARE_QUESTION = 2 //题目卡片
    var SHARE_FAST_READ = 3 //快速阅读卡片

    override fun getLayoutId(): Int {
        return -1
    }

    override fun getChildContentLayoutId(): Int {
        return R.layout.activity_share_card
    }

    override fun initView() {
        mTitleView?.setTitle("分享")
    }

    override fun onResume() {
        super.onResume()

    }


    /**
     * Extras must be read before the request, because initShareData uses id and mType to choose
     * and parameterise the call.
     */
    override fun loadData() {
        initReceive()
        initShareData()
    }

    /**
     * Runs each time a card bitmap is ready. Every click listener captures that bitmap, so the
     * shared image is the one currently shown.
     */
    fun initShareItem(bitMap: Bitmap?) {

        rv_grid.layoutManager = GridLayoutManager(this, 4)
        if (adapter == null) {
            adapter = SimplePicAdapter()
        }
        rv_grid.adapter = adapter
        // Cleared first so a repeated call does not append a second set of icons.
        dataList.clear()
        // The range includes 4, which matches no branch, so exactly four icons are added in the
        // order that the position constants in setItem expect.
        for (i in 0..4) {
            when (i) {
                0 -> dataList.add(R.mipmap.icon_share_wechart)
                1 -> dataList.add(R.mipmap.icon_share_friend)
                2 -> dataList.add(R.mipmap.icon_share_weibo)
                3 -> dataList.add(R.mipmap.icon_share_qq)
            }
        }

        adapter?.setNewData(dataList)
        adapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                //快速防抖
                if (ClickUtils.isFastDoubleClick()) {
                    return
                }
                val rxPermission = RxPermissions(this@ShareActivity)
                // The consumer gets true only when both permissions are granted. On denial nothing
                // is shared and no message is shown.
                rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(Consumer<Boolean> { aBoolean ->
                            if (aBoolean == null) {
                                throw NullPointerException()
                            } else {
                                if (aBoolean) {
                                    setItem(position, this@ShareActivity, bitMap)
                                }
                            }
                        })

            }
        })
    }


    /**
     * Maps a grid position to a platform name and shares the bitmap there. The bitmap is asserted
     * non-null, so a null value throws before any sharing starts.
     */
    fun setItem(position: Int, context: Context, bitMap: Bitmap?) {
        var shareName = ""
        shareClick = true
        when (position) {
            WX -> shareName = Wechat.NAME
            WCHAT -> shareName = WechatMoments.NAME
            WEIBO -> shareName = SinaWeibo.NAME
            mQQ -> shareName = QQ.NAME
        }

        ShareUtils.shareImageBitmap(bitMap!!, shareName, object : PlatformActionListener {
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>) {
                Log.e("share", "分享成功")
                // Reports the completed share. A null type falls back to SHARE_FAST_READ and a
                // null id to 0, but initReceive's -1 defaults are passed through unchanged.
                WXInteractionHelper.getShareInteraction(mType ?: SHARE_FAST_READ, id ?: 0)

            }

            override fun onError(platform: Platform, i: Int, throwable: Throwable) {
                Log.e("share", "onError")
            }

            override fun onCancel(platform: Platform, i: Int) {
                Log.e("share", "onCancel")
            }
        })
    }

    private val dataList = ArrayList<Int>()


    private fun initReceive() {
        val receiver = intent
        if (receiver != null) {
            // A missing extra yields -1, which matches no card type and makes initShareData use
            // the default card request.
            id = receiver.getIntExtra(EXTRA_id, -1)
            mType = receiver.getIntExtra(EXTRA_TYPE, -1)
        }
    }

    /**
     * 获取分享资源数据
     */
    private fun initShareData() {
        showLoading()

        // The default request. It is replaced only for types 1 and 2, so type 3 or -1 requests
        // this card with the same id.
        var observable = NetQuestUtils.getInstance().api.shareZLCard(id?:-1)
        when (mType) {
            SHARE_ARTICAL -> {
                observable = NetQuestUtils.getInstance().api.shareArticleCard(id?:-1)
            }

            SHARE_QUESTION -> {
                observable = NetQuestUtils.getInstance().api.shareQuestionCard(id?:-1)
            }
        }



        // The network call runs on the io scheduler and results arrive on the main thread, where
        // the views are touched. Every terminal callback hides the loading indicator.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Rx2CommonsSubscriber<Response<Any>>() {
                    override fun onSuccess(response: Response<Any>?) {
                        hideLoading()
                        // Disk and memory caching are both turned off, so each visit fetches a
                        // fresh card image.
                        val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        Glide.with(this@ShareActivity)
                                .asBitmap()
                                .load(response?.cardUrl)
                                .apply(requestOptions)
                                .into(object : SimpleTarget<Bitmap>() {

                                    @SuppressLint("CheckResult")
                                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                        // Posted so the ImageView has been laid out and its width
                                        // is measured before the height is derived.
                                        findViewById<ImageView>(R.id.img)?.post({
                                            val width = findViewById<ImageView>(R.id.img).width
                                            val layoutParams = findViewById<ImageView>(R.id.img).layoutParams as LinearLayout.LayoutParams
                                            // Height divided by width, rounded half-up to three
                                            // decimals. For example, a 800×1200 bitmap gives
                                            // 1.500, and an ImageView 1080 wide then gets a height
                                            // of 1620.
                                            val scale = BigDecimal.valueOf(resource.height.toDouble()).divide(BigDecimal.valueOf(resource.width.toDouble()), 3, BigDecimal.ROUND_HALF_UP)
                                            layoutParams.width = width
                                            layoutParams.height = (width * scale.toDouble()).toInt()
                                            findViewById<ImageView>(R.id.img).layoutParams = layoutParams
                                        })

                                        Glide.with(this@ShareActivity).load(resource).apply(requestOptions).into(img)
                                        // The share grid is built only after the bitmap is
                                        // available, so no icon can be tapped before there is
                                        // something to share.
                                        initShareItem(resource)


                                    }
                                })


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
}
