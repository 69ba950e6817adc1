/*
 * Supplies the three profile pages to a view pager: bookmarked games, comments with replies, and
 * profile settings. All three fragments are built once in the constructor, the first two with a
 * "type" code and a "cache" flag of false in their arguments, and getItem hands back those same
 * instances. Page count and titles come from the profile_fragments string array.
 */
package com.jalviria.topgames.Adapter;

import static com.jalviria.topgames.TGService.TGConstant.TAB_COMMENTS_REPLY;
import static com.jalviria.topgames.TGService.TGConstant.TAB_MY_BOOKMARKS;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalviria.topgames.Fragments.FeedFragment;
import com.jalviria.topgames.Fragments.GameFragment;
import com.jalviria.topgames.Fragments.ProfileSettingsFragment;
import com.jalviria.topgames.R;
import com.jalviria.topgames.util.RequestListFragment;

/**
 * PageAdapter - Pager
 */
public class ProfilePageAdapter extends FragmentPagerAdapter {

    private String[] mTabCaption;
    private int mTabCount;
    private RequestListFragment mTabBookmarks;
    private RequestListFragment mTabCommentReply;
    private ProfileSettingsFragment mTabSettings;

    public ProfilePageAdapter(Context pContext, FragmentManager pFragmentManager) {
        super(pFragmentManager);

        // get tab caption from resource array
        mTabCaption = pContext.getResources().getStringArray(R.array.profile_fragments);
        // getItem serves only positions 0 to 2 and returns null elsewhere, so the caption array
        // must not have more than three entries.
        mTabCount = mTabCaption.length;

        // create tabs
        //
        // bookmarks
        Bundle arguments = new Bundle();
        arguments.putInt("type", TAB_MY_BOOKMARKS);
        arguments.putBoolean("cache", false);
        // GameFragment is stored in a RequestListFragment field, so it must extend that class; the
        // same holds for FeedFragment below.
        mTabBookmarks = new GameFragment();
        mTabBookmarks.setArguments(arguments);
        // comments and replies
        arguments = new Bundle();
        arguments.putInt("type", TAB_COMMENTS_REPLY);
        arguments.putBoolean("cache", false);
        mTabCommentReply = new FeedFragment();
        mTabCommentReply.setArguments(arguments);
        // settings
        mTabSettings = new ProfileSettingsFragment();
    }

    public void refresh(int pTab) {

    }

    @Override
    public Fragment getItem(int pTab) {
        if (pTab == 0) {
            return mTabBookmarks;
        } else if (pTab == 1) {
            return mTabCommentReply;
        } else if (pTab == 2) {
            return mTabSettings;
        }
        return null;
    }

    @Override
    public int getCount() {
        return mTabCount;
    }

    @Override
    public CharSequence getPageTitle(int pTab) {
        // The position comes from the pager and must lie below the caption array length.
        return mTabCaption[pTab];
    }

}
