/*
 * Shows user lists for the friend, request, top-rating, top-active and user-search tabs, each
 * backed by DataSource rows for mType and by the shared paging cache. The search tab adds a text
 * bar whose button queries users by name, while the list tabs fetch page 1 through
 * updateFromServer. Add and delete results arrive in the same onRequestFinished as list loads.
 * There, list tabs restart from page 1 and the search tab drops its stored results. showDialog
 * hands the token, request type and user to MyAlertDialog, with this fragment passed along.
 */
package com.jalviria.topgames.Fragments;

import static com.jalviria.topgames.TGService.TGConstant.TAB_FRIEND;
import static com.jalviria.topgames.TGService.TGConstant.TAB_REQUEST;
import static com.jalviria.topgames.TGService.TGConstant.TAB_SEARCH_USER;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_ACTIVE;
import static com.jalviria.topgames.TGService.TGConstant.TAB_TOP_RATING;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.jalviria.topgames.Adapter.FriendAdapter;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.MyAlertDialog;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.util.RequestListFragment;

public final class FriendFragment extends RequestListFragment implements RequestManager.RequestListener,
		ConnectionErrorDialogFragment.ConnectionErrorDialogListener {

	private FriendAdapter mAdapter;
	private EditText mLoginSearch;
	/**
	 * Holds the last text submitted to search. It is set before the empty check, so it also holds
	 * an empty string after a rejected search.
	 */
	public String mLastSearch;

	public FriendFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showLoading();
		// The search tab starts empty: stored search results are deleted and no load runs, so its
		// loading indicator is hidden straight away.
		if (mType == TAB_SEARCH_USER) {
			hideLoading();
			DataSource.delUsers(mType);
		}
		mAdapter = new FriendAdapter(getToken(), mType, this, getActivity(), mListView, DataSource.getUsers(mType),
				mCache, mFlagCache);
		mListView.setAdapter(mAdapter);
		// Only the top-rating and friend tabs load at creation; the request and top-active tabs
		// load when updateFromServer is called.
		if (mType == TAB_TOP_RATING || mType == TAB_FRIEND) {
			updateFromServer();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// mLoginSearch is assigned only for the search tab, and the code that later reads it also
		// runs only when mType is TAB_SEARCH_USER.
		if (mType == TAB_SEARCH_USER) {
			((LinearLayout) view.findViewById(R.id.region_send)).setVisibility(View.VISIBLE);
			mLoginSearch = (EditText) view.findViewById(R.id.edit_send);
			mLoginSearch.setHint(R.string.hint_search);
			ImageView mBtnClear = (ImageView) view.findViewById(R.id.image_clear);
			mBtnClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLoginSearch.setText("");
				}
			});
			ImageView btn_search = (ImageView) view.findViewById(R.id.btn_send);
			btn_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLastSearch = mLoginSearch.getText().toString();
					// An empty query shows an error toast and sends nothing; a non-empty one
					// resets the paging cache before the request.
					if (!mLastSearch.equals("")) {
						showLoading();
						mCache.reset();
						Request request;
						request = TGRequestFactory.getUsersByName(getToken(), mLastSearch);
						mRequestManager.execute(request, FriendFragment.this);
						mRequestList.add(request);
					} else {
						Toast.makeText(getActivity(), getString(R.string.msg_error_null), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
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

	@Override
	public void showDialog(int pRequestType, int pUserId, String pLogin) {
		DialogFragment dialog;
		// Each call creates a new MyAlertDialog and shows it under the tag dialog.
		dialog = MyAlertDialog.newInstance(getToken(), pRequestType, this, pUserId, pLogin);
		dialog.show(getFragmentManager(), "dialog");
	}

	@Override
	public void refresh() {
		mAdapter.refresh();
	}

	@Override
	public void updateFromServer() {
		showLoading();
		Request request;
		// With caching on, the path matches the other list fragments: fetch page 1 only while
		// getLastPage() is 0, otherwise redraw the stored rows.
		if (mFlagCache) {
			if (mCache.getLastPage() == 0) {
				Log.d("test5", mType + " new download");
				request = TGRequestFactory.getUsers(getToken(), 1, mType);
				mRequestManager.execute(request, this);
				mRequestList.add(request);
			} else {
				Log.d("test5", mType + " read from cache");
				refresh();
				hideLoading();
			}
		} else {
			// With caching off, the search tab does not repeat the last search; it clears the
			// stored results and the input field instead.
			if (mType == TAB_SEARCH_USER) {
				DataSource.delUsers(mType);
				refresh();
				mLoginSearch.setText("");
				hideLoading();
			} else {
				mCache.reset();
				request = TGRequestFactory.getUsers(getToken(), 1, mType);
				mRequestManager.execute(request, this);
				mRequestList.add(request);
			}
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
		Request request_new;
		// Types 26 and 29 are not list loads. For 171, stored results are dropped and the normal
		// page update follows. For 110, 120, 210 and 220, the cache is reset, page 1 is requested
		// again and the method returns early; that reload's finish counts page 1.
		if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_USER_DEL || request.getRequestType() == TGRequestFactory.REQUEST_TYPE_USER_ADD) {
			// Other tabs skip the reload and go straight to the page update below.
			if (mType == TAB_SEARCH_USER)
				DataSource.delUsers(mType);
			else if (mType == TAB_FRIEND || mType == TAB_REQUEST || mType == TAB_TOP_RATING || mType == TAB_TOP_ACTIVE) {
				// reload the list after the change
				mCache.reset();
				request_new = TGRequestFactory.getUsers(getToken(), 1, mType);
				mRequestManager.execute(request_new, this);
				mRequestList.add(request_new);
				return;
			}

		}

		// After an add or delete on the search tab, the response is still treated as a page.
		// getBoolean yields false when the flag is absent, so setNextPage then receives false.
		mCache.incPage();
		mCache.setNextPage(resultData.getBoolean("com.list.nextpage"));
		showLoadingNextOnCache();
		refresh();
		hideLoading();
		Log.d("connect", "onRequestFinished");

	}

	@Override
	public void onRequestDataError(Request request) {
		// Failures only clear both indicators; the cache page count is not advanced.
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
