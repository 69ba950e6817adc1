/*
 * Builds a swiping screen of the TABS_ABOUT pages. The slider layout supplies a ViewPager and a
 * title indicator, a SimplePageAdapter fills the pager, and the indicator is bound to the pager
 * and put on page 0. Each later page selection hands its position to the adapter's refresh.
 * createIntent builds the Intent that starts this screen.
 */
package com.jalviria.topgames.Activity;

import static com.jalviria.topgames.TGService.TGConstant.TABS_ABOUT;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.jalviria.topgames.Adapter.SimplePageAdapter;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

/**
 * About the app: rating and feedback links, versions and the libraries used.
 */
public class AboutActivity extends TGRequestActivity {

	/**
	 * Made in onCreate and read again by the page listener, which passes it each newly selected
	 * position.
	 */
	SimplePageAdapter mAdapter;
	ViewPager mPager;
	PageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.slider);

		mAdapter = new SimplePageAdapter(this, TABS_ABOUT, getSupportFragmentManager(), null);
		mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		// The layout must hold a TitlePageIndicator under this id, or the cast fails.
		mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		// The about page opens first.
		mIndicator.setCurrentItem(0);

		// Set after setCurrentItem, so only later selections refresh their page.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The position is the page index in the adapter, starting at 0.
				mAdapter.refresh(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}

	/**
	 * Like HelpActivity.createIntent: pAlertType is not needed, the alert state is shared by all
	 * screens. FLAG_ACTIVITY_CLEAR_TOP returns to a running AboutActivity instead of stacking another.
	 */
	public static Intent createIntent(Context pCtx, int pAlertType) {
		Intent intent = new Intent(pCtx, AboutActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
