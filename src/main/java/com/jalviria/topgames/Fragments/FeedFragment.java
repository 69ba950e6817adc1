/*
 * Shows one comment feed chosen by mType. The adapter lists DataSource comments for that type, the
 * reply tab loads on creation, and updateFromServer always asks the server for up to COMMENT_MAX
 * comments. Unlike the other list fragments, it does not use mCache for paging. The next-page
 * indicator is instead decided from a per-type Cache2Descr read from DataSource after each
 * successful response, and errors hide both indicators.
 */
package com.jalviria.topgames.Fragments;

import static com.jalviria.topgames.TGService.TGConstant.COMMENT_MAX;
import static com.jalviria.topgames.TGService.TGConstant.TAB_COMMENTS_REPLY;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalviria.topgames.Adapter.FeedAdapter;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.Cache2Descr;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.util.RequestListFragment;

public final class FeedFragment extends RequestListFragment implements RequestManager.RequestListener,
		ConnectionErrorDialogFragment.ConnectionErrorDialogListener {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private FeedAdapter mAdapter;
	/**
	 * Reread on each showLoadingNextOnCache call.
	 */
	private Cache2Descr mCacheComment;
	private Integer mParentId;

	public FeedFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate adds nothing but log lines around the superclass call.
		super.onCreate(savedInstanceState);
		Log.d("rotate", "CommentFragment  onCreate  start " + String.valueOf(mType));
		Log.d("rotate", "CommentFragment  onCreate  end " + String.valueOf(mType));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("rotate", "CommentFragment  onActivityCreated  start " + String.valueOf(mType));
		showLoading();
		mAdapter = new FeedAdapter(getToken(), this, getActivity(), mListView, DataSource.getCommentsByConcept(mType),
				mType, mImageLoader);
		mListView.setAdapter(mAdapter);
		// Other feed types show stored comments until updateFromServer is called.
		if (mType == TAB_COMMENTS_REPLY) {
			updateFromServer();
		}
		Log.d("rotate", "CommentFragment  onActivityCreated  end " + String.valueOf(mType));

	}

	@Override
	public void showLoadingNextOnCache() {
		mCacheComment = DataSource.getCache2(mType);
		// A missing cache entry is treated the same as having no next page.
		if ((mCacheComment == null) || (!mCacheComment.hasNextPage())) {
			hideLoadingNext();
		} else {
			showLoadingNext();
		}
	}

	@Override
	public void updateFromServer() {
		Log.d("rotate", "CommentFragment  updateFromServer  start " + String.valueOf(mType));
		showLoading();
		Request request;
		// The token comes from DataSource directly rather than from getToken().
		request = TGRequestFactory.getComments(DataSource.getToken(), mType, COMMENT_MAX);
		mRequestManager.execute(request, this);
		((TGRequestActivity) getActivity()).mRequestList.add(request);
		Log.d("rotate", "CommentFragment  updateFromServer  end " + String.valueOf(mType));
	}

	@Override
	public void connectionErrorDialogCancel(Request pRequest) {

	}

	@Override
	public void connectionErrorDialogRetry(Request pRequest) {

	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// The indicator is decided before the adapter refresh, from the cache entry as it stands
		// when the response arrives.
		showLoadingNextOnCache();
		mAdapter.refresh();
		hideLoading();
		Log.d("connect", "onRequestFinished");
	}

	@Override
	public void onRequestDataError(Request request) {
		// Failures leave the list as it was and only clear both indicators.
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
