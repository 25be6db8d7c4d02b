/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), the ViewPager tab strip, which
 * no registry serves: a title that tells where its content
 * (the text) lies inside it.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
