/*
 * Runs the home screen: buttons that open the other screens, a promo carousel, and counters for
 * friends, new games and rating. On start it reads the logged-in user from DataSource; if there is
 * none it sends a register request, and the register response stores the user, refreshes the token
 * and then starts the game sync, promo refresh and status request. Every request goes through
 * mRequestManager with this activity as listener, and onRequestFinished chains the follow-up work
 * by request type. A status response triggers pending promo-view statistics, an avatar upload if
 * one is waiting, and a promo download when the server reports a promo change. Connection errors
 * lead either to a retry dialog (registration) or to a throttled toast (status).
 */
package com.jalviria.topgames.Activity;

import static com.jalviria.topgames.TGService.TGConstant.STAT_TYPE_VIEW;
import static com.jalviria.topgames.TGService.TGConstant.STAT_TYPE_VIEW_UNIQ;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;
import com.jalviria.topgames.Adapter.FriendAdapter;
import com.jalviria.topgames.Adapter.PromoPageAdapter;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.StatusDescr;
import com.jalviria.topgames.Descr.UserDescr;
import com.jalviria.topgames.Fragments.PromoFragment;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment.ConnectionErrorDialogListener;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.TGService.TGRequestManager;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends TGRequestActivity implements RequestListener, OnClickListener, ConnectionErrorDialogListener {

    public static final String BUNDLE_EXTRA_USER_LOGIN = "user_login";

    private static final String SAVED_STATE_REQUEST_LIST = "savedStateRequestList";
    /**
     * Static, so the error count carries over between instances of this activity for the life of
     * the process, and the one-in-six throttle in showErrorConnect is not reset by recreating the
     * screen.
     */
    private static int mErrorConnectCount = 0;
    public static UserDescr mUser;
    public StatusDescr mStatus;

    /**
     * Shared by every request this screen sends; onRequestFinished and the error callbacks receive
     * results for all of them.
     */
    public TGRequestManager mRequestManager;
    /**
     * Each sent request is appended here and the list is saved in onSaveInstanceState, so after
     * recreation it holds the requests issued by the previous instance.
     */
    public ArrayList<Request> mRequestList;
    private FrameLayout mRegionBar;
    PromoPageAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;

    public static final int BTN_GAMES = 0;
    public static final int BTN_TOP_USER = 1;
    public static final int BTN_GAMES_LABEL = 2;

    /**
     * Set true once a game sync is sent and not cleared anywhere in this class, so each instance
     * sends at most one sync request.
     */
    private boolean mFlagSyncProgress;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.region_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setIcon(R.drawable.ic_logo_white);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mFlagSyncProgress = false;

        mRequestManager = TGRequestManager.from(this);
        if (savedInstanceState != null) {
            // Restores the requests sent before the activity was recreated instead of starting
            // with an empty list.
            mRequestList = savedInstanceState.getParcelableArrayList(SAVED_STATE_REQUEST_LIST);
        } else {
            mRequestList = new ArrayList<Request>();
        }

        LinearLayout btn_friend = (LinearLayout)findViewById(R.id.btn_friends);
        btn_friend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, FriendActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout btn_help = (LinearLayout)findViewById(R.id.btn_help);
        btn_help.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout btn_top = (LinearLayout)findViewById(R.id.btn_top);
        btn_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, TopGameActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout btn_profile = (LinearLayout)findViewById(R.id.btn_profile);
        btn_profile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout btn_games = (RelativeLayout)findViewById(R.id.btn_games);
        btn_games.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, NewsActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout btn_search = (LinearLayout)findViewById(R.id.region_search);
        btn_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout btn_user_top = (LinearLayout)findViewById(R.id.btn_user_top);
        btn_user_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, TopUserActivity.class);
                startActivity(intent);
            }
        });

        // The sticker screen is opened on a particular tab through the "tab" extra: 2 from this
        // button, 1 from the genre button below.
        LinearLayout btn_label = (LinearLayout)findViewById(R.id.btn_label);
        btn_label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, StickerActivity.class);
                intent.putExtra("tab", 2);
                startActivity(intent);
            }
        });

        final LinearLayout btn_admin = (LinearLayout)findViewById(R.id.btn_admin);
        btn_admin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, AdminActivity.class);
                startActivity(intent);
            }
        });

        // The admin entry is only switched to visible here; for other users it keeps whatever
        // visibility the layout gives it.
        if (DataSource.isAdmin()) {
            btn_admin.setVisibility(View.VISIBLE);
        }

        LinearLayout btn_genre = (LinearLayout)findViewById(R.id.btn_genre);
        btn_genre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, StickerActivity.class);
                intent.putExtra("tab", 1);
                startActivity(intent);
            }
        });

        // A null result means no stored user, which starts registration; the rest of the setup
        // then happens when the register response arrives in onRequestFinished.
        mUser = DataSource.isLogin();
        if (mUser==null) {
            register();
        }

        // The pager is built for every user so that updatePromo, which checks mAdapter for null,
        // can fill it once data is available.
        createPromo();

        // For a known user the screen is filled from stored data straight away; updateStatus(null)
        // falls back to the saved status until onResume's fresh status request answers.
        if (mUser!=null) {
            loadGames();
            updatePromo();
            updateStatus(null);
        }

        // Requests a sync when the caller flags a fresh login; if the block above already sent
        // one, mFlagSyncProgress turns this call into a no-op.
        if (getIntent().getIntExtra(BUNDLE_EXTRA_USER_LOGIN,0) == 1) {
            loadGames();
        }

        // Runs at most once per day: the first launch on a new day resets the promo view counters
        // and records today as the sync date.
        if (!DataSource.isSystemSyncToday()) {
            DataSource.resetPromoViewCount();
            DataSource.setSystemDateSyncCur();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

		// A null message leaves the share text up to the inherited addMeneShare.
		addMeneShare(menu, null);

        menu.add(Menu.NONE, MENU_ACTION_ABOUT, Menu.NONE, R.string.btn_about).setIcon(R.drawable.ic_about).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the issued requests across configuration changes; onCreate reads them back under
        // the same key.
        outState.putParcelableArrayList(SAVED_STATE_REQUEST_LIST, mRequestList);
    }


    public void updateUser() {
        // Called from the register response; mUser is the user just received, and DataSource
        // returns the stored version that the rest of the screen uses.
        mUser = DataSource.registerUser(mUser);
        // The token read in onResume was null before registration; status and promo calls need the new one.
        mToken = DataSource.getToken();
        loadGames();
        updatePromo();

        // A null user after registration skips the status request and the name label, while the
        // sync and promo refresh above still run.
        if (mUser!=null) {
            loadStatus();
            TextView profile_name = (TextView)findViewById(R.id.label_profile);
            profile_name.setText(mUser.mLogin);
        }
    }


    public void loadGames() {
        // Guards against duplicate syncs, for example when onCreate calls this both for a stored
        // user and for the login extra.
        if (!mFlagSyncProgress) {
            Request request = TGRequestFactory.syncGame(DataSource.getToken());
            mRequestManager.execute(request, this);
            mRequestList.add(request);
            mFlagSyncProgress = true;
        }
    }

    public void loadStatus() {
        // Sends the app version from resources along with the inherited token; the response is
        // handled in the REQUEST_TYPE_STATUS_GET_STATUS branch of onRequestFinished.
        Request request = TGRequestFactory.getStatus(mToken, getResources().getString(R.string.app_ver));
		mRequestManager.execute(request, this);
		mRequestList.add(request);
    }

    public void createPromo() {
        mAdapter = new PromoPageAdapter(this, getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        //Bind the title indicator to the adapter
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // The listener goes on the indicator, not the pager, because the indicator is bound to the
        // pager and forwards its page events.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page shown counts as a promo view; a promo code of -1 has nothing to count,
                // so it is skipped.
                PromoFragment fr = (PromoFragment) mAdapter.getItem(position);
                int id = fr.getPromoCode();
                if (id != -1)
                    DataSource.viewPromo(id);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void updatePromo() {
        // Does nothing before createPromo has built the adapter.
        if (mAdapter != null) {
            int promo_count = DataSource.getPromoCount();
            mAdapter.setCount(promo_count);
            mIndicator.notifyDataSetChanged();

            // The check matters because Random.nextInt(0) throws; with 4 promos, nextInt(4) picks
            // a start page from 0 to 3.
            if (promo_count > 0) {
                Random rnd = new Random();
                mIndicator.setCurrentItem(rnd.nextInt(promo_count));
            }
        }
    }

    public void updateStatus(StatusDescr pStatus) {
        // A null argument loads the stored status; if none is stored either, the counters keep
        // their current contents.
        if (pStatus == null)
            pStatus = DataSource.getSystemUserStatus();

        if (pStatus != null) {
            TextView friend_count = (TextView) findViewById(R.id.text_friends_all);
            TextView friend_new_count = (TextView) findViewById(R.id.text_friends_new);
            TextView game_new_count = (TextView) findViewById(R.id.text_game_new);

            friend_count.setText(String.valueOf(pStatus.mFriendCount));
            // The "+N" badges appear only for positive counts, and INVISIBLE rather than GONE
            // keeps their space in the layout. For example, 3 new friends shows "+3".
            if (pStatus.mFriendNewCount > 0) {
                friend_new_count.setText("+" + String.valueOf(pStatus.mFriendNewCount));
                friend_new_count.setVisibility(View.VISIBLE);
            } else
                friend_new_count.setVisibility(View.INVISIBLE);

            if (pStatus.mGameNewCount > 0) {
                game_new_count.setText("+" + String.valueOf(pStatus.mGameNewCount));
                game_new_count.setVisibility(View.VISIBLE);
            } else
                game_new_count.setVisibility(View.INVISIBLE);

            TextView profile_rating = (TextView) findViewById(R.id.text_profile);
            profile_rating.setText(String.valueOf(pStatus.mRating));
            ImageView profile_image = (ImageView) findViewById(R.id.img_profile);
            profile_image.setImageResource(FriendAdapter.getMedalByRating(pStatus.mRating));
        }
    }



    /**
     * Shows the progress bar region while registering; it is hidden again in the register branch
     * of onRequestFinished or in onRequestConnectionError.
     */
    private void register() {
		mRegionBar = (FrameLayout)findViewById(R.id.region_bar);
		mRegionBar.setVisibility(View.VISIBLE);
		// The language code comes from a string resource, so a value that is not an integer throws
		// NumberFormatException here.
		int lang = Integer.valueOf(getString(R.string.lang));
		Request request = TGRequestFactory.register(lang);
		mRequestManager.execute(request, this);
		mRequestList.add(request);
        Log.d("test6","17");
	}

	/**
	 * Runs after onCreate and on every return to the screen, so a logged-in user gets a fresh
	 * status each time the screen comes back into view.
	 */
	@Override
	protected void onResume() {
		super.onResume();

        mUser = DataSource.isLogin();
        if (mUser!=null) {
            loadStatus();
            TextView profile_name = (TextView)findViewById(R.id.label_profile);
            profile_name.setText(mUser.mLogin);
        }

        // The DIALOG_LAST_CHANGES dialog is shown when DataSource.getNews() returns true.
        if (DataSource.getNews()) {
            showDialog(DIALOG_LAST_CHANGES);
        }
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
	}

    /**
     * Cancelling the connection error dialog, which is only opened after a failed registration,
     * closes the home screen.
     */
    @Override
    public void connectionErrorDialogCancel(Request request) {
		finish();
	}

	@Override
	public void connectionErrorDialogRetry(Request request) {
        Log.d("test6","18");
		// Only registration is retried; other request types are ignored here.
		if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_PROFILE_REGISTER) {
			register();
		}
	}


    @Override
    public void onClick(View view) {

    }


    @Override
	public void onRequestFinished(Request request, Bundle resultData) {
        // The branches below dispatch on request type, so each kind of response triggers only its
        // own follow-up work.
        if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_STATUS_GET_STATUS) {
		    StatusDescr status = resultData.getParcelable("com.status");
            if (status == null) {
                Log.d("null", "Main - onRequestFinished - status - null");
            } else {
                DataSource.setSystemUserStatus(status);

                // A null count means nothing is pending for that statistic type; otherwise it is
                // sent and later confirmed in the REQUEST_TYPE_SEND_PROMO_STAT branch.
                String viewCount = DataSource.getPromoViewCount(STAT_TYPE_VIEW);
                if (viewCount != null) {
                    Request statRequest = TGRequestFactory.sendPromoStat(mToken, STAT_TYPE_VIEW, viewCount);
                    mRequestManager.execute(statRequest, this);
                    mRequestList.add(statRequest);
                }
                viewCount = DataSource.getPromoViewCount(STAT_TYPE_VIEW_UNIQ);
                if (viewCount != null) {
                    Request statRequest = TGRequestFactory.sendPromoStat(mToken, STAT_TYPE_VIEW_UNIQ, viewCount);
                    mRequestManager.execute(statRequest, this);
                    mRequestList.add(statRequest);
                }

                DataSource.testUpdates(status.mUpdate);
                // A non-null path is an avatar waiting to be uploaded; the upload is confirmed in
                // the REQUEST_TYPE_PROFILE_SET_AVATAR branch.
                String path = DataSource.testAvatar();
                if (path != null) {
                    Request avatarRequest = TGRequestFactory.setAvatar(mToken, path);
                    mRequestManager.execute(avatarRequest, this);
                    mRequestList.add(avatarRequest);
                }

                updateStatus(status);

                Log.d("test5","proUpd " + String.valueOf(status.mPromoUpd));
                // When the promo data has changed, the carousel refresh waits for the
                // REQUEST_TYPE_PROMO_GET response; otherwise the stored promos are shown at once.
                if (DataSource.testPromoUpd(status.mPromoUpd)) {
                    Log.d("test5", "Promo Update => " + status.mPromoUpd);
                    Request promoRequest = TGRequestFactory.getPromo(mToken);
                    mRequestManager.execute(promoRequest, this);
                    mRequestList.add(promoRequest);
                } else {
                    updatePromo();
                }

                // A status that arrives successfully clears any connection error state set by
                // showErrorConnect.
                hideErrorConnect();
            }

        }
        else if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_PROFILE_REGISTER) {
            mUser = resultData.getParcelable("com.register.user");
            updateUser();
            // mRegionBar is only set by register(), which is what issued this request, so the bar
            // is available here.
            mRegionBar.setVisibility(View.GONE);

		}
        else if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_PROMO_GET) {
            updatePromo();
        }
        else if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_SEND_PROMO_STAT) {
            // The response names which statistic type was accepted, and only that type's pending
            // count is confirmed in DataSource.
            int type = resultData.getInt("com.promo.send_promo_stat");
            DataSource.confirmPromoViewCount(type);
        }
        else if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_PROFILE_SET_AVATAR) {
            DataSource.confirmAvatar();
        }

    }

    @Override
    public void onRequestConnectionError(final Request request, final int statusCode) {
        // A failed registration leaves the screen without a user, so the user is asked to retry or
        // quit; a failed status request only gets a notice.
        if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_PROFILE_REGISTER) {
            mRegionBar.setVisibility(View.GONE);
            ConnectionErrorDialogFragment.show(this, request, this);
        } else if (request.getRequestType() == TGRequestFactory.REQUEST_TYPE_STATUS_GET_STATUS) {
            // Being online while the status request fails is reported as a database error; having
            // no active network is reported as an internet error.
            if (isOnline()) {
                showErrorConnect(DIALOG_ERROR_DB);
            } else {
                showErrorConnect(DIALOG_ERROR_INET);
            }
        }
    }

    @Override
    public void onRequestDataError(Request request) {

    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
    }

    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return (networkInfo != null && networkInfo.isConnected());
    }

    public void showErrorConnect(int pDialog) {
        // The inherited mAlertType is set and the options menu rebuilt on every error, even when
        // the toast below is skipped.
        mAlertType = pDialog;
        supportInvalidateOptionsMenu();

        // only every sixth error is reported to the user
        mErrorConnectCount++;
        // With the count starting at 0, the 1st, 7th and 13th errors give remainder 1 and show a
        // toast; errors 2 to 6 stay silent.
        if (mErrorConnectCount%6==1) {
            if (pDialog == DIALOG_ERROR_INET) {
                Toast.makeText(this, R.string.msg_error_inet, Toast.LENGTH_LONG).show();
            } else if (pDialog == DIALOG_ERROR_DB) {
                Toast.makeText(this, R.string.msg_error_db, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void hideErrorConnect() {
        // A value of -1 clears the error state, and the menu is rebuilt to match.
        mAlertType = -1;
        supportInvalidateOptionsMenu();
    }


}
