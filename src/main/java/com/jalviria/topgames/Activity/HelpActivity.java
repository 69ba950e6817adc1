/*
 * Shows the help screens as swipeable tabs whose set is given by TABS_HELP, with a title indicator
 * bound to the pager. The tab to open first arrives as an intent extra; createIntent builds such
 * an intent, and setCurrentTab switches tabs later through the indicator.
 */
package com.jalviria.topgames.Activity;

import static com.jalviria.topgames.TGService.TGConstant.TABS_HELP;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.jalviria.topgames.Adapter.SimplePageAdapter;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

public class HelpActivity extends TGRequestActivity {

    public static final String BUNDLE_EXTRA_HELP_TAB = "help_tab";

    SimplePageAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slider);

        // Falls back to the first tab (index 0) when the caller passed no tab extra.
        int tab = getIntent().getIntExtra(BUNDLE_EXTRA_HELP_TAB, 0);

        mAdapter = new SimplePageAdapter(this, TABS_HELP, getSupportFragmentManager(), null);

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        //Bind the title indicator to the adapter
        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setCurrentItem(tab);
	}

    /**
     * Goes through the indicator rather than the pager so the title strip and pager stay in step;
     * mIndicator is only set in onCreate.
     */
    public void setCurrentTab(int pTab) {
        mIndicator.setCurrentItem(pTab);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android reuse a HelpActivity already in the task and close any
     * activities stacked above it.
     */
    public static Intent createIntent(Context pCtx, int pAlertType, int pTab) {
        Intent intent = new Intent(pCtx, HelpActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(BUNDLE_EXTRA_HELP_TAB, pTab);
        return intent;
    }

}
