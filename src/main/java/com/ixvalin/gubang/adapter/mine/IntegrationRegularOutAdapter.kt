/*
 * Binds a two-section points-rules list in which each outer row holds a title, a nested
 * RecyclerView and an empty-state view. Row 0 is titled 积分级别 and shows the item's levelList
 * through IntegrationRegularLevelInnerAdapter. Every other row is titled 如何获取积分 and turns the
 * item's pointsSettingList into four fixed sentences shown through IntegrationRegularInnerAdapter.
 * Either section shows the empty view instead when its list is empty. Clicks in an inner list go
 * to the listener registered with setInnerItemClick, together with the outer row's position.
 */
package com.ixvalin.gubang.adapter.mine

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixvalin.comlibrary.utils.ListUtils
import com.ixvalin.comlibrary.widght.CommonEmptyView
import com.ixvalin.gubang.R
import com.ixvalin.gubang.bean.IntegrationBean
import com.ixvalin.gubang.bean.PointsSettingBean

import java.util.ArrayList

//外层adapter
class IntegrationRegularOutAdapter : BaseQuickAdapter<IntegrationBean, BaseViewHolder>(R.layout.item_special_column) {

    /**
     * This is null until setInnerItemClick is called, and inner clicks are dropped while it stays
     * null.
     */
    private var mInnerItemClickListener: OnInnerItemClickListener? = null

    interface OnInnerItemClickListener {
        /**
         * position is the index inside the inner list, and parentPosition is the outer row that
         * contains it.
         */
        fun onInnerItemClick(position: Int, parentPosition: Int)
    }

    fun setInnerItemClick(innerItemClickListener: OnInnerItemClickListener?) {
        mInnerItemClickListener = innerItemClickListener
    }

