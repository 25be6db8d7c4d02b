/*
 * Shows a full-screen gallery of image URLs that the user pages through sideways, starting at a
 * chosen index, with a shared-element transition from the tapped ImageView. open packs the URL
 * list and start index into the intent. initView reads the index and calls initPicView, which
 * builds the adapter and RecyclerView. loadData then hands the list to the adapter and scrolls to
 * that index. A PagerSnapHelper settles the list on one image at a time, and a scroll listener
 * keeps currentPos and the "n/total" counter in step; tapping an image or the back icon leaves
 * through onBackPressed.
 */
package com.ixvalin.gubang.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.util.Pair
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.gubang.R
import com.ixvalin.gubang.base.BaseActivity
import com.github.chrisbanes.photoview.PhotoView

class PicNewActivity : BaseActivity(){
    /**
     * Index of the first visible image. It is seeded from the intent in initView, used by loadData
     * for the first scroll, then overwritten on every scroll event.
     */
    private  var currentPos :Int = 0
    companion object {
        const val EXTRAL_URL = "extral_url"
        const val EXTRAL_POSITION= "extral_position"
        /**
         * The same name goes on the caller's ImageView (through Pair in open) and on the
         * RecyclerView in loadData, so the system can match the two views for the transition.
         */
        const val VIEW_NAME_HEADER_IMAGE  ="detail:header:image"
        fun open(activity: Activity,urlList:ArrayList<String>, position: Int,view: ImageView){
            // An empty list throws instead of opening a gallery with nothing to show.
            if (ListUtils.isEmpty(urlList))
                throw   RuntimeException("url is null ")
            else {
                val bundle = Bundle().apply {
                    putStringArrayList(EXTRAL_URL, urlList)
                    putInt(EXTRAL_POSITION, position)
                }
                val intent = Intent(activity, PicNewActivity::class.java)
                intent.putExtras(bundle)
                // Scene transitions exist only from API 21; older devices start the activity
                // without the shared-element animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, Pair(view, VIEW_NAME_HEADER_IMAGE))
                    ActivityCompat.startActivity(activity,
                            intent,compat.toBundle() )
                }else{
                    activity.startActivity(intent,bundle)
                }

            }
        }
    }

    private var  pictureAdapter :BaseQuickAdapter<String,BaseViewHolder> ?= null
    override fun getLayoutId(): Int =R.layout.activity_pic_new
    override fun getChildContentLayoutId(): Int = 0
    override fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        }
        findViewById<ImageView>(R.id.back_iv) ?. apply {
            setOnClickListener {
                this@PicNewActivity.onBackPressed()
            }
        }
        // Falls back to the first image when the extra is absent.
        currentPos = intent.getIntExtra(EXTRAL_POSITION,0)
        initPicView()
    }

    override fun loadData() {
        val arrayData = intent.getStringArrayListExtra(EXTRAL_URL)
        ViewCompat.setTransitionName(findViewById<RecyclerView>(R.id.content_rv), VIEW_NAME_HEADER_IMAGE)
        // The safe call means that if initView has not built the adapter yet, no data is set and
        // the list stays empty.
        pictureAdapter ?. setNewData(arrayData)
        findViewById<RecyclerView>(R.id.content_rv) ?. apply {
            // Jumps straight to the start image without animating through the earlier ones.
            scrollToPosition(currentPos)
        }
    }


    private fun  initPicView(){
        // Each row binds one URL into a zoomable PhotoView; fitCenter scales the whole image to
        // fit inside the view. A single tap on the photo closes the gallery, like the back icon.
        pictureAdapter = object :BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_xunke_review_rv){
            override fun convert(helper: BaseViewHolder, item: String) {
                val photoview = helper.getView<PhotoView>(R.id.picture_iv)
                val options = RequestOptions().fitCenter()
                Glide.with(this@PicNewActivity).load(item).apply(options).into(photoview)
                photoview.setOnPhotoTapListener { _, _, _ ->
                    this@PicNewActivity.onBackPressed()
                }
            }
        }
        // Horizontal and not reversed, so index 0 is the leftmost page and scrollToPosition
        // indexes match the URL list.
        val linearLayoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);



        findViewById<RecyclerView>(R.id.content_rv) ?. apply {
            layoutManager = linearLayoutManager
        }

        // The snap helper makes each fling settle on a single item, which gives pager-like paging.
        // It is attached last, once the layout manager and adapter are set.
        var  pagerHelper = PagerSnapHelper()

        findViewById<RecyclerView>(R.id.content_rv) ?. apply {
            adapter = pictureAdapter
        }
        findViewById<RecyclerView>(R.id.content_rv) ?. apply {
            addOnScrollListener(object :RecyclerView.OnScrollListener(){
                @SuppressLint("SetTextI18n")
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                    // For example, if the first visible index is 2 and there are 5 URLs, the
                    // counter reads "3/5".
                    this@PicNewActivity.currentPos = linearLayoutManager.findFirstVisibleItemPosition()
                    this@PicNewActivity.findViewById<TextView>(R.id.current_position_tv) ?. apply {
                        text = "${currentPos + 1}/${pictureAdapter ?. data?.size}"
                    }
                    super.onScrolled(recyclerView, dx, dy)
                }
            })
        }
        pagerHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.content_rv))
    }
}
