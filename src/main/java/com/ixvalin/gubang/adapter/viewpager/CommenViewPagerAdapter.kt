/*
 * Feeds a fixed list of fragments to a ViewPager: the page position indexes the list directly, and
 * the page count is the list size.
 */
package com.ixvalin.gubang.adapter.viewpager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * 通用的 Fragment 页面适配器; 标题由 MagicIndicator 提供
 */
class CommenViewPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
