/*
 * Shows a game's detail page: a table of link buttons sent by the server, plus a fixed three-row
 * table leading to the comments, category and label tabs. onActivityCreated keeps the id, package
 * code and company name from the "game" argument and requests the description. refresh then
 * rebuilds both tables from the result and updates the company fields. Row indexes in the button
 * table must match mGame.mBtns, because the click handler looks buttons up by index. Clicks open
 * the store page, an external link, the company's game list or a promo dialog.
 */
package com.jalviria.topgames.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.dina.ui.widget.UITableView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalviria.topgames.Activity.CompanyGamesActivity;
import com.jalviria.topgames.Activity.GameActivity;
import com.jalviria.topgames.Adapter.CompanyAdapter;
import com.jalviria.topgames.Descr.GameBtnDescr;
import com.jalviria.topgames.Descr.GameDescr;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.PromoDialog;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.util.RequestFragment;

import java.util.ArrayList;

public final class GameDescrFragment extends RequestFragment implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener {
	/**
	 * Last description received; refresh trims its mBtns list down to the buttons it drew.
	 */
	GameDescr mGame;
	int mGameId;
	/**
	 * Package code from the arguments, used to build the store link.
	 */
	String mGameCode;
	/**
	 * Stays -1 until a refresh runs while attached and copies the id from the description.
	 */
	int mCompanyId;
	String mCompanyName;
	String mGameCategoty;
    
    UITableView mTableBtn;
    UITableView mTableCategory;
    OnBtnClickListener mOnBtnClickListner;
    OnCategoryClickListener mOnCategoryClickListner;
    
    /**
     * Static, so every instance shares the arrays loaded by the most recent onActivityCreated.
     */
    public static String[] mCaptionCategory;
    public static String[] mCaptionLabel;
    private CompanyAdapter mAdapter;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        TopGamesDescr game = getArguments().getParcelable("game");        
        mGameId = game.mId;      
        mGameCode = game.mCode;
        mCompanyName = game.mCompany;
        mCompanyId = -1;
        
        mCaptionCategory = getResources().getStringArray(R.array.category_fragments);
        mCaptionLabel = getResources().getStringArray(R.array.special_fragments);

