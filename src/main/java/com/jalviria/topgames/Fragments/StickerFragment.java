/*
 * Shows a grid of genre or label stickers, chosen by the "type" argument, and fetches comments for
 * that type from the server. onActivityCreated builds a StickerAdapter over the inherited grid
 * view. updateFromServer sends a request through the inherited request manager and records it in
 * the host activity's request list, which that activity saves across recreation. Each request
 * callback only hides the loading indicator and logs which outcome occurred.
 */
package com.jalviria.topgames.Fragments;

import static com.jalviria.topgames.TGService.TGConstant.COMMENT_MAX;
import static com.jalviria.topgames.TGService.TGConstant.TAB_STICKER_GENRE;
import static com.jalviria.topgames.TGService.TGConstant.TAB_STICKER_LABEL;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalviria.topgames.Adapter.StickerAdapter;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.util.RequestGridFragment;

public final class StickerFragment extends RequestGridFragment implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener
{ 
    private StickerAdapter mAdapter;
	
    /**
     * Shared Universal Image Loader singleton, handed to the adapter.
     */
    private ImageLoader 	mImageLoader = ImageLoader.getInstance();

	private Integer			mType;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
	    super.onActivityCreated(savedInstanceState);
	    
		// The indicator shown here is cleared only by the request callbacks below.
		showLoading();

		mType = getArguments().getInt("type", 0);
		
		// create adapter
		String []btn_captions = null;
		// Any type other than the two sticker tabs leaves the captions null when they reach the
		// adapter.
		if 		(mType == TAB_STICKER_GENRE) 	btn_captions = getResources().getStringArray(R.array.category_fragments);		
		else if (mType == TAB_STICKER_LABEL) 	btn_captions = getResources().getStringArray(R.array.label_fragments);		
		
		mAdapter = new StickerAdapter(getToken(), this, getActivity(), mGridView, btn_captions, mType, mImageLoader);
		mGridView.setAdapter(mAdapter);
	}
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	}
	
	@Override
	public void onPause() 
	{
	    super.onPause();
	}
	
	@Override
	public void updateFromServer() 
	{
		showLoading();
		
		// The token comes from DataSource directly rather than from the inherited getToken() that
		// the adapter receives.
		Request request = TGRequestFactory.getComments(DataSource.getToken(), mType, COMMENT_MAX);
		// The host must be a TGRequestActivity; adding the request to its mRequestList lets that
		// activity write it out in onSaveInstanceState across rotation.
		mRequestManager.execute(request, this);

		((TGRequestActivity)getActivity()).mRequestList.add(request);
	}
	
	@Override
	public void connectionErrorDialogCancel(Request request) 
	{
	}		
	
	@Override
	public void connectionErrorDialogRetry(Request request) 
	{
	}		
	
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
	    hideLoading();
      	Log.d("connect", "onRequestFinished");
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
	    hideLoading();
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
}
