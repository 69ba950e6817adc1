/*
 * Shows one company's games as pager tabs under a header with the company's name, rating and icon.
 * onCreate reads the company id and name from the intent and builds a placeholder CompanyDescr
 * from them. It then wires HeaderPageAdapter to the pager and title indicator and sends a
 * company-by-id request. When that request finishes, onRequestFinished hands the returned company
 * to refreshHead, which replaces mCompany and fills the header. The share text in the options menu
 * uses whatever mCompany holds when the menu is built, and error callbacks do nothing.
 */
package com.jalviria.topgames.Activity;

import static com.jalviria.topgames.TGService.TGConstant.TABS_COMPANY_GAMES;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.jalviria.topgames.Adapter.HeaderPageAdapter;
import com.jalviria.topgames.Descr.CompanyDescr;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CompanyGamesActivity extends TGRequestActivity implements RequestManager.RequestListener,
																	   ConnectionErrorDialogFragment.ConnectionErrorDialogListener {
	
	/**
	 * Intent extra keys; onCreate reads only the id and name keys.
	 */
	public final static String BUNDLE_EXTRA_COMPANY_ID = "com.company_id";
	public final static String BUNDLE_EXTRA_COMPANY_NAME = "com.company_name";
	public final static String BUNDLE_EXTRA_COMPANY = "com.company";
	public final static String BUNDLE_EXTRA_COMPANY_IMAGE = "com.company_image";
	public final static String BUNDLE_EXTRA_COMPANY_RATING = "com.company_rating";
	
	HeaderPageAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;
    
    private CompanyDescr mCompany;
	/**
	 * Shared ImageLoader singleton, configured in TopGameApp.initImageLoader when the app process
	 * starts.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions mImageDisplayOptions;
    
    private TextView mTextName;
    private TextView mTextRating;
    private ImageView mImageIcon;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Orientation is fixed by a resource boolean: portrait where it is true, landscape
		// otherwise.
		if (getResources().getBoolean(R.bool.orientation_portrait))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
		setContentView(R.layout.slider_company);
		
		// A missing id extra gives -1, which is still passed to the adapter and to the request.
		int comp_id = getIntent().getIntExtra(BUNDLE_EXTRA_COMPANY_ID, -1);
		String comp_name = getIntent().getStringExtra(BUNDLE_EXTRA_COMPANY_NAME);
		// Holds only id and name until the server reply supplies rating and image.
		mCompany = new CompanyDescr(comp_id, comp_name);

        mAdapter = new HeaderPageAdapter(this, TABS_COMPANY_GAMES, getSupportFragmentManager(), comp_id);
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        
        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

		// Initialize
  		mImageDisplayOptions = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new SimpleBitmapDisplayer())
			.build();
  		
  		mTextName = (TextView) findViewById(R.id.text_name);
  		mTextRating = (TextView) findViewById(R.id.text_rating);
  		mImageIcon = (ImageView) findViewById(R.id.ic_main);
  		
		// Send request
		Request request = TGRequestFactory.getCompanyById(getToken(), comp_id);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ACTION_HELP_GAME, 0, R.string.btn_help)
			.setIcon(R.drawable.ic_help)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		StringBuffer msg = new StringBuffer();
		// Uses the name in mCompany at the moment the menu is built. That is the intent's name if
		// the company reply has not arrived yet, and refreshHead does not rebuild the menu.
		msg.append(String.format(getString(R.string.share_company), mCompany.mName));
		msg.append(getString(R.string.share_link));

		addMeneShare(menu, msg.toString());

		return true;
	}

	/**
	 * Replaces mCompany so later readers see the server's data. A null image hides the icon with
	 * INVISIBLE, which keeps its layout space; any other value loads it through the image loader.
	 */
	public void refreshHead(CompanyDescr pCompany) {
		mCompany = pCompany;
		mTextName.setText(pCompany.mName);
		mTextRating.setText(String.valueOf(pCompany.mRating));

		// No image: hide the icon
		if (pCompany.mImage == null)
			mImageIcon.setVisibility(View.INVISIBLE);

		// Loading company image
		else {
			// Visibility is restored because an earlier call may have hidden the icon.
			mImageIcon.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(pCompany.mImage, mImageIcon, mImageDisplayOptions, animateFirstListener);
		}
	}
    
	
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ 
	// ~~~~~~~~~~~~~~~ Listeners ~~~~~~~~~~~~~ 
	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ 

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		
		if (request.getRequestType() == TGRequestFactory.REQUEST_COMPANY_BY_ID) {
			// The result is read under the key "company". A null result is only logged, and the
			// header keeps its layout defaults while mCompany keeps the intent's name.
			CompanyDescr company = (CompanyDescr) resultData.getParcelable("company");
			if (company == null)
				Log.d("null","CompanyActivity - onRequestFinished - company - null");
			else
				refreshHead(company);
		}
	}

	/**
	 * Connection, data and custom errors, and both dialog callbacks, are ignored. A failed company
	 * request therefore leaves the header unfilled with no message.
	 */
	@Override
	public void onRequestConnectionError(Request request, int statusCode) { }
	@Override
	public void onRequestDataError(Request request) { }
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) { }
	@Override
	public void connectionErrorDialogRetry(Request requestToRetry) { }
	@Override
	public void connectionErrorDialogCancel(Request requestCancelled) { }

    /**
     * Fades an image in the first time its URI completes loading in this process and sets the
     * bitmap directly on later loads. The list is static, so every instance of this activity
     * shares it.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // contains is checked before add, so only the first completed load of a URI gets
                // the 500 ms fade.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay)
                	FadeInBitmapDisplayer.animate(imageView, 500);
                else
                    imageView.setImageBitmap(loadedImage);
                
                displayedImages.add(imageUri);
            }
        }
    }
	
}
