/*
 * Shows how many votes each label has for one game, lets the user vote on a label by tapping it,
 * and offers admins a row that accepts the labels. The game id comes from the "game" argument, and
 * updateFromServer fetches the game description. onRequestFinished stores that description in
 * mGame and rebuilds the table. A finished vote or admin accept triggers a fresh fetch, so the
 * counts reflect the change. The loading bar is shown when a request starts and hidden only once
 * the description arrives or an error is reported.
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
import com.jalviria.topgames.Descr.GameDescr;
import com.jalviria.topgames.Descr.GameLabelDescr;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.util.RequestFragment;

public final class GameLabelFragment extends RequestFragment implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener{
	
	UITable2View mTableLabel;
	UITableView mTableAdmin;
	
	String mGameCategoty;
	/**
	 * Null until the first description arrives; label clicks read its label list.
	 */
	GameDescr mGame;
	
	/**
	 * Captions indexed by a label's concept number.
	 */
	private String[] mCaption;
	OnLabelClickListner mOnLabelClickListner;
	OnAdminClickListner mOnAdminClickListner;
	int mGameId;
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TopGamesDescr game = getArguments().getParcelable("game");
		mGameId = game.mId;
		
		// Captions are loaded before the first fetch so that refresh can map concepts to text.
		mCaption = getResources().getStringArray(R.array.special_fragments);
		
		updateFromServer();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_game_label, container, false);
		
		mRegionBar = (LinearLayout) v.findViewById(R.id.region_bar);
		mBar = (ProgressBar) v.findViewById(R.id.bar);
		
		mTableLabel = (UITable2View)v.findViewById(R.id.tableLabel);
		mOnLabelClickListner = new OnLabelClickListner();
		mTableLabel.setClickListener(mOnLabelClickListner);
		

		
		mTableAdmin = (UITableView)v.findViewById(R.id.tableAdmin);
		mTableAdmin.setClickListener(new OnAdminClickListner());
		mTableAdmin.addBasicItem(R.drawable.ic_login,getString(R.string.btn_game_label_confirm), 
				getString(R.string.hint_btn_game_label_confirm), true, false, false);
		mTableAdmin.commit();
		
		// The admin row is made visible only for admins; otherwise it keeps the visibility the
		// layout gives it.
		if (DataSource.isAdmin()){
			mTableAdmin.setVisibility(View.VISIBLE);
		}
		
		return v;
	}
	
	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}
	
	public void refresh(GameDescr pGame){
		
		if(pGame.mLabels != null){
			// Highest concept that has a caption. For example, with 5 captions, concepts 0 to 4
			// are listed and 5 or above are skipped.
			int label_max = mCaption.length - 1;
			// Cleared before rebuilding so repeated refreshes do not append duplicate rows.
			mTableLabel.clear();
			
			for(GameLabelDescr label:pGame.mLabels){
				if (label.mConcept <= label_max){
					String text_count = String.valueOf(label.mCount);
					// The last argument marks rows the current user has voted for.
					mTableLabel.addBasicItem(mCaption[label.mConcept], text_count, true, false, label.mFlagMy);
				}
			}
			
			mTableLabel.commit();
		}
	}
	
	private class OnLabelClickListner implements UITable2View.ClickListener{
		public void onClick(int index){
			// Taps are ignored until a loaded game has a label list.
			if(mGame.mLabels != null){
				// The tapped row index is offset by 3000 to form the code sent to the server, so
				// row 2 sends 3002.
				Request request = TGRequestFactory.setLabel(getToken(), mGameId, index + 3000);
				mRequestManager.execute(request, GameLabelFragment.this);
				mRequestList.add(request);
				
				showLoading();
			}
		}
	}
	
	private class OnAdminClickListner implements UITableView.ClickListener{
		public void onClick(int index){
			Request request = TGRequestFactory.adminAcceptLabel(getToken(), mGameId);
			mRequestManager.execute(request, GameLabelFragment.this);
			mRequestList.add(request);
			showLoading();
		}
	}
	
	
	public void updateFromServer() {
		showLoading();

		Request request = TGRequestFactory.getGameDescr(getToken(), mGameId);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
	}
	
	/////////////////////////////////////////////////////////////
	//// Callbacks
	public void connectionErrorDialogCancel(Request request) {
	}

	public void connectionErrorDialogRetry(Request request) {
	}
	
	public void onRequestFinished(Request request, Bundle resultData) {
		// Results are dispatched by request type. Only the description fetch hides the loading
		// bar; the other two chain into a new fetch, which keeps it visible.
		if(request.getRequestType() == TGRequestFactory.REQUEST_TYPE_GAME_DESCR){
			mGame = resultData.getParcelable("com.game.descr");
			refresh(mGame);
			hideLoading();
		}else if(request.getRequestType() == TGRequestFactory.REQUEST_TYPE_SET_LABEL){
			updateFromServer();
		}else if(request.getRequestType() == TGRequestFactory.REQUEST_ADMIN_ACCEPT){
			updateFromServer();
		}
		Log.d("connect", "onRequestFinished");
	}
	
	public void onRequestConnectionError(Request request, int statusCode) {
		hideLoading();
		
		Toast toast = Toast.makeText(getActivity(), R.string.msg_error_inet, 
				Toast.LENGTH_SHORT);
		// An internet error is shown as a short toast at the bottom of the screen.
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
		
		Log.d("connect", "onRequestConnectionError");
	}

	public void onRequestDataError(Request request) {
		hideLoading();
		Log.d("connect", "onRequestDataError");
	}

	public void onRequestCustomError(Request request, Bundle resultData) {
		hideLoading();
		Log.d("connect", "onRequestCustomError");
	}
	
}
