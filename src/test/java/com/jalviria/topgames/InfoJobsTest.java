/*
 * Exercises the help, about, share and admin screens under Robolectric against the environment
 * TestEnv provides, checking what each screen shows and which intents its taps start. Screens are
 * chained the same way throughout: a control is tapped, the next started intent is read from the
 * activity's shadow, and the target activity is built from that intent with setup(). The private
 * helpers find pager pages, menu items and list rows, and read text and drawable resource ids from
 * views. This lets every assertion compare against the app's own string and array resources
 * instead of literal text.
 */
package com.jalviria.topgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.jalviria.topgames.Activity.AboutActivity;
import com.jalviria.topgames.Activity.AdminActivity;
import com.jalviria.topgames.Activity.FriendActivity;
import com.jalviria.topgames.Activity.GameActivity;
import com.jalviria.topgames.Activity.HelpActivity;
import com.jalviria.topgames.Activity.MainActivity;
import com.jalviria.topgames.Activity.NewsActivity;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.Dialog.ConfirmLoginActivity;
import com.jalviria.topgames.Dialog.LoginActivity;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.jalviria.topgames.TGService.TGRequestFactory;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

/** Help, about, share and admin pool jobs. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

	/**
	 * Runs before every test, so each test starts from whatever TestEnv.setUp prepares rather than
	 * from state left by an earlier test.
	 */
	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
	}

	@After
	public void tearDown() throws Exception {
		// Paired with setUp; runs after every test, including failed ones.
		TestEnv.drain();
	}

	/** Help from home marks my rating class and lists its tables; users rows switch pages; other screens open their tab. */
	@Test
	public void help() throws Exception {
		// Ten games put my rating in the second class (10 to 29).
		for (int i = 0; i < 10; i++)
			TestEnv.installGame("com.jobs.help" + i);
		// The controller is kept, not just the activity, because HomeJobsTest.resumeAndWait needs
		// it to drive the lifecycle again.
		ActivityController<MainActivity> main = TestEnv.startMain();
		// synced("com.jobs.help", 10) checks com.jobs.help0 through com.jobs.help9. Opening help
		// before all ten are recorded would rate a smaller game count.
		TestEnv.waitFor(() -> synced("com.jobs.help", 10));
		// Resumes home only after the sync has landed, so the help screen opened next reflects the
		// ten games.
		HomeJobsTest.resumeAndWait(main);

		HelpActivity help = (HelpActivity) open(main.get(), R.id.btn_help);
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		// Page 0 is the rating page. Only the current class's row carries ic_star4, and the empty
		// first row shows the marker has moved past class one.
		View rating = page(pager, 0);
		assertEquals(R.drawable.ic_star4, icon((ImageView) rating.findViewById(R.id.image_rating_2)));
		assertEquals(R.drawable.ic_empty, icon((ImageView) rating.findViewById(R.id.image_rating_1)));

		// Pages 1 and 3 are only compared with their resource arrays. The users page is checked
		// last because its rows are then clicked.
		assertTable(help, pager, 1, R.array.help_games_caption, R.array.help_games_value, R.array.help_games_icon);
		assertTable(help, pager, 3, R.array.help_medal_caption, R.array.help_medal_value, R.array.help_medal_icon);
		ViewGroup users = assertTable(help, pager, 2, R.array.help_users_caption, R.array.help_users_value, R.array.help_users_icon);
		// On the users page, row 2 jumps the pager to page 3 and row 0 jumps it back to page 0, so
		// rows act as links between help pages.
		users.getChildAt(2).performClick();
		assertEquals(3, pager.getCurrentItem());
		users.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());

		// The help items of the news (games) and friends (users) screens.
		assertEquals(1, helpTab(Robolectric.buildActivity(NewsActivity.class).setup().get(), 30));
		// Menu item 30 of the news screen opens help on page 1 and item 40 of the friends screen
		// opens it on page 2.
		assertEquals(2, helpTab(Robolectric.buildActivity(FriendActivity.class).setup().get(), 40));
	}

	/** The home's about item opens the about pages; rate, feedback and the third link start their intents. */
	@Test
	public void about() throws Exception {
		MainActivity home = TestEnv.startMain().get();
		// Item 20 of the home menu is the about item. The menu is rebuilt by menu() because no
		// real action bar exists under the test runner.
		home.onOptionsItemSelected(menu(home).findItem(20));
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) about.findViewById(R.id.pager);
		// Page 0 of the about pager holds the link rows that are clicked below.
		ViewGroup table = (ViewGroup) page(pager, 0).findViewById(R.id.tableView);

		// Each row click starts one intent. It is read right away, because getNextStartedActivity
		// consumes the queue in order and would otherwise return an earlier one.
		table.getChildAt(0).performClick();
		Intent rate = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(about.getString(R.string.app_link), rate.getDataString());
		table.getChildAt(1).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The recipient travels as a String array in EXTRA_EMAIL, so only its first entry is
		// compared.
		assertEquals(about.getString(R.string.app_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		table.getChildAt(2).performClick();
		assertEquals(about.getString(R.string.app_vk), shadowOf(about).getNextStartedActivity().getDataString());

		// Passing 0 for the icon array tells assertTable that these rows have no icons to check.
		assertTable(about, pager, 1, R.array.version_caption, R.array.version_value, 0);
		assertTable(about, pager, 2, R.array.used_caption, R.array.used_value, 0);
	}

	/** The share item of home, news and a game offers that screen's text with the link to a share app. */
	@Test
	public void share() throws Exception {
		// A system app (the game sync skips it) that takes shared text.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName target = new ComponentName("com.example.mail", "com.example.mail.Send");
		// Registers a component that the package manager will report. Without the intent filter
		// added below, no share query would match it.
		pm.addActivityIfNotPresent(target);
		// The flag is set on the mutable package info, so later package queries, including the
		// game sync, see it as a system app.
		pm.getInternalMutablePackageInfo("com.example.mail").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		// Matching ACTION_SEND with text/plain makes the component appear in the share provider's
		// list; share() invokes the first listed app.
		pm.addIntentFilterForActivity(target, filter);

		MainActivity home = TestEnv.startMain().get();
		String link = home.getString(R.string.share_link);
		// The home shares share_msg followed by share_link.
		assertEquals(home.getString(R.string.share_msg) + link, share(home));

		NewsActivity news = (NewsActivity) open(home, R.id.btn_games);
		assertEquals(news.getString(R.string.share_news) + link, share(news));

		// A row of the new games opens the game.
		ListView list = (ListView) page((ViewPager) news.findViewById(R.id.pager), 1).findViewById(R.id.listview);
		// The list fills asynchronously, so rows are only read once the adapter reports more than
		// one item.
		TestEnv.waitFor(() -> list.getCount() > 1);
		// The row is captured before the tap so its name and top position can build the expected
		// share text.
		TopGamesDescr row = (TopGamesDescr) list.getItemAtPosition(0);
		tapRow(list, 0);
		GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
		// Expected text is share_game formatted with the name, then share_toppos formatted with
		// the top position, then the link.
		assertEquals(String.format(game.getString(R.string.share_game), row.mName)
				+ String.format(game.getString(R.string.share_toppos), row.mTopPos) + link, share(game));
	}

	/** Only an admin sees the admin button; each pool tab loads the game I voted on, and a row opens it. */
	@Test
	public void adminPools() throws Exception {
		// A game new to the server, so the votes on it are this test's own.
		TestEnv.installGame("com.jobs.pool_game");
		MainActivity home = TestEnv.startMain().get();
		// assertNotEquals accepts both INVISIBLE and GONE as hidden for a non-admin.
		assertNotEquals(View.VISIBLE, home.findViewById(R.id.btn_admin).getVisibility());

		// Logging in starts a new home activity, so the reference is replaced instead of reusing
		// the first screen.
		home = loginAsAdmin();
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_admin).getVisibility());
		// The server request below needs the game to be known locally first.
		TestEnv.waitFor(() -> DataSource.existLocalGame("com.jobs.pool_game"));
		// Runs the top request for "Pool game". Its result is read back from DataSource under 160,
		// and the first entry is taken as the game.
		TestEnv.run(TGRequestFactory.getTop(DataSource.getToken(), 1, 160, -1, "Pool game"));
		TopGamesDescr game = DataSource.getTop(160).get(0);
		// Casts this test's own category and label votes on the game, which is what puts it into
		// the admin pools.
		TestEnv.run(TGRequestFactory.setCategory(DataSource.getToken(), game.mId, 2001));
		TestEnv.run(TGRequestFactory.setLabel(DataSource.getToken(), game.mId, 3002));

		AdminActivity admin = (AdminActivity) open(home, R.id.btn_admin);
		ViewPager pager = (ViewPager) admin.findViewById(R.id.pager);
		// Each tab is made current before its list is read, and the loop waits until that tab's
		// list contains the game.
		for (int tab = 0; tab < 4; tab++) {
			pager.setCurrentItem(tab);
			ListView pool = (ListView) page(pager, tab).findViewById(R.id.listview);
			TestEnv.waitFor(() -> position(pool, game.mId) >= 0);
		}
		// Tab 3 was loaded in the last pass of the loop, so its list already holds the game.
		ListView list = (ListView) page(pager, 3).findViewById(R.id.listview);
		tapRow(list, position(list, game.mId));
		Intent open = shadowOf(admin).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
		// The game travels as a TopGamesDescr parcelable under the "com.game" extra.
		assertEquals(game.mId, ((TopGamesDescr) open.getParcelableExtra("com.game")).mId);
	}

	/** Signs in as the seed admin through the login dialogs and returns the home screen they start. */
	private static MainActivity loginAsAdmin() throws Exception {
		// TestEnv.loginAdmin finishes on the confirm dialog, whose next started intent is the new
		// home.
		ConfirmLoginActivity confirm = TestEnv.loginAdmin();
		return Robolectric.buildActivity(MainActivity.class, shadowOf(confirm).getNextStartedActivity()).setup().get();
	}

	/** Whether the sync has recorded the games pPrefix0 .. pPrefix(pCount-1). */
	private static boolean synced(String pPrefix, int pCount) {
		// Returns false at the first missing package name. A count of 0 returns true.
		for (int i = 0; i < pCount; i++)
			if (!DataSource.existLocalGame(pPrefix + i))
				return false;
		return true;
	}

	/** Taps a home button and starts the screen it asks for. */
	private static Activity open(MainActivity pHome, int pButton) throws Exception {
		pHome.findViewById(pButton).performClick();
		Intent intent = shadowOf(pHome).getNextStartedActivity();
		// The target class comes from the intent's component. asSubclass throws ClassCastException
		// if the started class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Switches to a page of text rows and checks them against the resource arrays (no icons when pIcons is 0). */
	private static ViewGroup assertTable(Activity pActivity, ViewPager pPager, int pPage, int pCaptions, int pValues, int pIcons) {
		// Makes the page current first. ViewPager only builds pages within its offscreen limit of
		// the current one, so a distant page could have no view yet.
		pPager.setCurrentItem(pPage);
		ViewGroup table = (ViewGroup) page(pPager, pPage).findViewById(R.id.tableView);
		String[] caption = pActivity.getResources().getStringArray(pCaptions);
		String[] value = pActivity.getResources().getStringArray(pValues);
		// Every caption must have exactly one row, so extra or missing rows fail here.
		assertEquals(caption.length, table.getChildCount());
		TypedArray icons = pIcons == 0 ? null : pActivity.getResources().obtainTypedArray(pIcons);
		for (int i = 0; i < caption.length; i++) {
			ArrayList<String> texts = new ArrayList<>();
			// Texts are gathered depth-first, so the row's first TextView is compared as the
			// caption and the second as the value. A row with fewer than two TextViews throws
			// IndexOutOfBoundsException.
			collectTexts(table.getChildAt(i), texts);
			assertEquals(caption[i], texts.get(0));
			assertEquals(value[i], texts.get(1));
			// The icon is expected as the row's first child.
			if (icons != null)
				assertEquals(icons.getResourceId(i, -1), icon((ImageView) ((ViewGroup) table.getChildAt(i)).getChildAt(0)));
		}
		// The TypedArray is recycled only when one was obtained.
		if (icons != null)
			icons.recycle();
		return table;
	}

	/**
	 * Walks the view tree in child order, adding each TextView's text. Views that are neither
	 * TextView nor ViewGroup add nothing.
	 */
	private static void collectTexts(View pView, ArrayList<String> pTexts) {
		if (pView instanceof TextView)
			pTexts.add(((TextView) pView).getText().toString());
		else if (pView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++)
				collectTexts(((ViewGroup) pView).getChildAt(i), pTexts);
	}

	/** The page a help item of a screen's menu opens HelpActivity on. */
	private static int helpTab(TGRequestActivity pScreen, int pItem) {
		pScreen.onOptionsItemSelected(menu(pScreen).findItem(pItem));
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(pScreen).getNextStartedActivity()).setup().get();
		// The help screen's current page is how the test tells which tab the menu item asked for.
		return ((ViewPager) help.findViewById(R.id.pager)).getCurrentItem();
	}

	/** Opens the screen's share item, picks the share app and returns the text it was sent. */
	private static String share(TGRequestActivity pScreen) {
		Menu menu = menu(pScreen);
		// The share item's provider is taken from a freshly built menu.
		ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.menu_item_share_action_provider_action_bar).getActionProvider();
		SubMenu apps = menu.addSubMenu("share");
		// onPrepareSubMenu fills the submenu with the apps that accept the share intent. Invoking
		// item 0 starts the intent sent to the first of them.
		provider.onPrepareSubMenu(apps);
		((MenuItemImpl) apps.getItem(0)).invoke();
		Intent sent = shadowOf(pScreen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The screen's action-bar menu, built and prepared by the activity. */
	private static Menu menu(TGRequestActivity pScreen) {
		// A new MenuBuilder is built on every call, so menu items found in one call do not carry
		// over to the next.
		MenuBuilder menu = new MenuBuilder(pScreen);
		pScreen.onCreateOptionsMenu(menu);
		pScreen.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** Scrolls the row into view and taps it. */
	private static void tapRow(ListView pList, int pPosition) throws Exception {
		// setSelection only requests a scroll. The wait below lets layout place the row before the
		// child index is computed.
		pList.setSelection(pPosition);
		TestEnv.waitFor(() -> pList.getChildCount() > 0 && pList.getFirstVisiblePosition() <= pPosition
				&& pPosition <= pList.getLastVisiblePosition());
		// Children are indexed from the first visible row: with position 12 and first visible
		// position 10, child 2 is tapped.
		pList.getChildAt(pPosition - pList.getFirstVisiblePosition()).performClick();
	}

	private static int position(ListView pList, int pGameId) {
		// Items that are not TopGamesDescr are skipped. Returns -1 when the game is absent, which
		// the wait loops rely on.
		for (int i = 0; i < pList.getAdapter().getCount(); i++)
			if (pList.getItemAtPosition(i) instanceof TopGamesDescr && ((TopGamesDescr) pList.getItemAtPosition(i)).mId == pGameId)
				return i;
		return -1;
	}

	private static View page(ViewPager pPager, int pIndex) {
		PagerAdapter adapter = pPager.getAdapter();
		// Handles both pager adapter kinds. Any other adapter fails the cast to
		// FragmentPagerAdapter.
		return adapter instanceof FragmentStatePagerAdapter
				? ((FragmentStatePagerAdapter) adapter).getItem(pIndex).getView()
				: ((android.support.v4.app.FragmentPagerAdapter) adapter).getItem(pIndex).getView();
	}

	private static int icon(ImageView pImage) {
		// Compares drawables by the resource id Robolectric recorded when the drawable was
		// created.
		return shadowOf(pImage.getDrawable()).getCreatedFromResId();
	}
}
