/*
 * Builds the pages of the about pager or the help pager, chosen by pType: three about pages
 * (about, version, used) or four help pages (rating, games, users, medals). Each page gets a
 * "type" argument naming its content. All fragments are created in the constructor and returned by
 * index from getItem. As a FragmentStatePagerAdapter it may destroy off-screen pages and keep
 * their saved state, while getItem hands back the same preconstructed instances. Titles come from
 * the matching string array.
 */
package com.jalviria.topgames.Adapter;

import static com.jalviria.topgames.TGService.TGConstant.TABS_ABOUT;
import static com.jalviria.topgames.TGService.TGConstant.TABS_HELP;
import static com.jalviria.topgames.TGService.TGConstant.TAB_ABOUT;
import static com.jalviria.topgames.TGService.TGConstant.TAB_HELP_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TAB_HELP_MEDALS;
import static com.jalviria.topgames.TGService.TGConstant.TAB_HELP_RATING;
import static com.jalviria.topgames.TGService.TGConstant.TAB_HELP_USERS;
import static com.jalviria.topgames.TGService.TGConstant.TAB_USED;
import static com.jalviria.topgames.TGService.TGConstant.TAB_VERSION;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.View;

import com.jalviria.topgames.Fragments.AboutFragment;
import com.jalviria.topgames.Fragments.HelpRatingFragment;
import com.jalviria.topgames.Fragments.SimpleFragment;
import com.jalviria.topgames.R;
import com.viewpagerindicator.IconPagerAdapter;

/**
 * Adapter for View Pager
 */
public class SimplePageAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter, View.OnClickListener {

    private String[] mTabCaption;
    private int mTabCount;
    private Fragment[] mTabFragment;

    public SimplePageAdapter(Context pContext, int pType, FragmentManager fm, Integer pUserId) {
        super(fm);

        // Any other pType leaves the arrays null and the count at 0, so the pager shows no pages.
        if (pType == TABS_ABOUT) {    // about
            // get tab caption from resource array
            mTabCaption = pContext.getResources().getStringArray(R.array.about_fragments);
            // Page counts are fixed here rather than taken from the caption arrays, so
            // about_fragments needs at least 3 entries and help_fragments at least 4.
            mTabCount = 3;
            mTabFragment = new Fragment[mTabCount];
            // about
            Bundle arguments = new Bundle();
            arguments.putInt("type", TAB_ABOUT);
            mTabFragment[0] = new AboutFragment();
            mTabFragment[0].setArguments(arguments);
            arguments = new Bundle();
            arguments.putInt("type", TAB_VERSION);
            mTabFragment[1] = new SimpleFragment();
            mTabFragment[1].setArguments(arguments);
            arguments = new Bundle();
            arguments.putInt("type", TAB_USED);
            mTabFragment[2] = new SimpleFragment();
            mTabFragment[2].setArguments(arguments);
        } else if (pType == TABS_HELP) { // help
            // get tab caption from resource array
            mTabCaption = pContext.getResources().getStringArray(R.array.help_fragments);
            mTabCount = 4;
            mTabFragment = new Fragment[mTabCount];
            // rating help
            Bundle arguments = new Bundle();
            arguments.putInt("type", TAB_HELP_RATING);
            mTabFragment[0] = new HelpRatingFragment();
            mTabFragment[0].setArguments(arguments);
            arguments = new Bundle();
            arguments.putInt("type", TAB_HELP_GAMES);
            mTabFragment[1] = new SimpleFragment();
            mTabFragment[1].setArguments(arguments);
            arguments = new Bundle();
            arguments.putInt("type", TAB_HELP_USERS);
            mTabFragment[2] = new SimpleFragment();
            mTabFragment[2].setArguments(arguments);
            arguments = new Bundle();
            arguments.putInt("type", TAB_HELP_MEDALS);
            mTabFragment[3] = new SimpleFragment();
            mTabFragment[3].setArguments(arguments);
        }
    }

    public void refresh(int pTab) {

    }

    @Override
    public Fragment getItem(int pTab) {
        // The position must be below mTabCount, since the array holds exactly that many fragments.
        return mTabFragment[pTab];
    }

    @Override
    public int getCount() {
        return mTabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the caption index inside the page range; with 3 about pages, position 4
        // would give caption 1.
        return mTabCaption[position % mTabCount];
    }

    @Override
    public int getIconResId(int position) {
        return 0;
    }

    @Override
    public void onClick(View view) {
        Log.d("test5", "-------------------------------");
    }
}
