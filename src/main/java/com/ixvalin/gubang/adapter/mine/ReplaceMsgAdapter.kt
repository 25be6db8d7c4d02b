/*
 * Formats comment-reply messages as one colored line built with Html.fromHtml. The line holds the
 * sender's name, then a red "回复" marker and the target name when toNickName is present, then the
 * comment text. Deleted entries show the delete label and drop the comment text, keeping only the
 * names.
 */
package com.ixvalin.gubang.adapter.mine

import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.mine.CommentMsgBean

class ReplaceMsgAdapter: BaseQuickAdapter<CommentMsgBean, BaseViewHolder>(R.layout.item_repalce_msg){

    override fun convert(helper: BaseViewHolder?, item: CommentMsgBean?) {
        val content = helper?.getView<TextView>(R.id.tv_pinglunneirong)

        val delete = helper?.getView<TextView>(R.id.tv_delete)

        // Only isDel equal to 1 counts as deleted; any other value, including a null item, takes
        // the full-text branch.
        if (item?.isDel == 1){

            delete?.visibility = View.VISIBLE

            content?.text = if(TextUtils.isEmpty(item.toNickName)){
                Html.fromHtml("<font color='#2D2D2D'>" + escapeHtml(item.fromNickName) + ": </font>")
            }else{
                Html.fromHtml("<font color='#2D2D2D'>" + escapeHtml(item.fromNickName) + " </font><font color='#E90708'>回复 </font><font color='#2D2D2D'>"+escapeHtml(item.toNickName)+": </font>")
            }

        }else{
            delete?.visibility = View.GONE

            // TextUtils.isEmpty treats null and "" alike, so a message with no target reads "Name:
            // text" and one with a target reads "Name 回复 Other: text".
            content?.text =   if(TextUtils.isEmpty(item?.toNickName)){
                Html.fromHtml("<font color='#2D2D2D'>" + escapeHtml(item?.fromNickName) + ": </font><font color='#B2B2B2'>"+ escapeHtml(item?.content) + " </font>")
            }else{
                Html.fromHtml("<font color='#2D2D2D'>" + escapeHtml(item?.fromNickName) + " </font><font color='#E90708'>回复 </font><font color='#2D2D2D'>"+escapeHtml(item?.toNickName)+": </font><font color='#B2B2B2'>"+ escapeHtml(item?.content) + " </font>")
            }
        }
    }

    // User text is escaped so it is shown literally instead of being parsed as markup
    private fun escapeHtml(text: String?): String? = if (text == null) null else TextUtils.htmlEncode(text)
}
