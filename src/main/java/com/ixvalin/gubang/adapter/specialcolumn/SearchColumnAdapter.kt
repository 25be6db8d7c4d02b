/*
 * Binds search-result column entries into list rows. Each row gets an avatar (with a fallback head
 * icon), a name and a slogan. When a search term has been set, the first case-insensitive match of
 * that term in the name and in the slogan is recolored. convert reads the stored term each time a
 * row is bound, so setSearchText must be called before binding or refreshing for the highlight to
 * appear.
 */
package com.ixvalin.gubang.adapter.specialcolumn

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.GlideUtils
import com.ixvalin.comlibrary.widght.RoundImageView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.SpecialColmnDetailBean

class SearchColumnAdapter : BaseQuickAdapter<SpecialColmnDetailBean, BaseViewHolder>(R.layout.item_search_special_column) {
    /**
     * Null until setSearchText is called; while it is null or empty, convert shows the name and
     * slogan unhighlighted.
     */
    private var searchText: String?=null

    override fun convert(helper: BaseViewHolder?, item: SpecialColmnDetailBean?) {

        val userHead = helper?.getView<RoundImageView>(R.id.img_user_head)
        val useName = helper?.getView<TextView>(R.id.tv_user_name)
        val tvOrder = helper?.getView<TextView>(R.id.tv_desc)
        GlideUtils.loadPlaceImage(mContext, item?.avatarUrl, userHead,
                ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple), ContextCompat.getDrawable(mContext, R.mipmap.icon_head_simple))
        useName?.text = item?.name
        tvOrder?.text = item?.slogan
        if (!TextUtils.isEmpty(searchText)&&!TextUtils.isEmpty(item?.name)&&useName!=null){
            useName?.text = dealTvColor(item?.name!!,searchText!!)
        }
        if (!TextUtils.isEmpty(searchText)&&!TextUtils.isEmpty(item?.slogan)&&tvOrder!=null){
            tvOrder?.text = dealTvColor(item?.slogan!!,searchText!!)
        }

    }
    fun setSearchText(searchText:String){
        this.searchText = searchText
    }

    /**
     * Colors only the first match. Matching ignores case, and the span length comes from the
     * trimmed term. Example: "Gold Notes" with term " note " upper-cases to "GOLD NOTES" and
     * "NOTE", which match at 5, so indices 5 to 9 are colored.
     */
    private fun dealTvColor(vocabulary: String,searchText: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder(vocabulary)
        val redSize = searchText.trim().length
        val redSpan = ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.login_btn_color))// 设置前景色
        // 忽略大小写查找关键字位置
        val start = vocabulary.toUpperCase().indexOf(searchText.trim().toUpperCase())
        // indexOf returns -1 when there is no match, and then the text is returned uncolored.
        if (start!=-1){
            builder.setSpan(redSpan, start, start+redSize,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // 设置字体颜色
        }
        return builder
    }

}
