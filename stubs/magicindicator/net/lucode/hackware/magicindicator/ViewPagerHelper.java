// Stands in for MagicIndicator's ViewPagerHelper (net.lucode.hackware.magicindicator.ViewPagerHelper): passes a
// ViewPager's page changes to the indicator, starting from the pager's current page.
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        if (magicIndicator == null || viewPager == null) return;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // The library's ViewPagerHelper only adds the listener; this stub also selects the pager's
        // current page at once.
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
