/*
 * Shows the company list for one tab. The adapter reads company rows from DataSource and shares
 * the paging cache, and only the top tab loads when the activity is created. updateFromServer
 * decides between drawing what is already stored and fetching page one. Each successful response
 * advances the cache page and records whether more pages exist, while the error callbacks only
 * hide the loading indicators.
 */
package com.jalviria.topgames.Fragments;

import static com.jalviria.topgames.TGService.TGConstant.TAB_COMPANY_TOP;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalviria.topgames.Adapter.CompanyAdapter;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.util.RequestListFragment;

public final class CompanyFragment extends RequestListFragment implements RequestManager.RequestListener,
		ConnectionErrorDialogFragment.ConnectionErrorDialogListener {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private CompanyAdapter mAdapter;

	public CompanyFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showLoading();
		mAdapter = new CompanyAdapter(getToken(), mType, this, getActivity(), mListView, DataSource.getCompany(),
				mCache, mFlagCache, mImageLoader);
		mListView.setAdapter(mAdapter);
		// Other tabs start from what DataSource holds and load only when updateFromServer is
		// called.
		if (mType == TAB_COMPANY_TOP) {
			updateFromServer();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void refresh() {
		mAdapter.refresh();
	}

	@Override
	public void updateFromServer() {
		showLoading();
		Request request;

		if (mFlagCache) {
			// With caching on, a network fetch happens only while getLastPage() is 0; otherwise
			// the stored rows are redrawn and loading is hidden without any request.
			if (mCache.getLastPage() == 0) {
				Log.d("test5", mType + " new download");
				request = TGRequestFactory.getCompany(getToken(), 1);
				mRequestManager.execute(request, this);
				mRequestList.add(request);
			} else {
				Log.d("test5", mType + " read from cache");
				refresh();
				hideLoading();
			}
		} else {
			// With caching off, every call clears the cache and fetches page 1.
			mCache.reset();
			request = TGRequestFactory.getCompany(getToken(), 1);
			mRequestManager.execute(request, this);
			mRequestList.add(request);
		}
	}

	@Override
	public void connectionErrorDialogCancel(Request pRequest) {

	}

	@Override
	public void connectionErrorDialogRetry(Request pRequest) {

	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		mCache.incPage();
		// getBoolean gives false when the flag is missing, so a response without it is recorded as
		// having no next page.
		mCache.setNextPage(resultData.getBoolean("com.list.nextpage"));
		showLoadingNextOnCache();
		refresh();
		hideLoading();
		Log.d("connect", "onRequestFinished");
	}

	@Override
	public void onRequestDataError(Request request) {
		hideLoading();
		hideLoadingNext();
		Log.d("connect", "onRequestDataError");
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		hideLoading();
		hideLoadingNext();
		Log.d("connect", "onRequestCustomError");
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		hideLoading();
		hideLoadingNext();
		Log.d("connect", "onRequestConnectionError");
	}
}
