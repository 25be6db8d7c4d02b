/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), the ViewPager tab strip, which
 * no registry serves: what a MagicIndicator shows; it follows the pager's page changes.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
