/*
 * Builds the fixed tab set for a ViewPager from pType. Each branch reads a caption array from
 * resources, sizes the fragment array to match it, and gives every fragment a Bundle with a "type"
 * code and a "cache" flag, plus "parent_id" for the user and company game lists. getItem and
 * getPageTitle index both arrays by position modulo the tab count. instantiateItem writes back
 * whatever fragment the FragmentManager supplies, so refresh(pTab) calls updateFromServer on the
 * fragment actually attached. An unmatched pType leaves both arrays null and the count 0.
 */
package com.jalviria.topgames.Adapter;

import static com.jalviria.topgames.TGService.TGConstant.TABS_ADMIN;
import static com.jalviria.topgames.TGService.TGConstant.TABS_COMPANY_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TABS_FRIEND;
import static com.jalviria.topgames.TGService.TGConstant.TABS_GENRE_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TABS_LABEL_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TABS_NEW;
import static com.jalviria.topgames.TGService.TGConstant.TABS_SEARCH;
import static com.jalviria.topgames.TGService.TGConstant.TABS_STICKER;
import static com.jalviria.topgames.TGService.TGConstant.TABS_TOP;
import static com.jalviria.topgames.TGService.TGConstant.TABS_USER_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TABS_USER_TOP;
import static com.jalviria.topgames.TGService.TGConstant.TAB_COMMENTS_LAST;
import static com.jalviria.topgames.TGService.TGConstant.TAB_COMPANY_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TAB_COMPANY_TOP;
import static com.jalviria.topgames.TGService.TGConstant.TAB_EDITOR_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TAB_FRIEND;
import static com.jalviria.topgames.TGService.TGConstant.TAB_FRIEND_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TAB_MOST_COMMENTED;
import static com.jalviria.topgames.TGService.TGConstant.TAB_NEW;
import static com.jalviria.topgames.TGService.TGConstant.TAB_NEW_MONTH;
import static com.jalviria.topgames.TGService.TGConstant.TAB_POOL_GENRE;
import static com.jalviria.topgames.TGService.TGConstant.TAB_POOL_GENRE_NEW;
import static com.jalviria.topgames.TGService.TGConstant.TAB_POOL_LABEL;
import static com.jalviria.topgames.TGService.TGConstant.TAB_POOL_LABEL_NEW;
import static com.jalviria.topgames.TGService.TGConstant.TAB_REQUEST;
import static com.jalviria.topgames.TGService.TGConstant.TAB_SEARCH_GAME;
import static com.jalviria.topgames.TGService.TGConstant.TAB_SEARCH_USER;
import static com.jalviria.topgames.TGService.TGConstant.TAB_STICKER_GENRE;
import static com.jalviria.topgames.TGService.TGConstant.TAB_STICKER_LABEL;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP250;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_COMMENT;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_MODERATOR;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_RATING;
import static com.jalviria.topgames.TGService.TGConstant.TAB_USER_GAMES;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.jalviria.topgames.Fragments.CompanyFragment;
import com.jalviria.topgames.Fragments.FeedFragment;
import com.jalviria.topgames.Fragments.FriendFragment;
import com.jalviria.topgames.Fragments.GameFragment;
import com.jalviria.topgames.Fragments.StickerFragment;
import com.jalviria.topgames.R;
import com.jalviria.topgames.util.RequestFragment;
import com.jalviria.topgames.util.RequestListFragment;

public class HeaderPageAdapter extends FragmentPagerAdapter {

    /**
     * Set from the length of the caption array, so the pager shows one tab per caption.
     */
    private int mTabCount;
    /**
     * Slot i holds the fragment for tab i, and instantiateItem may replace it with the instance
     * the FragmentManager kept.
     */
    private RequestFragment[] mTabFragment;
    private String[] mTabCaption;