    override fun convert(helper: BaseViewHolder?, item: IntegrationBean?) {

        var recyc = helper?.getView<RecyclerView>(R.id.rv_inner_list)
        // The empty view is looked up by an id from the common library's R, not this app's R.
        var emptyLayout = helper?.getView<CommonEmptyView>(com.ixvalin.comlibrary.R.id.base_page_empty_layout)
        var tvName = helper?.getView<TextView>(R.id.tv_column_name)


        // Holds whichever inner adapter the branch below picks. The star projection lets one
        // variable hold either adapter type.
        var mAdapter: BaseQuickAdapter<*, *>? = null

        //第0项显示积分级别，其余显示积分获取方式
        when(helper?.adapterPosition){
            0-> {
                tvName?.text = "积分级别"


                if (!ListUtils.isEmpty(item?.levelList)) {
                    emptyLayout?.visibility = View.GONE
                    recyc?.visibility = View.VISIBLE
                    // Reuses a level adapter already set on the recycled RecyclerView, so a rebind
                    // only swaps the data.
                    mAdapter = if (recyc?.adapter !is IntegrationRegularLevelInnerAdapter) IntegrationRegularLevelInnerAdapter() else recyc.adapter as IntegrationRegularLevelInnerAdapter
                    // A new LinearLayoutManager is set on every bind, replacing any left from an
                    // earlier binding of the recycled view.
                    recyc?.layoutManager = LinearLayoutManager(mContext)
                    recyc?.adapter = mAdapter

                    mAdapter?.setNewData(item?.levelList)

                    // The listener is replaced on each bind. It reads helper.adapterPosition when
                    // the click happens, so the parent position it reports is the holder's
                    // position at click time.
                    mAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<*, BaseViewHolder>?, view: View?, position: Int) {
                            mInnerItemClickListener?.onInnerItemClick(position, helper?.adapterPosition!!)
                        }
                    })
                } else {
                    emptyLayout?.visibility = View.VISIBLE
                    recyc?.visibility = View.GONE
                }
            }
            else ->{
                tvName?.text = "如何获取积分"
                if (!ListUtils.isEmpty(item?.pointsSettingList)) {
                    emptyLayout?.visibility = View.GONE
                    recyc?.visibility = View.VISIBLE
                    //添加内容bean
                    mAdapter = if (recyc?.adapter !is IntegrationRegularInnerAdapter) IntegrationRegularInnerAdapter() else recyc.adapter as IntegrationRegularInnerAdapter
                    // Builds exactly four rows, one for each value of i, and each row carries only
                    // a content sentence. Values are looked up by setting id and default to 0 when
                    // the id is absent or its maxPoints is null. For example, id 1 with maxPoints
                    // 5 yields "1、每次分享可获得5个积分奖励，分享的越多赚得越多。".
                    var pointSetting = ArrayList<PointsSettingBean>()
                    for (i in 0..3){
                        var pointSettingBean = PointsSettingBean()
                        when(i){
                            0->{//1分享数据
                                var sharePoint = 0
                                // pointsSettingList is non-empty here (checked above). If no
                                // setting has the id, the value stays 0.
                                for (pointsSetting in item?.pointsSettingList!!){
                                    if (pointsSetting.id == 1){
                                        sharePoint = pointsSetting.maxPoints ?: 0
                                        break
                                    }
                                }
                                pointSettingBean.content = "1、每次分享可获得${sharePoint}个积分奖励，分享的越多赚得越多。"
                            }

                            1 ->{//2.签到数据
                                var signPoint = 0
                                var cyclePoint = 0
                                // The scan stops at the first id 8, so an id 7 that comes after it
                                // in the list is never read and signPoint stays 0. If id 7 repeats
                                // before that point, the last one read wins.
                                for (pointsSetting in item?.pointsSettingList!!){
                                    if (pointsSetting.id == 7){
                                        signPoint = pointsSetting.maxPoints ?: 0

                                    }

                                    if (pointsSetting.id == 8){
                                        cyclePoint = pointsSetting.maxPoints ?: 0
                                        break
                                    }
                                }

                                pointSettingBean.content = "2、每日签到可获得${signPoint}个积分奖励，一周内连续签到可每日递增${cyclePoint}个积分奖励。"
                            }

                            2->{//3.评论数据
                                var comment = 0
                                var commentMax = 0
                                // The same ordering rule applies: the loop ends at the first id 6,
                                // so only id 5 entries before it are seen, and the last of them
                                // wins.
                                for (pointsSetting in item?.pointsSettingList!!){
                                    if (pointsSetting.id == 5){
                                        comment = pointsSetting.maxPoints ?: 0
                                    }

                                    if (pointsSetting.id == 6){
                                        commentMax = pointsSetting.maxPoints ?: 0
                                        break
                                    }
                                }
                                pointSettingBean.content = "3、每次评论可获得${comment}个积分奖励，最多可获得${commentMax}个积分"
                            }

                            3->{//4.充值数据
                                var ratio = 0
                                for (pointsSetting in item?.pointsSettingList!!){
                                    if (pointsSetting.id == 11){
                                        ratio = pointsSetting.maxPoints ?: 0
                                        break
                                    }

                                }
                                // With maxPoints 10 on id 11, the sentence ends in "1:10的积分奖励".
                                pointSettingBean.content = "4、充值研豆可获得1:${ratio}的积分奖励"
                            }
                        }
                        pointSetting.add(pointSettingBean)
                    }




                    recyc?.layoutManager = LinearLayoutManager(mContext)
                    recyc?.adapter = mAdapter

                    // setNewData hands the four built rows to the inner adapter. pointsSettingList
                    // itself is never shown directly.
                    mAdapter?.setNewData(pointSetting)

                    mAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<*, BaseViewHolder>?, view: View?, position: Int) {
                            mInnerItemClickListener?.onInnerItemClick(position, helper?.adapterPosition!!)
                        }
                    })
                } else {
                    emptyLayout?.visibility = View.VISIBLE
                    recyc?.visibility = View.GONE
                }
            }
        }


    }
}
