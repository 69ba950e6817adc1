package com.jalviria.topgames.Adapter;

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

/**
 * Builds the tab fragments for one screen type and serves them to a ViewPager; each fragment gets
 * its list "type" and its "cache" flag as arguments.
 */
public class HeaderPageAdapter extends FragmentPagerAdapter {

    private int mTabCount;
    private RequestFragment[] mTabFragment;
    private String[] mTabCaption;

    /**
     * Any other pType leaves both arrays null and the count at zero, so getCount returns 0 and
     * refresh throws.
     */
    public HeaderPageAdapter(Context pContext,int pType,FragmentManager fm,Integer pParentId) {
        super(fm);

        Log.d("rotate", "HeaderPageAdapter  onCreate  start");
        
        // The tab count comes from the caption array, but tabs 0 to 2 are filled by hand, so
        // top_fragments needs at least three entries or the stores throw; any extra tabs stay
        // null.
        if (pType == 300){
            mTabCaption = pContext.getResources().getStringArray(R.array.top_fragments);
            
            mTabCount = mTabCaption.length;          
	        // The runtime array type is RequestListFragment[], so each fragment stored in it must
	        // be a RequestListFragment or the store throws ArrayStoreException.
	        mTabFragment = new RequestListFragment[mTabCount];	       

	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",710);
			bundle0.putBoolean("cache",true);
			mTabFragment[0] = new CompanyFragment();
			mTabFragment[0].setArguments(bundle0);
			
	        Bundle bundle1 = new Bundle();
			bundle1.putInt("type",0);
			bundle1.putBoolean("cache",true);
			mTabFragment[1] = new GameFragment();
			mTabFragment[1].setArguments(bundle1);
			
			
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type",405);
			bundle2.putBoolean("cache",false);
			mTabFragment[2] = new GameFragment();
			mTabFragment[2].setArguments(bundle2);
			
        }else if (pType == 400){
            mTabCaption = pContext.getResources().getStringArray(R.array.new_fragments);
           
            mTabCount = mTabCaption.length;          
	        mTabFragment = new RequestListFragment[mTabCount];	       

	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",412);
			bundle0.putBoolean("cache",false);
			mTabFragment[0] = new FeedFragment();
			mTabFragment[0].setArguments(bundle0);
			
	        Bundle bundle1 = new Bundle();
			bundle1.putInt("type",410);
			bundle1.putBoolean("cache",false);
			mTabFragment[1] = new GameFragment();
			mTabFragment[1].setArguments(bundle1);
			
			
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type",411);
			bundle2.putBoolean("cache",false);
			mTabFragment[2] = new GameFragment();
			mTabFragment[2].setArguments(bundle2);		
        	
        }else if (pType == 500){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.friend_game_fragments);
            mTabCount = mTabCaption.length;
            
	        // Only tab 0 is filled. pParentId must be non-null for types 500 and 600 because
	        // putInt unboxes it.
	        mTabFragment = new GameFragment[mTabCount];	       

	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",510);
			bundle0.putInt("parent_id", pParentId);
			bundle0.putBoolean("cache",false);
			mTabFragment[0] = new GameFragment();
			mTabFragment[0].setArguments(bundle0);			
			
        }else if (pType == 600){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.company_game_fragments);
            mTabCount = mTabCaption.length;
            
