package com.jalviria.topgames.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.foxykeep.datadroid.requestmanager.Request;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.jalviria.topgames.TGService.TGRequestManager;

import java.util.ArrayList;

/**
 * Base fragment that keeps its pending requests across recreation and shows or hides a loading
 * region.
 */
public class RequestFragment extends Fragment {

	/**
	 * The {@link ArrayList} containing the {@link Request}s to be saved.
	 */
	public ArrayList<Request> mRequestList;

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("rotate","TGRequesFragment  onCreate  start");
		// getActivity() is already attached when onCreate runs, so the manager is bound to the
		// host activity.
		mRequestManager = TGRequestManager.from(getActivity());

		// After recreation the saved requests are restored. Otherwise the list starts empty, so it
		// is never null after onCreate.
		if (savedInstanceState != null) {
			mRequestList = savedInstanceState
					.getParcelableArrayList(SAVED_STATE_REQUEST_LIST);
		} else {
			mRequestList = new ArrayList<Request>();
		}

		Log.d("rotate","TGRequesFragment  onCreate  end");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved here so onCreate can restore the same list under the same key.
		outState.putParcelableArrayList(SAVED_STATE_REQUEST_LIST,
				mRequestList);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_game_descr, container, false);
		
		// Both views come from tab_game_descr. The loading methods below depend on mRegionBar
		// being set here.
		mRegionBar = (LinearLayout) v.findViewById(R.id.region_bar);
		mBar = (ProgressBar) v.findViewById(R.id.bar);

		return v;
	}

	
	/**
	 * The host activity must be a TGRequestActivity, or the cast throws ClassCastException.
	 */
	public String getToken() {
		return ((TGRequestActivity) getActivity()).getToken();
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
		// mRegionBar is only set in onCreateView, so calling this before the view exists throws
		// NullPointerException.
		mRegionBar.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		mRegionBar.setVisibility(View.GONE);
	}

	protected void showBadDataErrorDialog() {

	}

	public void updateFromServer() {

	}

}