    public HeaderPageAdapter(Context pContext,int pType,FragmentManager fm,Integer pParentId) {
        super(fm);

        Log.d("rotate", "HeaderPageAdapter  onCreate  start");
        
        // In branches with fixed slots, the caption array must hold exactly as many entries as
        // slots filled, here three: fewer makes a slot index go out of bounds, and more leaves
        // unfilled slots.
        if (pType == TABS_TOP){
            mTabCaption = pContext.getResources().getStringArray(R.array.top_fragments);
            
            mTabCount = mTabCaption.length;          
	        // An array's element type is checked on every store, including the write-back in
	        // instantiateItem. So CompanyFragment and GameFragment must both be
	        // RequestListFragments, or the store throws ArrayStoreException.
	        mTabFragment = new RequestListFragment[mTabCount];	       

	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",TAB_COMPANY_TOP);
			// Only the company top and top-250 tabs here, plus the label and genre tabs below,
			// pass cache true; every other tab passes false.
			bundle0.putBoolean("cache",true);
			mTabFragment[0] = new CompanyFragment();
			mTabFragment[0].setArguments(bundle0);
			
	        Bundle bundle1 = new Bundle();
			bundle1.putInt("type",TAB_TOP250);
			bundle1.putBoolean("cache",true);
			mTabFragment[1] = new GameFragment();
			mTabFragment[1].setArguments(bundle1);
			
			
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type",TAB_MOST_COMMENTED);
			bundle2.putBoolean("cache",false);
			mTabFragment[2] = new GameFragment();
			mTabFragment[2].setArguments(bundle2);
			
        }else if (pType == TABS_NEW){
            mTabCaption = pContext.getResources().getStringArray(R.array.new_fragments);
           
            mTabCount = mTabCaption.length;          
	        mTabFragment = new RequestListFragment[mTabCount];	       

	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",TAB_COMMENTS_LAST);
			bundle0.putBoolean("cache",false);
			// The first tab of this set is a FeedFragment rather than a game list.
			mTabFragment[0] = new FeedFragment();
			mTabFragment[0].setArguments(bundle0);
			
	        Bundle bundle1 = new Bundle();
			bundle1.putInt("type",TAB_NEW);
			bundle1.putBoolean("cache",false);
			mTabFragment[1] = new GameFragment();
			mTabFragment[1].setArguments(bundle1);
			
			
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type",TAB_NEW_MONTH);
			bundle2.putBoolean("cache",false);
			mTabFragment[2] = new GameFragment();
			mTabFragment[2].setArguments(bundle2);		
        	
        }else if (pType == TABS_USER_GAMES){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.friend_game_fragments);
            mTabCount = mTabCaption.length;
            
	        // Only slot 0 is filled, so this relies on friend_game_fragments having a single
	        // caption.
	        mTabFragment = new GameFragment[mTabCount];	       

	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",TAB_USER_GAMES);
			// putInt takes an int, so pParentId is unboxed here and must not be null for this
			// pType or the company-games one.
			bundle0.putInt("parent_id", pParentId);
			bundle0.putBoolean("cache",false);
			mTabFragment[0] = new GameFragment();
			mTabFragment[0].setArguments(bundle0);			
			
        }else if (pType == TABS_COMPANY_GAMES){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.company_game_fragments);
            mTabCount = mTabCaption.length;
            
