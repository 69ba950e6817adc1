/*
 * Shows a game's category votes as a table, lets the user vote for one, and offers an admin-only
 * row that confirms the genre. onActivityCreated takes the game id from the "game" argument, loads
 * the caption array and requests the game description. Android runs onCreateView before that, so
 * both tables already exist when refresh draws the result. A category click or the admin row sends
 * a request, and when it finishes a fresh description request follows, so the table is rebuilt
 * from server data rather than changed locally. Every request goes to the inherited request
 * manager and is recorded in mRequestList.
 */
package com.jalviria.topgames.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.dina.ui.widget.UITable2View;
import br.com.dina.ui.widget.UITableView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.GameCategoryDescr;
import com.jalviria.topgames.Descr.GameDescr;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.util.RequestFragment;

public final class GameCategoryFragment extends RequestFragment implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener {
    /**
     * Last description received. It is null until the first description result arrives, and the
     * category click handler reads it.
     */
    GameDescr mGame;
	int mGameId;
	String mGameCategoty;
    private int mCategory;
    /**
     * Category captions indexed by concept number; their count also limits which concepts refresh
     * can show.
     */
    private String[] mCaption;
    
    UITable2View mTableCategory;
    UITableView mTableAdmin;
    OnCategoryClickListner mOnCategoryClickListner;
    OnAdminClickListner mOnAdminClickListner;      
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        TopGamesDescr game = getArguments().getParcelable("game");        
        mGameId = game.mId;      
        
        mCaption = getResources().getStringArray(R.array.category_fragments);        
        
        updateFromServer();
    }    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {     
    	View view = inflater.inflate(R.layout.tab_game_category, container, false);
    	
        // mRegionBar and mBar are not declared in this class, so they come from RequestFragment.
        // They are set here, before onActivityCreated first calls showLoading.
        mRegionBar = (LinearLayout)view.findViewById(R.id.region_bar);        
        mBar = (ProgressBar)view.findViewById(R.id.bar);        
    	
    	mTableCategory = (UITable2View)view.findViewById(R.id.tableCategory);
    	mOnCategoryClickListner = new OnCategoryClickListner();
    	mTableCategory.setClickListener(mOnCategoryClickListner);

    	// admin
    	mTableAdmin = (UITableView)view.findViewById(R.id.tableAdmin);
    	// The admin table gets only one row, so its listener ignores the click index.
    	mTableAdmin.setClickListener(new OnAdminClickListner()); 
        mTableAdmin.addBasicItem(R.drawable.ic_login, getString(R.string.btn_game_genre_confirm), getString(R.string.hint_btn_game_genre_confirm), true, false, false);
        mTableAdmin.commit();
        
        // The table is switched to visible only for admins; otherwise it keeps the visibility the
        // layout gives it.
        if (DataSource.isAdmin())
        	mTableAdmin.setVisibility(View.VISIBLE);
            
        return view;
    }
    
    @Override
    public void onPause() {
        super.onPause();         
    }

    @Override
    public void onResume() {
        super.onResume();         
    }
    
    /**
     * Rebuilds the category table from pGame's list; a null list leaves the current rows
     * untouched.
     */
    public void refresh(GameDescr pGame) {    
        if (pGame.mCategories != null) {
            // Concepts above the last caption index are skipped: with 5 captions, concepts 0 to 4
            // get rows and concept 5 does not.
            int category_max = mCaption.length - 1;
            mTableCategory.clear();
            for (GameCategoryDescr category : pGame.mCategories) {
                if (category.mConcept <= category_max) {
		            // A count of 12 at 30 percent reads "12 (30 %)"; a count of 0 shows just "0",
		            // because no share is appended.
		            String text_count = String.valueOf(category.mCount);
		            if (category.mCount > 0)
		            	text_count += " (" + category.mPercent + " %)";
		            // mFlagMy is passed as the row's last flag.
		            mTableCategory.addBasicItem(mCaption[category.mConcept], text_count, true, false, category.mFlagMy);
                }
            }
            mTableCategory.commit(); 
        }
    }
	
    @Override
    public void updateFromServer() {
    	showLoading();
    	
    	// Each call queues a new request. It runs on start and again after every vote or admin
    	// accept finishes.
    	Request request = TGRequestFactory.getGameDescr(getToken(), mGameId);
        mRequestManager.execute(request, this);
        mRequestList.add(request);
    }
    
    @Override
	public void connectionErrorDialogCancel(Request request) {}
    @Override
	public void connectionErrorDialogRetry(Request request) {}
    
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {    	
        // Only the description result hides the loading bar. Vote and accept results keep it shown
        // and reload, and the bar is hidden when the reload's result arrives.
        if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_GAME_DESCR) {
        	mGame = resultData.getParcelable("com.game.descr");
        	refresh(mGame);
        	hideLoading();
        }
        else if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_SET_CATEGORY) {
        	updateFromServer();
        }
        else if (request.getRequestType() == TGRequestFactory.REQUEST_ADMIN_ACCEPT) {
        	updateFromServer();
        }
        
        Log.d("connect", "onRequestFinished");
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        hideLoading();
                
        // Only a connection error shows a toast; data and custom errors just hide the bar and log.
        Toast toast = Toast.makeText(getActivity(), R.string.msg_error_inet, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
        
        Log.d("connect", "onRequestConnectionError");      
    }

    @Override
    public void onRequestDataError(Request request) {    	
        hideLoading();
        
        Log.d("connect", "onRequestDataError");
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        hideLoading();
        
        Log.d("connect", "onRequestCustomError"); 
    }
    
    private class OnCategoryClickListner implements UITable2View.ClickListener {
        @Override
        public void onClick(int index) {
        	// Clicks do nothing while the loaded game has no category list.
        	if (mGame.mCategories != null) {
        		// category ids start at 2000
        		Request request = TGRequestFactory.setCategory(getToken(), mGameId, (index + 2000));
        		// For example, the fourth row, index 3, sends category 2003, and its finish then
        		// reloads the description.
        		mRequestManager.execute(request, GameCategoryFragment.this);
        		mRequestList.add(request);   
        		
        		// The bar is shown after the request is queued. It is hidden by the follow-up
        		// description result or by an error.
        		showLoading();
        	}
        }
    }
    
    private class OnAdminClickListner implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
        	// Sends the genre accept for this game; the finish handler then reloads the
        	// description.
        	Request request = TGRequestFactory.adminAcceptGenre(getToken(), mGameId);
    		mRequestManager.execute(request, GameCategoryFragment.this);
    		mRequestList.add(request); 
    		
    		showLoading();
        }
    }
}
