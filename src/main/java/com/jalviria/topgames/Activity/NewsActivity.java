/*
 * Shows the game news sections as swipeable tabs whose set is given by TABS_NEW, with a title
 * indicator bound to the pager. The screen opens on the second tab (index 1), and each page the
 * user selects asks the adapter to refresh that position. The options menu adds a game help entry
 * and a share action whose text is the news share message followed by the share link.
 */
package com.jalviria.topgames.Activity;

import static com.jalviria.topgames.TGService.TGConstant.TABS_NEW;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalviria.topgames.Adapter.HeaderPageAdapter;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

public class NewsActivity extends TGRequestActivity {

	HeaderPageAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slider);

        Log.d("rotate", "GameNewActivity  onCreate  start");
        mAdapter = new HeaderPageAdapter(this, TABS_NEW, getSupportFragmentManager(), null);

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        //Bind the title indicator to the adapter
        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // Opens on index 1, not the first tab.
        mIndicator.setCurrentItem(1);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page asks the adapter to refresh that tab's content, so switching
                // tabs reloads the page that comes into view.
                mAdapter.refresh(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        Log.d("rotate", "GameNewActivity  onCreate  end");
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // SHOW_AS_ACTION_NEVER keeps help in the overflow menu, leaving the action bar for the
        // share item.
        menu.add(Menu.NONE, MENU_ACTION_HELP_GAME, Menu.NONE, R.string.btn_help).setIcon(R.drawable.ic_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        StringBuffer msg = new StringBuffer();
        msg.append(getString(R.string.share_news));
        msg.append(getString(R.string.share_link));
        addMeneShare(menu, msg.toString());
        return true;
    }




}