	        mTabFragment = new GameFragment[mTabCount];	       

	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",TAB_COMPANY_GAMES);
			bundle0.putInt("parent_id", pParentId);
			bundle0.putBoolean("cache",false);
			mTabFragment[0] = new GameFragment();
			mTabFragment[0].setArguments(bundle0);			

        }else if (pType == TABS_LABEL_GAMES){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.label_fragments);
            mTabCount = mTabCaption.length;
            
	        mTabFragment = new GameFragment[mTabCount];	       
	     
	        // The type code is derived from the slot index: tab 0 gets 3001 and tab 4 gets 3005,
	        // so the order of label_fragments decides which code each caption gets.
	        for (int i=0;i<mTabCount;i++){
	        	Bundle bundle = new Bundle();
				bundle.putInt("type",i + 3001);
				bundle.putBoolean("cache",true);
				mTabFragment[i] = new GameFragment();
				mTabFragment[i].setArguments(bundle);
	        }
	        
        } else if (pType == TABS_GENRE_GAMES){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.category_fragments);
            mTabCount = mTabCaption.length;
            
	        mTabFragment = new GameFragment[mTabCount];	       
	     
	        for (int i=0;i<mTabCount;i++){
	        	Bundle bundle = new Bundle();
				// Genre tabs use the same scheme from 2000, so tab 0 gets 2000 and tab 3 gets
				// 2003.
				bundle.putInt("type",i + 2000);
				bundle.putBoolean("cache",true);
				mTabFragment[i] = new GameFragment();
				mTabFragment[i].setArguments(bundle);
	        }	
        }	else if (pType == TABS_FRIEND){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.friend_fragments);
            mTabCount = mTabCaption.length;
            
	        // This set mixes a game list with two FriendFragments, which this array type accepts
	        // only if FriendFragment is a RequestListFragment.
	        mTabFragment = new RequestListFragment[mTabCount];	       
	     
	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",TAB_FRIEND_GAMES);
			bundle0.putBoolean("cache",false);
			mTabFragment[0] = new GameFragment();
			mTabFragment[0].setArguments(bundle0);	        
	        
			Bundle bundle1 = new Bundle();
			bundle1.putInt("type",TAB_FRIEND);
			bundle1.putBoolean("cache",false);
			mTabFragment[1] = new FriendFragment();
			mTabFragment[1].setArguments(bundle1);	
			
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type",TAB_REQUEST);
			bundle2.putBoolean("cache",false);
			mTabFragment[2] = new FriendFragment();
			mTabFragment[2].setArguments(bundle2);	        
	        
        }else if (pType == TABS_SEARCH){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.search_fragments);
            mTabCount = mTabCaption.length;
            
	        mTabFragment = new RequestListFragment[mTabCount];	       
	     
	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",TAB_SEARCH_GAME);
			bundle0.putBoolean("cache",false);
			mTabFragment[0] = new GameFragment();
			mTabFragment[0].setArguments(bundle0);	        
	        
			Bundle bundle1 = new Bundle();
			bundle1.putInt("type",TAB_SEARCH_USER);
			bundle1.putBoolean("cache",false);
			mTabFragment[1] = new FriendFragment();
			mTabFragment[1].setArguments(bundle1);	
			
        }	else if (pType == TABS_USER_TOP){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.user_fragments);
            mTabCount = mTabCaption.length;
            
	        // Every slot here is a FriendFragment, so the narrower array type holds them all.
	        mTabFragment = new FriendFragment[mTabCount];	       
	     
	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",TAB_TOP_RATING);
			bundle0.putBoolean("cache",false);
			mTabFragment[0] = new FriendFragment();
			mTabFragment[0].setArguments(bundle0);	        
	        
			Bundle bundle1 = new Bundle();
			bundle1.putInt("type",TAB_TOP_MODERATOR);
			bundle1.putBoolean("cache",false);
			mTabFragment[1] = new FriendFragment();
			mTabFragment[1].setArguments(bundle1);	
			
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type",TAB_TOP_COMMENT);
			bundle2.putBoolean("cache",false);
			mTabFragment[2] = new FriendFragment();
			mTabFragment[2].setArguments(bundle2);	        
			
	     } else if (pType == TABS_STICKER){
	        	
	        	mTabCaption = pContext.getResources().getStringArray(R.array.sticker_fragments);
	            mTabCount = mTabCaption.length;
	            
		        // The base RequestFragment type is used because StickerFragment sits in the same
		        // array as a GameFragment.
		        mTabFragment = new RequestFragment[mTabCount];	       

		        Bundle bundle0 = new Bundle();
				bundle0.putInt("type",TAB_EDITOR_GAMES);
				bundle0.putBoolean("cache",false);
				mTabFragment[0] = new GameFragment();
				mTabFragment[0].setArguments(bundle0);	        
		        
				Bundle bundle1 = new Bundle();
				bundle1.putInt("type",TAB_STICKER_GENRE);
				bundle1.putBoolean("cache",false);
				mTabFragment[1] = new StickerFragment();
				mTabFragment[1].setArguments(bundle1);	
				
				Bundle bundle2 = new Bundle();
				bundle2.putInt("type",TAB_STICKER_LABEL);
				bundle2.putBoolean("cache",false);
				mTabFragment[2] = new StickerFragment();
				mTabFragment[2].setArguments(bundle2);		        
	     }else if (pType == TABS_ADMIN){
	        	
	        	mTabCaption = pContext.getResources().getStringArray(R.array.admin_fragments);
	            mTabCount = mTabCaption.length;
	            
		        // Four slots are filled here, so admin_fragments must hold four captions.
		        mTabFragment = new RequestFragment[mTabCount];	       

		        Bundle bundle0 = new Bundle();
				bundle0.putInt("type",TAB_POOL_GENRE_NEW);
				bundle0.putBoolean("cache",false);
				mTabFragment[0] = new GameFragment();
				mTabFragment[0].setArguments(bundle0);	        
		        
				Bundle bundle1 = new Bundle();
				bundle1.putInt("type",TAB_POOL_LABEL_NEW);
				bundle1.putBoolean("cache",false);
				mTabFragment[1] = new GameFragment();
				mTabFragment[1].setArguments(bundle1);	
				
				Bundle bundle2 = new Bundle();
				bundle2.putInt("type",TAB_POOL_GENRE);
				bundle2.putBoolean("cache",false);
				mTabFragment[2] = new GameFragment();
				mTabFragment[2].setArguments(bundle2);	 	        		
			       
				Bundle bundle3 = new Bundle();
				bundle3.putInt("type",TAB_POOL_LABEL);
				bundle3.putBoolean("cache",false);
				mTabFragment[3] = new GameFragment();
				mTabFragment[3].setArguments(bundle3);	        
		        
	     }

        Log.d("rotate", "HeaderPageAdapter  onCreate  end");
    }

    /**
     * pTab must index a filled tab; that tab's fragment reloads its data from the server. A tab
     * the pager has not yet made again after recreation is left as restored.
     */
    public void refresh(int pTab){
    	
    	Log.d("rotate", "HeaderPageAdapter  refresh  start");
    	
    	// Only a fragment attached to an activity is asked to reload; for others the call does
    	// nothing.
    	if (mTabFragment[pTab].isAdded())
    		mTabFragment[pTab].updateFromServer();
    
    	Log.d("rotate", "HeaderPageAdapter  refresh  end");
    }


    @Override
    public Fragment getItem(int position) {
        // With three tabs, position 4 would map to tab 1. getCount keeps positions below the tab
        // count anyway. FragmentPagerAdapter calls this only when its manager has no fragment for
        // the position.
        return mTabFragment[position % mTabCount];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After recreation the manager hands back the restored fragment; refresh must reach it.
        Object fragment = super.instantiateItem(container, position);
        // The cast must hold for refresh, which calls updateFromServer on this slot.
        mTabFragment[position % mTabCount] = (RequestFragment) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        // A tab count of 0 leaves the pager empty; the modulo in the methods above would divide by
        // zero if they were called at that count.
        return mTabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Captions and fragments share one index because both arrays were sized from the caption
        // array's length.
        return mTabCaption[position % mTabCount];
    }
}