        updateFromServer();
    }    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {     
    	// The view comes from RequestFragment, so that layout must contain tableBtn and
    	// tableCategory.
    	View view = super.onCreateView(inflater,container,savedInstanceState);
    	
    	mTableBtn = (UITableView)view.findViewById(R.id.tableBtn);
    	mOnBtnClickListner = new OnBtnClickListener();
    	mTableBtn.setClickListener(mOnBtnClickListner);
        
    	mTableCategory = (UITableView)view.findViewById(R.id.tableCategory);
    	mOnCategoryClickListner = new OnCategoryClickListener();
    	mTableCategory.setClickListener(mOnCategoryClickListner);
            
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
    
    public void refresh(GameDescr pGame) {    	
		// getString needs an attached fragment, so a result that arrives after detaching is
		// dropped. In that case mCompanyId and mCompanyName also stay unchanged.
		if (getActivity() != null && isAdded()) {			
	    	// An empty button list hides the table and leaves mBtns as it is.
	    	if (pGame.mBtns.size() > 0) {
	            // The loop goes over a copy, so it can remove unknown buttons from mBtns without a
	            // ConcurrentModificationException. For example, mBtns [110, 999, 120] gives two
	            // rows and becomes [110, 120], so row 1 maps to the company button.
	            mTableBtn.clear();		
		    	// 110: Google Play, 140/141: review, 150/151: forum, 160/161: code, 120: company
		    	// A button of an unknown type gets no row and is dropped, so row indexes match mBtns.
		    	for (GameBtnDescr btn : new ArrayList<GameBtnDescr>(pGame.mBtns)) {
		    		if (btn.mConcept == 110)  		
		    			mTableBtn.addBasicItem(R.drawable.ic_play3, getString(R.string.btn_game_google), getString(R.string.hint_btn_game_google), true, true, false);
		    		else if (btn.mConcept == 140 || btn.mConcept == 141)
		    			mTableBtn.addBasicItem(R.drawable.ic_star2, getString(R.string.btn_game_review), btn.mLabel, true, true, false);
		    		else if (btn.mConcept == 150 || btn.mConcept == 151)
		    			mTableBtn.addBasicItem(R.drawable.ic_star2, getString(R.string.btn_game_forum), btn.mLabel, true, true, false);
		    		else if (btn.mConcept == 160 || btn.mConcept == 161)
		    			mTableBtn.addBasicItem(R.drawable.ic_star2, getString(R.string.btn_game_code), btn.mLabel, true, true, false);
		    		else if (btn.mConcept == 120)  		
		    			mTableBtn.addBasicItem(R.drawable.ic_company, getString(R.string.btn_game_company), pGame.mCompany, true, true, false);
		    		else
		    			pGame.mBtns.remove(btn);
		    	}		                    
		        mTableBtn.setVisibility(View.VISIBLE);
		        mTableBtn.commit();
		    }
	    	else
	    		mTableBtn.setVisibility(View.GONE);
	    	    	
	    	// This table always gets exactly three rows in this order, and the category click
	    	// handler maps them to tabs by index.
	    	mTableCategory.clear();
	    	mTableCategory.addBasicItem(R.drawable.ic_comment, getString(R.string.btn_game_comment), String.valueOf(pGame.mCommentCount) + getString(R.string.hint_btn_game_comment), true, true, false);
			
	    	// A null or empty caption falls back to the hint text; the label row below follows the
	    	// same rule.
	    	if (pGame.mCategoryCaption != null && !pGame.mCategoryCaption.equals(""))   				
	            mTableCategory.addBasicItem(R.drawable.ic_games_1, getString(R.string.btn_game_category), pGame.mCategoryCaption, true, true, false);
	        else
		        mTableCategory.addBasicItem(R.drawable.ic_games_1, getString(R.string.btn_game_category), getString(R.string.hint_btn_game_category), true, true, false);
	    	
	    	if (pGame.mLabelCaption != null && !pGame.mLabelCaption.equals(""))   				
	            mTableCategory.addBasicItem(R.drawable.ic_label, getString(R.string.btn_game_label), pGame.mLabelCaption, true, true, false);
	        else
	    		mTableCategory.addBasicItem(R.drawable.ic_label, getString(R.string.btn_game_label), getString(R.string.hint_btn_game_label), true, true, false);
			
	        
	        mTableCategory.commit();     
	        
	        mCompanyId = pGame.mCompanyId;
	        // A game from a feed row carries its code as the company name.
	        mCompanyName = pGame.mCompany;
		}
		else
			Log.d("null", "Fragment not attached to Activity");
    }
	
    @Override
    public void updateFromServer() {
    	// The loading bar stays shown until a description result or an error arrives.
    	showLoading();
    	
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
        if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_GAME_DESCR) {
        	// mGame is stored before refresh, so button clicks see the trimmed list. If the
        	// fragment is detached, mGame is still replaced but the tables are left as they were.
        	mGame = resultData.getParcelable("com.game.descr");
        	refresh(mGame);
        	hideLoading();
        }
        
        Log.d("connect", "onRequestFinished");
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        hideLoading();
                
        // Only a connection error shows a toast; the other errors just hide the bar and log.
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
    
    private class OnBtnClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
        	// Clicks do nothing before the first description arrives; the index is expected to
        	// fall within the trimmed mBtns.
        	if (mGame != null) {
        		GameBtnDescr btn = mGame.mBtns.get(index);
        		
	        	if (btn.mConcept == 110) {
	        		Intent i = new Intent(Intent.ACTION_VIEW);
	            	// Opens the store listing for mGameCode through whichever app handles the view
	            	// intent.
	            	i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mGameCode));
	        		startActivity(i);
	        	}
	        	else if (btn.mConcept == 120) {
	            	Intent intent = new Intent(getActivity(), CompanyGamesActivity.class);
	    			// If no refresh has run while attached, mCompanyId is still -1 and
	    			// mCompanyName still holds the argument's value.
	    			intent.putExtra("com.company_id", mCompanyId);
	    			intent.putExtra("com.company_name", mCompanyName);
	    			getActivity().startActivity(intent);
	            }
	        	else if (btn.mConcept == 140 || btn.mConcept == 141 ||
	        			 btn.mConcept == 150	|| btn.mConcept == 151) {
	        		Intent i = new Intent(Intent.ACTION_VIEW);
	            	// Review and forum buttons open mText as a URI, as given.
	            	i.setData(Uri.parse(btn.mText));
	        		startActivity(i);
	        	}        		
	        	else if (btn.mConcept == 160 || btn.mConcept == 161) {
	        		// Code buttons show their label and text in a PromoDialog instead of opening a
	        		// link.
	        		DialogFragment dialog = PromoDialog.newInstance(btn.mLabel, btn.mText);
	        		dialog.show(getFragmentManager(), "dialog");
	            }
        	}
        }
    }
    
    private class OnCategoryClickListener implements UITableView.ClickListener {
        @Override
        public void onClick(int index) {
        	// Row 0 goes to tab 0, row 1 to tab 2 and row 2 to tab 3. The cast requires the host
        	// activity to be a GameActivity.
        	if (index == 0)
        		((GameActivity)getActivity()).setCurrentTab(0);
        	else if (index == 1)
        		((GameActivity)getActivity()).setCurrentTab(2);
        	else if (index == 2)
        		((GameActivity)getActivity()).setCurrentTab(3);
        }
    }
}
