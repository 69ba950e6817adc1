/*
 * Opens the TABS_STICKER pages on the page named by the intent's tab extra, in a pager with a
 * title indicator and filled by a HeaderPageAdapter. On a first start it also refreshes that
 * opening page itself, through a Runnable posted to the pager. Later selections go through the
 * page listener. The options menu adds a games help item.
 */
package com.jalviria.topgames.Activity;

import static com.jalviria.topgames.TGService.TGConstant.TABS_STICKER;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalviria.topgames.Adapter.HeaderPageAdapter;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * The editor's games and the genre and label grids; the page to open comes from the "tab" extra.
 */
public class StickerActivity extends TGRequestActivity {

	HeaderPageAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.slider);

		// The page to open comes from the "tab" extra; without it the first page (0) is shown.
		final int tab = getIntent().getIntExtra(BUNDLE_EXTRA_TAB, 0);

		// refresh on this adapter is called from two places: the posted Runnable for the opening
		// page and the listener for later pages.
		mAdapter = new HeaderPageAdapter(this, TABS_STICKER, getSupportFragmentManager(), null);
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		// The indicator must be bound before setCurrentItem, which it passes on to the pager.
		mIndicator.setViewPager(mPager);
		// Main opens the genres (1) or the labels (2).
		mIndicator.setCurrentItem(tab);
		// No page of this screen loads on its own (the grids keep their spinner until then), so
		// the first page is refreshed too. Posted, because the pager makes its fragments only at
		// its first layout. Only a first start does this: after recreation the pager restores the
		// page that was shown.
		if (savedInstanceState == null) {
			// The Runnable needs tab to be final, because an anonymous class may only capture
			// final locals.
			mPager.post(new Runnable() {
				@Override
				public void run() {
					// Refreshes by the extra's index, the same value that was given to
					// setCurrentItem above.
					mAdapter.refresh(tab);
				}
			});
		}

		// Set after setCurrentItem, so only later selections refresh their page.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// On a first start, selecting the opening page again later refreshes it a second
				// time.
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
		// The games help, kept in the overflow.
		menu.add(Menu.NONE, MENU_ACTION_HELP_GAME, Menu.NONE, R.string.btn_help).setIcon(R.drawable.ic_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return true;
	}
}
