/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), the ViewPager tab strip, which
 * no registry serves: the mark under the selected title. It
 * gets the bounds of the title views (in the title row's coordinates) and the pager's page changes.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<Rect> titleBounds);
}