	        mTabFragment = new GameFragment[mTabCount];	       

	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",610);
			bundle0.putInt("parent_id", pParentId);
			bundle0.putBoolean("cache",false);
			mTabFragment[0] = new GameFragment();
			mTabFragment[0].setArguments(bundle0);			

        }else if (pType == 3001){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.label_fragments);
            mTabCount = mTabCaption.length;
            
	        mTabFragment = new GameFragment[mTabCount];	       
	     
	        // Each tab's type is 3001 plus its index, so the third tab gets 3003.
	        for (int i=0;i<mTabCount;i++){
	        	Bundle bundle0 = new Bundle();
				bundle0.putInt("type",i + 3001);
				bundle0.putBoolean("cache",true);
				mTabFragment[i] = new GameFragment();
				mTabFragment[i].setArguments(bundle0);
	        }
	        
        } else if (pType == 2000){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.category_fragments);
            mTabCount = mTabCaption.length;
            
	        mTabFragment = new GameFragment[mTabCount];	       
	     
	        // Same pattern with base 2000, so the first tab gets 2000.
	        for (int i=0;i<mTabCount;i++){
	        	Bundle bundle0 = new Bundle();
				bundle0.putInt("type",i + 2000);
				bundle0.putBoolean("cache",true);
				mTabFragment[i] = new GameFragment();
				mTabFragment[i].setArguments(bundle0);
	        }	
        }	else if (pType == 100){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.friend_fragments);
            mTabCount = mTabCaption.length;
            
	        mTabFragment = new RequestListFragment[mTabCount];	       
	     
	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",430);
			bundle0.putBoolean("cache",false);
			mTabFragment[0] = new GameFragment();
			mTabFragment[0].setArguments(bundle0);	        
	        
			Bundle bundle1 = new Bundle();
			bundle1.putInt("type",110);
			bundle1.putBoolean("cache",false);
			mTabFragment[1] = new FriendFragment();
			mTabFragment[1].setArguments(bundle1);	
			
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type",120);
			bundle2.putBoolean("cache",false);
			mTabFragment[2] = new FriendFragment();
			mTabFragment[2].setArguments(bundle2);	        
	        
        }else if (pType == 150){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.search_fragments);
            mTabCount = mTabCaption.length;
            
	        mTabFragment = new RequestListFragment[mTabCount];	       
	     
	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",160);
			bundle0.putBoolean("cache",false);
			mTabFragment[0] = new GameFragment();
			mTabFragment[0].setArguments(bundle0);	        
	        
			Bundle bundle1 = new Bundle();
			bundle1.putInt("type",171);
			bundle1.putBoolean("cache",false);
			mTabFragment[1] = new FriendFragment();
			mTabFragment[1].setArguments(bundle1);	
			
        }	else if (pType == 200){
        	
        	mTabCaption = pContext.getResources().getStringArray(R.array.user_fragments);
            mTabCount = mTabCaption.length;
            
	        // FriendFragment[] can only hold FriendFragment instances.
	        mTabFragment = new FriendFragment[mTabCount];	       
	     
	        Bundle bundle0 = new Bundle();
			bundle0.putInt("type",210);
			bundle0.putBoolean("cache",false);
			mTabFragment[0] = new FriendFragment();
			mTabFragment[0].setArguments(bundle0);	        
	        
			Bundle bundle1 = new Bundle();
			bundle1.putInt("type",215);
			bundle1.putBoolean("cache",false);
			mTabFragment[1] = new FriendFragment();
			mTabFragment[1].setArguments(bundle1);	
			
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type",216);
			bundle2.putBoolean("cache",false);
			mTabFragment[2] = new FriendFragment();
			mTabFragment[2].setArguments(bundle2);	        
			
	     } else if (pType == 1000){
	        	
	        	mTabCaption = pContext.getResources().getStringArray(R.array.sticker_fragments);
	            mTabCount = mTabCaption.length;
	            
		        // RequestFragment[] is used because this screen mixes GameFragment and
		        // StickerFragment.
		        mTabFragment = new RequestFragment[mTabCount];	       

		        Bundle bundle0 = new Bundle();
				bundle0.putInt("type",1501);
				bundle0.putBoolean("cache",false);
				mTabFragment[0] = new GameFragment();
				mTabFragment[0].setArguments(bundle0);	        
		        
				Bundle bundle1 = new Bundle();
				bundle1.putInt("type",1001);
				bundle1.putBoolean("cache",false);
				mTabFragment[1] = new StickerFragment();
				mTabFragment[1].setArguments(bundle1);	
				
				Bundle bundle2 = new Bundle();
				bundle2.putInt("type",1002);
				bundle2.putBoolean("cache",false);
				mTabFragment[2] = new StickerFragment();
				mTabFragment[2].setArguments(bundle2);		        
	     }else if (pType == 350){
	        	
	        	mTabCaption = pContext.getResources().getStringArray(R.array.admin_fragments);
	            mTabCount = mTabCaption.length;
	            
		        mTabFragment = new RequestFragment[mTabCount];	       

		        Bundle bundle0 = new Bundle();
				bundle0.putInt("type",351);
				bundle0.putBoolean("cache",false);
				mTabFragment[0] = new GameFragment();
				mTabFragment[0].setArguments(bundle0);	        
		        
				Bundle bundle1 = new Bundle();
				bundle1.putInt("type",352);
				bundle1.putBoolean("cache",false);
				mTabFragment[1] = new GameFragment();
				mTabFragment[1].setArguments(bundle1);	
				
				Bundle bundle2 = new Bundle();
				bundle2.putInt("type",353);
				bundle2.putBoolean("cache",false);
				mTabFragment[2] = new GameFragment();
				mTabFragment[2].setArguments(bundle2);	 	        		
			       
				// admin_fragments needs at least four entries for this store.
				Bundle bundle3 = new Bundle();
				bundle3.putInt("type",354);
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
    	
    	if (mTabFragment[pTab].isAdded())
    		mTabFragment[pTab].updateFromServer();
    
    	Log.d("rotate", "HeaderPageAdapter  refresh  end");
    }


    @Override
    public Fragment getItem(int position) {
        // The modulo keeps the index among the tabs; with zero tabs it throws ArithmeticException.
        return mTabFragment[position % mTabCount];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After recreation the manager hands back the restored fragment; refresh must reach it.
        Object fragment = super.instantiateItem(container, position);
        mTabFragment[position % mTabCount] = (RequestFragment) fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return mTabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabCaption[position % mTabCount];
    }
}
