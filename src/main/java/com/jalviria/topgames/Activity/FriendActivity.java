/*
 * Hosts the friend screens as pager tabs built by HeaderPageAdapter from the TABS_FRIEND set. It
 * opens on the second tab and asks the adapter to refresh each tab as it is selected. The options
 * menu gets a help item and a share item. The int constants are declared here; this class does not
 * read them.
 */
package com.jalviria.topgames.Activity;

import static com.jalviria.topgames.TGService.TGConstant.TABS_FRIEND;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalviria.topgames.Adapter.HeaderPageAdapter;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

public class FriendActivity extends TGRequestActivity {

	public final static int GET_TOP_FIRST_PAGE    = 301;
	public final static int SEARCH_USERS_BY_NAME  = 206;

	public static final int DIALOG_DELETE_FRIEND  = 201;
	public static final int DIALOG_ACCEPT_REQUEST = 202;
	public static final int DIALOG_REVOKE_REQUEST = 203;
	public static final int DIALOG_SEND_REQUEST   = 204;
	public static final int DIALOG_REJECT_REQUEST = 205;
	
	HeaderPageAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.slider);
		
        // 0 fills the id argument that CompanyGamesActivity uses for the company id.
        mAdapter = new HeaderPageAdapter(this, TABS_FRIEND, getSupportFragmentManager(), 0);
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        
        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // Index 1 is the second tab. It is set before the listener is attached, so no refresh call
        // is made for this first selection.
        mIndicator.setCurrentItem(1);
        
        // listen for page changes to refresh the tabs texts
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
    			// Refresh runs only when a page is selected, not while scrolling, so a partial
    			// swipe that springs back does no work.
    			mAdapter.refresh(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// SHOW_AS_ACTION_NEVER keeps help in the overflow menu; the share text joins the friend
		// message and the link.
		menu.add(0, MENU_ACTION_HELP_USER, 0, R.string.btn_help)
		    .setIcon(R.drawable.ic_help)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		StringBuffer msg = new StringBuffer();
		msg.append(getString(R.string.share_friend));
		msg.append(getString(R.string.share_link));

		addMeneShare(menu, msg.toString());
		
		return true;
	}

}
