/*
 * Binds each row of the points-level list: the level name goes into one TextView and the level's
 * points, followed by the 积分 suffix, into another. Both then get a text colour chosen by the row's
 * adapter position. Rows 0 to 2 each get their own colour, row 3 and all later rows share one
 * colour, and from row 4 on the text is also set bold.
 */
package com.ixvalin.gubang.adapter.mine

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.LevelBean

class IntegrationRegularLevelInnerAdapter : BaseQuickAdapter<LevelBean, BaseViewHolder>(R.layout.item_level_integration) {
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder?, item: LevelBean?) {

        var tvName = helper?.getView<TextView>(R.id.tv_name)
        var tvInte = helper?.getView<TextView>(R.id.tv_integration)

        tvName?.text = item?.levelName
        // With levelPoints 500 the text reads "500积分". A null item or null levelPoints renders as
        // "null积分", because the string template turns null into text.
        tvInte?.text = "${item?.levelPoints}积分"

        // The holder's adapterPosition picks the style. A null helper gives null here, which falls
        // through to the else branch.
        when(helper?.adapterPosition){
            0 ->{
                tvName?.setTextColor(ContextCompat.getColor(mContext, R.color.c_B09C87))
                tvInte?.setTextColor(ContextCompat.getColor(mContext, R.color.c_B09C87))
            }

            1 ->{
                tvName?.setTextColor(ContextCompat.getColor(mContext, R.color.c_877664))
                tvInte?.setTextColor(ContextCompat.getColor(mContext, R.color.c_877664))
            }


            2 ->{
                tvName?.setTextColor(ContextCompat.getColor(mContext, R.color.c_52463C))
                tvInte?.setTextColor(ContextCompat.getColor(mContext, R.color.c_52463C))
            }

            3 ->{
                tvName?.setTextColor(ContextCompat.getColor(mContext, R.color.c_2E1B0C))
                tvInte?.setTextColor(ContextCompat.getColor(mContext, R.color.c_2E1B0C))
            }

            // Position 4 uses the same colour as position 3 and adds a bold typeface. The else
            // branch repeats this for every later position.
            4 ->{
                tvName?.setTextColor(ContextCompat.getColor(mContext, R.color.c_2E1B0C))
                tvName?.typeface = Typeface.DEFAULT_BOLD
                tvInte?.setTextColor(ContextCompat.getColor(mContext, R.color.c_2E1B0C))
                tvInte?.typeface = Typeface.DEFAULT_BOLD
            }

            else ->{
                tvName?.setTextColor(ContextCompat.getColor(mContext, R.color.c_2E1B0C))
                tvName?.typeface = Typeface.DEFAULT_BOLD
                tvInte?.setTextColor(ContextCompat.getColor(mContext, R.color.c_2E1B0C))
                tvInte?.typeface = Typeface.DEFAULT_BOLD
            }
        }
    }
}
