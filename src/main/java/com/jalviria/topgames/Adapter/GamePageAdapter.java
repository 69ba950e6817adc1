/*
 * Supplies the pages of a game screen (comments, description, categories, labels) to a ViewPager
 * through a FragmentPagerAdapter; the tab titles and count come from a string array resource.
 * Every page fragment gets the same bundle holding the game as a Parcelable. act() forwards a
 * comment deletion to the comments page, and instantiateItem keeps that field pointed at the
 * fragment the pager shows.
 */
package com.jalviria.topgames.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.Fragments.GameCategoryFragment;
import com.jalviria.topgames.Fragments.GameCommentsFragment;
import com.jalviria.topgames.Fragments.GameDescrFragment;
import com.jalviria.topgames.Fragments.GameLabelFragment;
import com.jalviria.topgames.R;
import com.jalviria.topgames.util.RequestFragment;

public class GamePageAdapter extends FragmentPagerAdapter {
	
	TopGamesDescr mGame;
	/**
	 * Action code that act() matches in order to delete comment pId on the comments page.
	 */
	public static int ACT_COMMENT_DEL = 1;
	private String[] mTabCaption;
	private int mTabCount;
	private GameCommentsFragment mTabFragmentComments;
	private RequestFragment mTabFragmentDescr;
	private RequestFragment mTabFragmentCategory;
	private RequestFragment mTabFragmentLabel;
		
	public GamePageAdapter(Context pContext, FragmentManager fm, TopGamesDescr pGame) {
		super(fm);
		mGame = pGame;
		mTabCaption = pContext.getResources().getStringArray(R.array.game_fragments);
		// The page count is the caption array's length, so getCount() and getPageTitle() stay in
		// step.
		mTabCount = mTabCaption.length;
		Bundle bundle;
		
		// all tabs share the same arguments bundle
		bundle = new Bundle();
		bundle.putParcelable("game", pGame);			
		// The fragments are built here, not in getItem, so act() can reach the comments tab
		// through a field; instantiateItem swaps in the one a recreated screen restored.
		mTabFragmentComments = new GameCommentsFragment();
		mTabFragmentComments.setArguments(bundle);
		
		mTabFragmentDescr = new GameDescrFragment();
		mTabFragmentDescr.setArguments(bundle);
		
		mTabFragmentCategory = new GameCategoryFragment();
		mTabFragmentCategory.setArguments(bundle);
		
		mTabFragmentLabel = new GameLabelFragment();
		mTabFragmentLabel.setArguments(bundle);
		
		
	}

	public void refresh(int pTab) {
	}
	
	public void act(int pAct, int pId) {
		if (pAct == ACT_COMMENT_DEL) {
			mTabFragmentComments.delComment(pId);
		}
	}
	
	@Override
	public Fragment getItem(int pTab) {
		// Positions 0 to 3 map to comments, description, category and label; any other position
		// yields null.
		if (pTab == 0) {
			return mTabFragmentComments;
		} else if (pTab == 1) {
			return mTabFragmentDescr;
		} else if (pTab == 2) {
			return mTabFragmentCategory;
		} else if (pTab == 3) {
			return mTabFragmentLabel;
		}

		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup pContainer, int pTab) {
		// When the FragmentManager already holds a fragment for this position, super returns it
		// without calling getItem, so for position 0 the field is updated to that instance.
		Object fragment = super.instantiateItem(pContainer, pTab);
		if (pTab == 0)
			mTabFragmentComments = (GameCommentsFragment) fragment;
		return fragment;
	}

	@Override
	public int getCount() {
		return mTabCount;
	}

    @Override
    public CharSequence getPageTitle(int pTab) {
        return mTabCaption[pTab];
    }

}
