/*
 * Shows one game passed in the intent: a header with name, rating, chart position and change, a
 * bookmark button, and GamePageAdapter tabs with an indicator. The "tab" extra chooses the start.
 * A comments type opens tab 0 and requests the game by id to refill the header, and any other
 * value opens tab 1. Each onResume requests the game's totals, whose reply sets the bookmark icon.
 * Tapping the bookmark sends a mark request, and its reply triggers a fresh totals request, so the
 * icon is redrawn from the server's totals. Back returns to tab 1 before it leaves the screen.
 */
package com.jalviria.topgames.Activity;

import static com.jalviria.topgames.TGService.TGConstant.TAB_COMMENTS_LAST;
import static com.jalviria.topgames.TGService.TGConstant.TAB_COMMENTS_REPLY;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.jalviria.topgames.Adapter.GamePageAdapter;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.GameTotals;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GameActivity extends TGRequestActivity implements
		RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener {

	/**
	 * Key of the TopGamesDescr extra. onCreate uses it without a null check, so callers must
	 * supply it.
	 */
	public final static String BUNDLE_EXTRA_GAME = "com.game";
	
	GamePageAdapter mAdapter;
    ViewPager mPager;
    /**
     * Index of the selected tab, updated by the page listener; onKeyDown reads it to decide what
     * Back does.
     */
    int mTabCurrent;
    PageIndicator mIndicator;
    
	TopGamesDescr mGame;
    ImageView mBtnBookmark;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions mImageDisplayOptions;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		if (getResources().getBoolean(R.bool.orientation_portrait))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.slider_game);

        int type = getIntent().getIntExtra("tab", 0);
        mGame = (TopGamesDescr) getIntent().getParcelableExtra(BUNDLE_EXTRA_GAME);

        // Only the two comment tab types trigger the game-by-id request; its reply is handled in
        // onRequestFinished.
        if ((type == TAB_COMMENTS_REPLY) || (type == TAB_COMMENTS_LAST)) {
        	mTabCurrent = 0;
            Request request = TGRequestFactory.getGameById(DataSource.getToken(), mGame.mId);
            mRequestManager.execute(request, this);
    		mRequestList.add(request);
        } else
        	mTabCurrent = 1;
        
        mAdapter = new GamePageAdapter(this, getSupportFragmentManager(), mGame);
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        
        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // Runs before the page listener is attached, which is why mTabCurrent was assigned
        // directly above.
        setCurrentTab(mTabCurrent);
        
        // listen for page changes to track the current tab
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	mTabCurrent = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

		// The header is first filled from the intent's game; a game-by-id reply may overwrite it
		// later.
		refreshHead(mGame);
  		
  		// Built before the icon load at the end of onCreate, which needs it. The stub, empty and
  		// error drawables cover a pending load, an empty URI and a failed load.
  		mImageDisplayOptions = new DisplayImageOptions.Builder()
	  		.showStubImage(R.drawable.ic_stub)
	  		.showImageForEmptyUri(R.drawable.ic_empty)
	  		.showImageOnFail(R.drawable.ic_error)
	  		.cacheInMemory()
	  		.cacheOnDisc()
	  		.displayer(new SimpleBitmapDisplayer())
	  		.build();
  		
  		mBtnBookmark = (ImageView) findViewById(R.id.btn_bookmark);
        mBtnBookmark.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
                // The mark reply does not set the icon itself; onRequestFinished answers it with a
                // new totals request.
                Request request = TGRequestFactory.setGameMark(getToken(), mGame.mId);
                mRequestManager.execute(request, GameActivity.this);
        		mRequestList.add(request);
        	}
		});
        
		ImageView image_icon = (ImageView) findViewById(R.id.ic_main);
		mImageLoader.displayImage(mGame.mImage, image_icon, mImageDisplayOptions, animateFirstListener);
		
    }
    
	@Override
	protected void onResume() {
		super.onResume();
        // Sent on every resume, including straight after onCreate, so returning from another
        // screen redraws the bookmark icon.
        Request request = TGRequestFactory.getGameTotals(mToken, mGame.mId);
        mRequestManager.execute(request, this);
		mRequestList.add(request);
	}
	
	/**
	 * Moves the indicator to pTab and then refreshes tab 1, whichever tab was chosen.
	 */
	public void setCurrentTab(int pTab) {
        mIndicator.setCurrentItem(pTab);
        mAdapter.refresh(1);
	}

	/**
	 * Looks the header views up on each call. The position line is set only when mTopPos > 0.
	 * Inside that branch a zero change hides the change text, a positive one shows in green, and a
	 * negative one in red. For example, mTopPos 12 with mChange 3 gives the top label followed by
	 * 12, then "  (+3)" in green.
	 */
	public void refreshHead(TopGamesDescr pGame) {
		TextView text_name = (TextView) findViewById(R.id.text_name);
		TextView text_rating = (TextView) findViewById(R.id.text_rating);
		TextView text_top = (TextView) findViewById(R.id.text_top);
		TextView text_top_change = (TextView) findViewById(R.id.text_top_change);

		text_name.setText(pGame.mName);
		text_rating.setText(String.valueOf(pGame.mRating));
		
		if (pGame.mTopPos > 0) {
			text_top.setText(getString(R.string.msg_games_top) + String.valueOf(pGame.mTopPos));
			if (pGame.mChange == 0)
				text_top_change.setVisibility(View.GONE);
			else if (pGame.mChange > 0) {
				text_top_change.setVisibility(View.VISIBLE);
				// The plus sign is added by hand; for negatives %d prints the minus itself, so -4
				// shows "  (-4)".
				text_top_change.setText(String.format("  (+%d)", pGame.mChange));
				text_top_change.setTextColor(getResources().getColor(R.color.text_green));
			} else if (pGame.mChange < 0) {
				text_top_change.setVisibility(View.VISIBLE);
				text_top_change.setText(String.format("  (%d)", pGame.mChange));
				text_top_change.setTextColor(getResources().getColor(R.color.text_red));
			}
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_ACTION_HELP_GAME, 0, R.string.btn_help)
			.setIcon(R.drawable.ic_help)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		
		StringBuffer msg = new StringBuffer();
		msg.append(String.format(getString(R.string.share_game), mGame.mName));
		// Positions 1 to 500 are added to the share text; a game from a feed row has none.
		if (mGame.mTopPos > 0 && mGame.mTopPos < 501)
			msg.append(String.format(getString(R.string.share_toppos), mGame.mTopPos));
		msg.append(getString(R.string.share_link));
		
		addMeneShare(menu, msg.toString());
		
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back on any tab other than 1 switches to tab 1 and consumes the key. On tab 1, or for
		// other keys, default handling runs, and for Back that closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mTabCurrent != 1)) {
	        setCurrentTab(1);
		}
		else 
			return super.onKeyDown(keyCode, event);
		
		return true;
	}

	public void actDelComment(int pId){
		// The comment id is passed to the adapter together with the ACT_COMMENT_DEL action.
		mAdapter.act(GamePageAdapter.ACT_COMMENT_DEL, pId);
	}

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ 
	// ~~~~~~~~~~~~~~~ Listeners ~~~~~~~~~~~~~ 
	// ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ 

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_GAME_TOTALS) {
			GameTotals total = (GameTotals) resultData.getParcelable("com.game.totals");
			if (total == null)
				Log.d("null","GameActivity - onRequestFinished - total - null");
			else {
				// mFlagMarked 1 shows ic_bookmark; any other value shows ic_bookmark_2.
				if (total.mFlagMarked == 1)
					mBtnBookmark.setImageResource(R.drawable.ic_bookmark);
				else
					mBtnBookmark.setImageResource(R.drawable.ic_bookmark_2);
			}
			
		} else if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_SET_GAME_MARK) {
            // The mark reply carries nothing used here; reloading the totals is what updates the
            // bookmark icon.
            Request totalsRequest = TGRequestFactory.getGameTotals(getToken(), mGame.mId);
            mRequestManager.execute(totalsRequest, this);
    		mRequestList.add(totalsRequest);
		} else if (request.getRequestType() == TGRequestFactory.REQUEST_GAME_BY_ID) {
			// Only the header is redrawn. mGame stays the intent's copy, so the share text and
			// later requests keep using it.
			TopGamesDescr game = (TopGamesDescr) resultData.getParcelable("game");
			refreshHead(game);
		}
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		// Of all the error callbacks, only a connection error gives feedback: a short toast at the
		// bottom of the screen.
		Toast toast = Toast.makeText(this, R.string.msg_error_inet, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}

	@Override
	public void onRequestDataError(Request request) { }
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) { }
	@Override
	public void connectionErrorDialogRetry(Request requestToRetry) { }
	@Override
	public void connectionErrorDialogCancel(Request requestCancelled) { }
	
    /**
     * The first completed load of a URI in this process fades in over 500 ms; later loads set the
     * bitmap directly. The static list is shared by every instance.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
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
