/*
 * Shows a list backed by a paged data cache, with a loading region while data loads and a
 * next-page footer row that follows the cache. onCreate reads the "type" and "cache" arguments and
 * chooses the cache, onCreateView inflates the list and loading views, onActivityCreated attaches
 * the footer to the list, and onResume sets the footer's visibility from the cache. onPause writes
 * the cache back to DataSource under the same type, so a later instance created with "cache" true
 * can start from it. The request list, manager, type and loading views are declared again here, so
 * the methods below use these copies, not the parent's.
 */
package com.jalviria.topgames.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.foxykeep.datadroid.requestmanager.Request;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.CacheDescr;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.jalviria.topgames.TGService.TGRequestManager;

import java.util.ArrayList;

public class RequestListFragment extends RequestFragment {

	/**
	 * The {@link ArrayList} containing the {@link Request}s to be saved.
	 */
	public ArrayList<Request> mRequestList;

	/**
	 * The cache of data
	 */
	protected CacheDescr mCache;

	/**
	 * The {@link String} used to save {@link #mRequestList} during the
	 * fragment's onSaveInstanceState(Bundle).
	 */
	private static final String SAVED_STATE_REQUEST_LIST = "savedStateRequestList";

	/** the manager of the connection to the service */
	public TGRequestManager mRequestManager;

	/** the type of problem */
	protected int mType;

	protected LinearLayout mRegionBar;
	protected ProgressBar mBar;

	protected ListView mListView;

	/**
	 * Inner region of the footer row; it stays null until onActivityCreated, so showLoadingNext
	 * and hideLoadingNext must not run before then.
	 */
	private LinearLayout mRegionBarNext;

	protected Boolean mFlagCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mType is still its default 0 in this log line, because it is read from the arguments
		// only further down.
		Log.d("rotate","RequestListFragment  onCreate  start " + String.valueOf(mType));

		mRequestManager = TGRequestManager.from(getActivity());

		if (savedInstanceState != null) {
			// super.onCreate has already read the same key into the parent's own list, so both
			// lists come from the same saved requests.
			mRequestList = savedInstanceState
					.getParcelableArrayList(SAVED_STATE_REQUEST_LIST);
		} else {
			mRequestList = new ArrayList<Request>();
		}

		// getArguments() must not be null, so the fragment has to be created with an arguments
		// Bundle; missing keys fall back to type 0 and no shared cache.
		mType = getArguments().getInt("type", 0);
		mFlagCache = getArguments().getBoolean("cache", false);

		if (mFlagCache)
			mCache = DataSource.getCache(mType);
		else
			mCache = new CacheDescr();
		
		Log.d("rotate","RequestListFragment  onCreate  end " + String.valueOf(mType));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The parent has just put its own list under the same key; this put replaces it, so the
		// saved state holds this class's list.
		outState.putParcelableArrayList(SAVED_STATE_REQUEST_LIST,
				mRequestList);
	}

	@Override
	protected void showBadDataErrorDialog() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("rotate","RequestListFragment  onActivityCreated  start " + String.valueOf(mType));

		FrameLayout mFooter = (FrameLayout) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.bar_loading, null);
		mRegionBarNext = (LinearLayout) mFooter
				.findViewById(R.id.region_list);

		// mListView comes from onCreateView, which the fragment lifecycle runs before
		// onActivityCreated; the footer then sits below the last list row.
		mListView.addFooterView(mFooter);

		hideLoadingNext();
		
		Log.d("rotate","RequestListFragment  onActivityCreated  end " + String.valueOf(mType));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.tab_list, container, false);
		mListView = (ListView) v.findViewById(R.id.listview);

		mRegionBar = (LinearLayout) v.findViewById(R.id.region_bar);
		mBar = (ProgressBar) v.findViewById(R.id.bar);

		return v;
	}

	@Override
	public void onPause() {
		super.onPause();

		// save the cache
		DataSource.setCache(mType, mCache);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("rotate","RequestListFragment  onResume  start " + String.valueOf(mType));

		// onActivityCreated has run by now, so mRegionBarNext is set; a cache whose hasNextPage()
		// is true shows the footer, otherwise it is hidden.
		showLoadingNextOnCache();
		
		Log.d("rotate","RequestListFragment  onResume  end " + String.valueOf(mType));
	}

	public void updateFromServer() {

	}

	public void showDialog(int pRequestType, int pUserId, String pLogin) {

	}

	public String getToken() {
		return ((TGRequestActivity)getActivity()).getToken();
	}
	public String getLogin() {
		return ((TGRequestActivity)getActivity()).getLogin();
	}
	/**
	 * Refresh data
	 */
	public void refresh() {

	}

	/**
	 * Refresh data
	 */
	public void refresh(boolean pHasNextPage) {

	}

	/**
	 * Refresh data
	 */
	public void refresh(CacheDescr pCache) {

	}


	public void showLoadingNextOnCache() {
		if (mCache.hasNextPage())
			showLoadingNext();
		else
			hideLoadingNext();
	}

	public void showLoadingNext() {
		mRegionBarNext.setVisibility(View.VISIBLE);
	}

	public void hideLoadingNext() {
		mRegionBarNext.setVisibility(View.GONE);
	}

	/**
	 * Shows or hides the loading region
	 * 
	 * @param pFlagShow
	 *            - if true showing the loading region, else hiding it
	 */
	public void showLoading(boolean pFlagShow) {
		if (pFlagShow)
			showLoading();
		else
			hideLoading();
	}

	public void showLoading() {
		// mRegionBar is set only in onCreateView, so a call before the view exists logs a message
		// instead of throwing.
		if (mRegionBar == null)
			Log.d("null", "Null in showLoading in RequestListFragment");
		else
			mRegionBar.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		if (mRegionBar == null)
			Log.d("null", "Null in hideLoading in RequestListFragment");
		else
			mRegionBar.setVisibility(View.GONE);
	}

}
