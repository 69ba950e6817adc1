/*
 * A list fragment that shows games for one tab type, with the tab given by mType. When the
 * activity is created it either fetches page one from the server, reuses what the shared cache
 * already holds, or, for the search tab, waits for a typed query. Rows come from DataSource and
 * are shown through GamesAdapter. Each finished request advances mCache's page count and next-page
 * flag before the adapter refreshes. onCreateView runs before onActivityCreated, so the search
 * tab's query field exists by the time updateFromServer may clear it. Failed requests only hide
 * the loading indicators.
 */
package com.jalviria.topgames.Fragments;

import static com.jalviria.topgames.TGService.TGConstant.TAB_COMPANY_GAMES;
import static com.jalviria.topgames.TGService.TGConstant.TAB_MY_BOOKMARKS;
import static com.jalviria.topgames.TGService.TGConstant.TAB_NEW;
import static com.jalviria.topgames.TGService.TGConstant.TAB_POOL_GENRE_NEW;
import static com.jalviria.topgames.TGService.TGConstant.TAB_SEARCH_GAME;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP250;
import static com.jalviria.topgames.TGService.TGConstant.TAB_USER_GAMES;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalviria.topgames.Adapter.GamesAdapter;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.util.RequestListFragment;

public final class GameFragment extends RequestListFragment implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener{
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private GamesAdapter mAdapter;

	private EditText mSearch;
	/**
	 * The last submitted query, passed into every page-one request. It stays null unless the
	 * search button sets it or outside code does.
	 */
	public String mLastSearch;
	/**
	 * Null for every tab except the user and company tabs. It is handed both to the adapter and to
	 * server requests.
	 */
	private Integer mParentId;
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("rotate", "GameFragment  onActivityCreated  start "+String.valueOf(mType));

		
		mParentId = null;
		if (mType==TAB_USER_GAMES || mType==TAB_COMPANY_GAMES){
			// Falls back to -1 when the caller supplied no "parent_id" argument.
			mParentId = getArguments().getInt("parent_id", -1);
			Log.d("api", "Page => "+mParentId);
		}
		
		showLoading();

		// The search tab starts with no spinner, and it deletes stored rows of its own type so
		// results from an earlier session are not listed.
		if(mType==TAB_SEARCH_GAME){
			hideLoading();
			DataSource.delTop(mType);
		}
		
		// The adapter starts from DataSource.getTop(mType) as it is now. For the search tab this
		// follows delTop, so the list starts empty.
		mAdapter = new GamesAdapter(getToken(), this, getActivity(), mListView, DataSource.getTop(mType), 
		mCache,mType, mImageLoader,mParentId, mFlagCache);
		mListView.setAdapter(mAdapter);
		
		// Tab types whose first page is requested right away. The range test takes a block of
		// codes, for example 2500 is included while 4000 is excluded; search and all other types
		// skip the request.
		if(mType==TAB_NEW 
		|| mType==TAB_COMPANY_GAMES 
		|| mType==TAB_USER_GAMES
		|| mType==TAB_TOP250
		|| (2000 <= mType && mType < 4000)
		|| mType==TAB_MY_BOOKMARKS
		|| mType==TAB_POOL_GENRE_NEW)
		{
			updateFromServer();
		}
		
		Log.d("rotate", "GameFragment  onActivityCreated  end "+String.valueOf(mType));
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		if (mType==TAB_SEARCH_GAME){
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.region_send);
			ll.setVisibility(View.VISIBLE);
			
			mSearch = (EditText) v.findViewById(R.id.edit_send);
			mSearch.setHint(R.string.hint_search);
			
			ImageView mBtnClear = (ImageView) v.findViewById(R.id.image_clear);
			mBtnClear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mSearch.setText("");
				}
			});
			
			ImageView btn_search = (ImageView) v.findViewById(R.id.btn_send);
			btn_search.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mLastSearch = mSearch.getText().toString();
					// An empty query triggers no request and shows an error toast instead.
					if (mLastSearch.equals("") == false){
						showLoading();
						// A new search pages from its own first page.
						mCache.reset();
						// Send request
						Request request = TGRequestFactory.getTop(getToken(), 1, mType, -1, mLastSearch);
						mRequestManager.execute(request, GameFragment.this);
						mRequestList.add(request);
					}else{
						Toast.makeText(getActivity(), getString(R.string.msg_error_null), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		
		return v;
	}
	
	public void refresh(){
		mAdapter.refresh();
	}
	
	public void updateFromServer() {
		Log.d("rotate", "GameFragment  updateFromServer  start "+String.valueOf(mType));

		showLoading();
		
		// With caching on, a last page of 0 means nothing has been downloaded yet, so page one is
		// requested. Otherwise the list is redrawn from the cache without any network call.
		if (mFlagCache == true){
			if (mCache.getLastPage() == 0 ){
				Log.d("test5", String.valueOf(mType)+" new download");
				Request request = TGRequestFactory.getTop(getToken(), 1, mType, mParentId, mLastSearch);
				mRequestManager.execute(request, this);
				mRequestList.add(request);
			}else{
				Log.d("test5", String.valueOf(mType)+" read from cache");
				refresh();
				hideLoading();
			}
		}else{
			// With caching off, the search tab only redraws and empties its query field. mSearch
			// is assigned only for this tab type, in onCreateView.
			if(mType == TAB_SEARCH_GAME){
				refresh();
				mSearch.setText("");
				hideLoading();
			}else{
				// Resetting first means the incPage in onRequestFinished counts this response as
				// the first page.
				mCache.reset();
				Request request = TGRequestFactory.getTop(getToken(), 1, mType, mParentId, mLastSearch);
				mRequestManager.execute(request, this);
				mRequestList.add(request);
			}
		}
		
		Log.d("rotate", "GameFragment  updateFromServer  end "+String.valueOf(mType));
	}
	
	/////////////////////////////////////////////////////////////
	//// Callbacks
	public void connectionErrorDialogCancel(Request request) {
	}

	public void connectionErrorDialogRetry(Request request) {
	}
	
	public void onRequestFinished(Request request, Bundle resultData) {
		// Advancing the page count is what makes updateFromServer later read from the cache
		// instead of downloading again.
		mCache.incPage();
		// A response without this key reads as false, so no further page is offered.
		mCache.setNextPage(resultData.getBoolean("com.list.nextpage"));
		showLoadingNextOnCache();
		refresh();
		hideLoading();
		Log.d("connect", "onRequestFinished");
	}

	/**
	 * Connection, data and custom errors all only hide the spinners; no retry is attempted.
	 */
	public void onRequestConnectionError(Request request, int statusCode) {
		hideLoading();
		hideLoadingNext();
		Log.d("connect", "onRequestConnectionError");
	}

	public void onRequestDataError(Request request) {
		hideLoading();
		hideLoadingNext();
		Log.d("connect", "onRequestDataError");
	}

	public void onRequestCustomError(Request request, Bundle resultData) {
		hideLoading();
		hideLoadingNext();
		Log.d("connect", "onRequestCustomError");
	}

	
}
