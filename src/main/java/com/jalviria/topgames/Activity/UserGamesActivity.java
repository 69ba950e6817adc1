/*
 * Shows another user's game lists as swipeable tabs whose set is given by TABS_USER_GAMES, with a
 * header holding the user's name, rating, rating medal and avatar. Everything comes from intent
 * extras; the user id goes to the adapter so each tab loads data for that user. Screen orientation
 * is locked from a resource flag before the layout is inflated. The menu adds a game help entry
 * and a share action with the friend share message followed by the share link.
 */
package com.jalviria.topgames.Activity;

import static com.jalviria.topgames.TGService.TGConstant.TABS_USER_GAMES;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalviria.topgames.Adapter.AvatarKitAdapter;
import com.jalviria.topgames.Adapter.FriendAdapter;
import com.jalviria.topgames.Adapter.HeaderPageAdapter;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

public class UserGamesActivity extends TGRequestActivity {

    public static final String BUNDLE_EXTRA_USER_ID = "com.user_id";
    public static final String BUNDLE_EXTRA_USER_LOGIN = "com.user_login";
    public static final String BUNDLE_EXTRA_USER_RATING = "com.user_rating";
    public static final String BUNDLE_EXTRA_USER_IMAGE = "com.user_image";

    HeaderPageAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The orientation comes from a boolean resource, so different resource qualifiers can fix
        // portrait or landscape per device class.
        if(getResources().getBoolean(R.bool.orientation_portrait)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.slider_user);

        // A missing id becomes -1 and a missing rating becomes 0; both are used as they are, so
        // the adapter receives -1 when the caller passed no id.
        int user_id = getIntent().getIntExtra(BUNDLE_EXTRA_USER_ID, -1);
        String user_login = getIntent().getStringExtra(BUNDLE_EXTRA_USER_LOGIN);
        int user_rating = getIntent().getIntExtra(BUNDLE_EXTRA_USER_RATING, 0);
        String user_image = getIntent().getStringExtra(BUNDLE_EXTRA_USER_IMAGE);

        mAdapter = new HeaderPageAdapter(this, TABS_USER_GAMES, getSupportFragmentManager(), user_id);

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        //Bind the title indicator to the adapter
        mIndicator = (TitlePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        TextView text_name = (TextView)findViewById(R.id.text_name);
        text_name.setText(user_login);
        TextView text_rating = (TextView)findViewById(R.id.text_rating);
        text_rating.setText(String.valueOf(user_rating));
        ImageView image_medal_rating = (ImageView)findViewById(R.id.ic_medal_rating);
        // The medal image is chosen from the rating by FriendAdapter.getMedalByRating, the same
        // helper the home screen uses.
        image_medal_rating.setImageResource(FriendAdapter.getMedalByRating(user_rating));
        ImageView image_user = (ImageView)findViewById(R.id.ic_user);
        // An empty image value shows the placeholder avatar.
        if (user_image.equals("")) {
            image_user.setImageResource(R.drawable.ic_user_null);
        } else {
            // short values are indexes into the built-in avatar set
            if (user_image.length()<3) {
                try {
                    int avatar_index = Integer.parseInt(user_image);
                    try {
                        image_user.setImageResource(AvatarKitAdapter.IMAGES[avatar_index]);
                    } catch (Exception e) {e.printStackTrace();
                        image_user.setImageResource(R.drawable.ic_user_null);
                    }
                } catch (NumberFormatException e) {e.printStackTrace();
                    image_user.setImageResource(R.drawable.ic_user_null);
                }
            } else {
                // Values of three or more characters are not treated as an avatar index and also
                // get the placeholder.
                image_user.setImageResource(R.drawable.ic_user_null);
            }
        }


	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, MENU_ACTION_HELP_GAME, Menu.NONE, R.string.btn_help).setIcon(R.drawable.ic_help).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // The share text joins the friend share message and the share link with no separator.
        StringBuffer msg = new StringBuffer();
        msg.append(getString(R.string.share_friend));
        msg.append(getString(R.string.share_link));
        addMeneShare(menu, msg.toString());
        return true;
    }




}
