/*
 * Robolectric tests of the home screen's jobs: showing the stored status, the connection alert,
 * the one-time what's-new dialog, the installed-games sync and the promo carousel. Each test
 * starts MainActivity through TestEnv.startMain. resumeAndWait then pauses and resumes it and
 * joins the status request that the resume sends. connectionAlert makes requests fail by pointing
 * http.proxyPort at a port with no listener, and restores the test server's port in finally.
 */
package com.jalviria.topgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;
import com.jalviria.topgames.Activity.MainActivity;
import com.jalviria.topgames.Adapter.FriendAdapter;
import com.jalviria.topgames.Api.Utils;
import com.jalviria.topgames.DB.DBHelper;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.PromoDescr;
import com.jalviria.topgames.Descr.StatusDescr;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.TGService.TGRequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;

/** Home screen jobs. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.drain();
	}

	/** The first start shows and stores the status; a later resume shows a new follower. */
	@Test
	public void statusFillsHome() throws Exception {
		ActivityController<MainActivity> main = TestEnv.startMain();
		MainActivity activity = main.get();
		// The status the start stored is what the home screen shows: friend count, new games,
		// rating and the medal for that rating.
		StatusDescr status = DataSource.getSystemUserStatus();
		assertEquals(String.valueOf(status.mFriendCount), text(activity, R.id.text_friends_all));
		// No new followers yet, so that counter stays invisible.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.text_friends_new).getVisibility());
		// The seed has games added today, so the new-games count shows.
		assertEquals("+" + status.mGameNewCount, text(activity, R.id.text_game_new));
		assertEquals(String.valueOf(status.mRating), text(activity, R.id.text_profile));
		assertEquals(FriendAdapter.getMedalByRating(status.mRating),
				shadowOf(((ImageView) activity.findViewById(R.id.img_profile)).getDrawable()).getCreatedFromResId());

		// Another phone (seed user 1058) follows me; the next resume shows it.
		TestEnv.run(TGRequestFactory.controlUser(Utils.md5("1058YOUR_TOKEN_SALT"), 29, DataSource.isLogin().mId));
		// Only the next resume fetches the status again, so the new follower shows as "+1" then.
		resumeAndWait(main);
		assertEquals("+1", text(activity, R.id.text_friends_new));
	}

	/** Failed status requests raise the alert item, toast on the 1st and 7th, and a good one hides it. */
	@Test
	public void connectionAlert() throws Exception {
		ActivityController<MainActivity> main = TestEnv.startMain();
		MainActivity activity = main.get();
		// Item 10 is the alert item, hidden while requests succeed.
		assertFalse(menu(activity).findItem(10).isVisible());
		int toasts = ShadowToast.shownToastCount();
		int closed;
		// Opening a socket on port 0 and closing it leaves a free port with no listener. Requests
		// sent through a proxy on that port fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			resumeAndWait(main);
			// The first failure toasts msg_error_db, and the alert item then opens a dialog with
			// the same message.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(activity.getString(R.string.msg_error_db), ShadowToast.getTextOfLatestToast());
			Menu menu = menu(activity);
			assertTrue(menu.findItem(10).isVisible());
			activity.onOptionsItemSelected(menu.findItem(10));
			assertEquals(activity.getString(R.string.msg_error_db),
					shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

			// Failures 2 to 6 raise no toast.
			for (int i = 2; i <= 6; i++)
				resumeAndWait(main);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			// The 7th failure, with no network, toasts the connection message.
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			resumeAndWait(main);
			assertEquals(toasts + 2, ShadowToast.shownToastCount());
			assertEquals(activity.getString(R.string.msg_error_inet), ShadowToast.getTextOfLatestToast());
			activity.onOptionsItemSelected(menu(activity).findItem(10));
			assertEquals(activity.getString(R.string.msg_error_inet),
					shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(TestEnv.sServer.getPort()));
		}
		// With the proxy restored, a good reply hides the item again.
		resumeAndWait(main);
		assertFalse(menu(activity).findItem(10).isVisible());
	}

	/** The first resume shows the version list once, with Rate opening the app's page. */
	@Test
	public void whatsNewOnce() throws Exception {
		ActivityController<MainActivity> main = TestEnv.startMain();
		MainActivity activity = main.get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dialog_changes), shadowOf(dialog).getTitle().toString());
		String[] caption = activity.getResources().getStringArray(R.array.version_caption);
		String[] value = activity.getResources().getStringArray(R.array.version_value);
		// The message starts with the first version's caption and its changes, each followed by a
		// newline.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(caption[0] + "\n" + value[0] + "\n"));
		// The dialog cannot be cancelled. Its neutral button is OK, and its positive button opens
		// the app's page.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(activity.getString(R.string.btn_ok), dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the click's work run before the started intent is read.
		TestEnv.settle(10);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(activity.getString(R.string.app_link), rate.getDataString());

		resumeAndWait(main);
		// A later resume shows no second dialog, so only one has been shown in all.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	/** Installed apps are reported and recorded; one removed from the phone is deleted on the next day's sync. */
	@Test
	public void gameSync() throws Exception {
		TestEnv.installGame("com.jobs.sync_keep");
		TestEnv.installGame("com.jobs.sync_gone");
		TestEnv.installGame("com.example.pixelfarm");	// already known to the server
		// An icon that is not a bitmap, as adaptive and vector icons are.
		TestEnv.installGame("com.jobs.sync_vector");
		// A GradientDrawable needs a size to be drawn. 48 by 48 gives the sync a non-bitmap icon
		// it must still turn into an image.
		GradientDrawable icon = new GradientDrawable();
		icon.setSize(48, 48);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setUnbadgedApplicationIcon("com.jobs.sync_vector", icon);
		TestEnv.startMain();
		TestEnv.waitFor(() -> DataSource.existLocalGame("com.jobs.sync_keep") && DataSource.existLocalGame("com.jobs.sync_gone")
				&& DataSource.existLocalGame("com.example.pixelfarm") && DataSource.existLocalGame("com.jobs.sync_vector"));

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.jobs.sync_gone");
		// The next day: every local row was last synced before today.
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("UPDATE games SET g_date_sync='01-01-2000'");
		// A new home screen runs the sync again: still-installed games are confirmed, and the
		// removed one is deleted.
		Robolectric.buildActivity(MainActivity.class).setup();
		TestEnv.waitFor(() -> !DataSource.existLocalGame("com.jobs.sync_gone"));
		// The kept games were confirmed by games.updGame, so no row is left from yesterday.
		assertTrue(DataSource.existLocalGame("com.jobs.sync_keep"));
		assertTrue(DataSource.getLocalGamesDelete().isEmpty());
		// The server lists my games without the removed one.
		TestEnv.run(TGRequestFactory.getTop(DataSource.getToken(), 1, 510, DataSource.isLogin().mId, null));
		ArrayList<String> mine = new ArrayList<>();
		for (TopGamesDescr game : DataSource.getTop(510))
			mine.add(game.mCode);
		assertTrue(mine.contains("com.jobs.sync_keep"));
		assertFalse(mine.contains("com.jobs.sync_gone"));
	}

	/** Promos fill the pager, viewed pages are counted and reported, taps open the dialog or the link. */
	@Test
	public void promoCarousel() throws Exception {
		ActivityController<MainActivity> main = TestEnv.startMain();
		MainActivity activity = main.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Waits for both the promos and the pager's adapter count to match them.
		TestEnv.waitFor(() -> DataSource.getPromoCount() > 0 && pager.getAdapter().getCount() == DataSource.getPromoCount());
		int count = DataSource.getPromoCount();
		// Every page the pager has already built shows its promo, then each page shown while paging.
		for (int i = 0; i < count; i++)
			if (page(pager, i) != null)
				assertEquals(DataSource.getPromo(i).mName, name(pager, i));
		int dialogPage = -1, linkPage = -1;
		// Paging through every promo records its view. It also notes one promo of type 1 (dialog)
		// and one of type 2 (link) for the taps below.
		for (int i = 0; i < count; i++) {
			pager.setCurrentItem(i);
			TestEnv.settle(50);
			PromoDescr promo = DataSource.getPromo(i);
			assertEquals(promo.mName, name(pager, i));
			if (promo.mType == 1) dialogPage = i;
			if (promo.mType == 2) linkPage = i;
		}
		// Paging left view counts stored for promos 40 and 50.
		assertNotNull(DataSource.getPromoViewCount(40));
		assertNotNull(DataSource.getPromoViewCount(50));
		// The next status reply sends the counts; their replies confirm them.
		resumeAndWait(main);
		// The counts go out with the next status reply. They become null once the server confirms
		// them.
		TestEnv.waitFor(() -> DataSource.getPromoViewCount(40) == null && DataSource.getPromoViewCount(50) == null);

		pager.setCurrentItem(dialogPage);
		page(pager, dialogPage).findViewById(R.id.region_click).performClick();
		TestEnv.settle(50);
		// The promo dialog is shown as a DialogFragment under the tag "dialog".
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		AlertDialog alert = (AlertDialog) dialog.getDialog();
		assertEquals(DataSource.getPromo(dialogPage).mHead, shadowOf(alert).getTitle().toString());
		assertEquals(DataSource.getPromo(dialogPage).mText, shadowOf(alert).getMessage().toString());
		dialog.dismiss();

		pager.setCurrentItem(linkPage);
		page(pager, linkPage).findViewById(R.id.region_click).performClick();
		// A link promo opens its text as a URL with ACTION_VIEW.
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(DataSource.getPromo(linkPage).mText, link.getDataString());
	}

	private static View page(ViewPager pPager, int pIndex) {
		return ((Fragment) ((android.support.v4.app.FragmentPagerAdapter) pPager.getAdapter()).getItem(pIndex)).getView();
	}

	private static String name(ViewPager pPager, int pIndex) {
		return ((TextView) page(pPager, pIndex).findViewById(R.id.name)).getText().toString();
	}

	private static String text(MainActivity pActivity, int pId) {
		return ((TextView) pActivity.findViewById(pId)).getText().toString();
	}

	/** The home screen's action-bar menu, built and prepared by the activity. */
	private static Menu menu(MainActivity pActivity) {
		// Builds an ActionBarSherlock menu and runs the activity's create and prepare steps. Item
		// visibility then reflects the activity's current state.
		MenuBuilder menu = new MenuBuilder(pActivity);
		pActivity.onCreateOptionsMenu(menu);
		pActivity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Resumes the home screen and waits until its status request is answered, by joining that request. */
	static void resumeAndWait(ActivityController<MainActivity> pMain) throws Exception {
		// Pausing and resuming runs onResume, which sends the status request that TestEnv.run then
		// joins.
		pMain.pause().resume();
		TestEnv.run(TGRequestFactory.getStatus(DataSource.getToken(), pMain.get().getString(R.string.app_ver)));
	}

}
