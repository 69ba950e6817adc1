/*
 * Backs a promo view pager with a page indicator. Twelve PromoFragment pages are created up front,
 * each given its index through the "code" argument, and getItem returns them by index. setCount
 * later narrows how many pages the pager shows, and refresh forwards to a single page. Titles are
 * empty and icons 0, so the indicator gets no text or icon from the adapter.
 */
package com.jalviria.topgames.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalviria.topgames.Fragments.PromoFragment;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * PromoPageAdapter - Pager for viewpager indicator
 */
public class PromoPageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private PromoFragment[] mTabFragment;
    private int mTabCount = 12;

    /**
     * Constructor
     */
    public PromoPageAdapter(Context pContext, FragmentManager pFragmentManager) {
        super(pFragmentManager);

        // The array keeps all twelve slots after setCount, so getItem and refresh accept indexes
        // up to 11 even while fewer pages are shown.
        mTabFragment = new PromoFragment[mTabCount];

        for (int i = 0; i < mTabCount; i++) {
            Bundle arguments = new Bundle();
            arguments.putInt("code", i);
            mTabFragment[i] = new PromoFragment();
            mTabFragment[i].setArguments(arguments);
        }
    }

    public void refresh(int pTab) {
        mTabFragment[pTab].refresh();
    }

    @Override
    public Fragment getItem(int pTab) {
        return mTabFragment[pTab];
    }

    @Override
    public int getCount() {
        return mTabCount;
    }

    /**
     * Pages built before the promos arrived are re-attached on a count change, so they resume and
     * read their promo.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getIconResId(int position) {
        return 0;
    }

    public void setCount(int pCount) {
        // Counts outside 1 to 10 are ignored: setCount(0) or setCount(12) leaves the count as it
        // was, while setCount(5) shows five pages and makes the pager ask getItemPosition again.
        if ((pCount > 0) && (pCount <= 10)) {
            mTabCount = pCount;
            notifyDataSetChanged();
        }
    }

}
