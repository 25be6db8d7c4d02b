/*
 * Shows one picture, loaded from a URL passed in its arguments. Tapping the picture opens
 * PicNewActivity with the whole picture list and this picture's position. newInstance packs the
 * URL, position and list into the arguments Bundle, and initData reads them back through
 * initReceive before loading and wiring the image.
 */
package com.ixvalin.gubang.fragment.question

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixvalin.gubang.R
import com.ixvalin.gubang.activity.PicNewActivity
import com.ixvalin.gubang.base.BaseFragment

class CodeFragment : BaseFragment() {
    private var url: String? = ""
    private var position: Int? = 0
    private var mPicList: ArrayList<String>? = null

    companion object {
        val EXTRA_URL: String = "extra_url"
        val EXTRA_POSITION: String = "extra_position"
        val EXTRA_PIC_LIST: String = "extra_pic_list"

        /**
         * The three values go into the arguments Bundle under the EXTRA_ keys, so initReceive can
         * read them back later with the same keys.
         */
        fun newInstance(url: String, position: Int, picList: ArrayList<String>): CodeFragment {
            val codeFragment = CodeFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_URL, url)
            bundle.putInt(EXTRA_POSITION, position)
            bundle.putStringArrayList(EXTRA_PIC_LIST, picList)
            codeFragment.arguments = bundle
            return codeFragment
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_code
    }

    override fun initView() {

    }

    private fun initReceive() {
        val bundle = arguments
        url = bundle?.getString(EXTRA_URL)
        // If arguments is null, bundle?.getInt gives null rather than 0, and the tap handler's
        // position!! would then throw.
        position = bundle?.getInt(EXTRA_POSITION)
        mPicList = bundle?.getStringArrayList(EXTRA_PIC_LIST)

        val options = RequestOptions()
                .fitCenter()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE)

        // This needs the fragment's view to exist already, since view!! throws otherwise, so
        // initReceive must run only after the layout is inflated.
        Glide.with(activity!!).load(url).into(view!!.findViewById<ImageView>(R.id.img_pic))
        view?.findViewById<ImageView>(R.id.img_pic)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The list and position are forced non-null here, so a fragment built without its
                // arguments crashes on tap rather than on load.
                PicNewActivity.open(activity!!, mPicList!!, position!!, view!!.findViewById<ImageView>(R.id.img_pic))
            }

        })
    }

    override fun initData() {
        initReceive()
    }

}
