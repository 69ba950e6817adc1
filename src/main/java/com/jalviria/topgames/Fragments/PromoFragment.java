/*
 * Shows one promo card, picked by the "code" argument, and re-reads it from DataSource on every
 * resume. Tapping the card sends a click statistic, then either opens a dialog with the promo's
 * head and text (type 1) or views the promo text as a URI (type 2). The request callbacks are
 * empty, so the statistic request's outcome has no effect on the screen. The fragment keeps its
 * own loading bar fields and show/hide methods.
 */
package com.jalviria.topgames.Fragments;

import static com.jalviria.topgames.TGService.TGConstant.STAT_TYPE_CLICK;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.PromoDescr;
import com.jalviria.topgames.PromoDialog;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.util.RequestFragment;

public final class PromoFragment extends RequestFragment implements View.OnClickListener, RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener{
	
	private TextView mTextName;
	private TextView mTextLabel;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mImageDisplayOptions;
	private ImageView mImagePicture;
	private RelativeLayout mRegionClick;
	
	private PromoDescr mPromo;
	/**
	 * Promo code to display; defaults to 0 when the argument is absent.
	 */
	private int mCode;
	
	private ProgressBar mBar;
	private FrameLayout mRegionBar;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mCode = getArguments().getInt("code", 0);
		// The same placeholder is used while loading, for an empty URI and on failure. Images are
		// cached both in memory and on disc.
		mImageDisplayOptions = new DisplayImageOptions.Builder()
    			.showStubImage(R.drawable.ic_promo_null)
				.showImageForEmptyUri(R.drawable.ic_promo_null)
				.showImageOnFail(R.drawable.ic_promo_null)
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_promo, container, false);
		
		// Loading bars
		mRegionBar = (FrameLayout) v.findViewById(R.id.region_bar);
		mBar = (ProgressBar) v.findViewById(R.id.bar);
		// Tints the spinner black by multiplying its drawable's colors.
		mBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
		
		mTextName = (TextView)v.findViewById(R.id.name);
		mTextLabel = (TextView)v.findViewById(R.id.label);
		
		mImagePicture = (ImageView)v.findViewById(R.id.ic_game);
		
		mRegionClick = (RelativeLayout)v.findViewById(R.id.region_click);
		// The card uses mOnClickListener, not this fragment's own onClick, which does nothing.
		mRegionClick.setOnClickListener(mOnClickListener);
		
		return v;
	}
	
	public void onPause() {
		super.onPause();
	}
	public void onResume() {
		super.onResume();
		refresh();
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		public void onClick(View v) {
			if(mPromo != null){
				// Send statistic
				Request request = TGRequestFactory.sendPromoStat(getToken(), STAT_TYPE_CLICK, String.valueOf(mPromo.mCode)+"-1;");
				mRequestManager.execute(request, PromoFragment.this);
				mRequestList.add(request);
				
				if(mPromo.mType == 1){
					DialogFragment dialog = PromoDialog.newInstance(mPromo.mHead, mPromo.mText);
					dialog.show(getFragmentManager(), "dialog");
				}else if(mPromo.mType == 2){
					// Type 2 treats the promo text as a URI and hands it to whatever activity can
					// view it. Other types send only the statistic.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(mPromo.mText));
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Returns -1 when no promo has been loaded.
	 */
	public int getPromoCode(){
		return mPromo==null?-1:mPromo.mCode;
	}
	
	public void refresh(){
		// When no promo is stored for mCode, the views keep whatever they last showed.
		mPromo = DataSource.getPromo(mCode);
		
		if(mPromo != null){
			mImageLoader.displayImage(mPromo.mImage, mImagePicture, mImageDisplayOptions);
			mTextName.setText(mPromo.mName);
			mTextLabel.setText(mPromo.mLabel);
		}
	}

	public void onClick(View v) {
	}
	
	// add Loader indicator
	public void showLoading(boolean pFlagShow){
		// Routes to showLoading or hideLoading, which toggle this class's mRegionBar field.
		if (pFlagShow){
			showLoading();
		}else{
			hideLoading();
		}
	}
	public void showLoading(){
		mRegionBar.setVisibility(View.VISIBLE);
	}
	public void hideLoading(){
		mRegionBar.setVisibility(View.GONE);
	}
	
	/////////////////////////////////////////////////////////////
	//// Callbacks
	public void connectionErrorDialogCancel(Request request) {
	}

	public void connectionErrorDialogRetry(Request request) {
	}
	
	public void onRequestFinished(Request request, Bundle resultData) {
	}

	public void onRequestConnectionError(Request request, int statusCode) {
	}

	public void onRequestDataError(Request request) {
	}

	public void onRequestCustomError(Request request, Bundle resultData) {
	}
}
