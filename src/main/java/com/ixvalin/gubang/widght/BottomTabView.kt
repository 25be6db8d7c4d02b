/*
 * A vertically stacked, centered bottom-bar tab that inflates its own icon, title and dot views
 * and swaps icon and title colour with its selected state. setIcon records the normal and selected
 * icon ids that setSelected later switches between, so setIcon has to run before selection changes
 * for both icons to be set.
 */
package com.ixvalin.gubang.widght

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixvalin.gubang.R

/**
 * Describe:自定义底部tab
 */
class BottomTabView : LinearLayout {

    private var img: ImageView? = null
    private var tv_title: TextView? = null
    private var point: TextView? = null
    /**
     * Normal icon id; it stays 0 until setIcon is called.
     */
    private var resId: Int = 0
    private var selectIcon: Int = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Every constructor delegates to super, and this block then inflates the child views once per
     * instance.
     */
    init {
        init()
    }

    private fun init() {
        gravity = Gravity.CENTER
        orientation = LinearLayout.VERTICAL
        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot true the returned view is this tab, so the lookups search its own
        // children.
        val view = inflater.inflate(R.layout.layout_bottom_tabview, this, true)
        tv_title = view.findViewById(R.id.tv_tab_title)
        point = view.findViewById(R.id.tv_end_point)
        img = view.findViewById(R.id.img_bottom)
    }

    fun setText(resId: Int) {
        tv_title!!.setText(resId)
    }

    fun setIcon(resId: Int, selectIcon: Int) {
        this.resId = resId
        this.selectIcon = selectIcon
        img!!.setImageResource(resId)
    }

    /**
     * Selected uses title_blue and selectIcon; deselected restores bottom_bar_normal and the icon
     * given first to setIcon.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            tv_title!!.setTextColor(context.resources.getColor(R.color.title_blue))
            img!!.setImageResource(selectIcon)
        } else {
            tv_title!!.setTextColor(context.resources.getColor(R.color.bottom_bar_normal))
            img!!.setImageResource(resId)
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    fun setPointVisible(visible: Int) {
        point?.visibility = visible
    }
}
