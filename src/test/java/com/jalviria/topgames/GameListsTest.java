/*
 * These Robolectric tests drive the app from its home screen through the game list screens. setUp
 * registers GAMES games with TestEnv.installGame, starts MainActivity and waits until every game
 * is stored locally. Each test then taps a home button, builds the screen it asked for with open
 * and start, and uses TestEnv.waitFor until a pager page and its list fill. The helpers reach a
 * page's fragment through the pager's FragmentPagerAdapter and read rows by view id. tearDown
 * calls TestEnv.drain after every test.
 */
package com.jalviria.topgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalviria.topgames.Activity.CompanyGamesActivity;
import com.jalviria.topgames.Activity.FriendActivity;
import com.jalviria.topgames.Activity.GameActivity;
import com.jalviria.topgames.Activity.GenreActivity;
import com.jalviria.topgames.Activity.LabelActivity;
import com.jalviria.topgames.Activity.MainActivity;
import com.jalviria.topgames.Activity.NewsActivity;
import com.jalviria.topgames.Activity.SearchActivity;
import com.jalviria.topgames.Activity.StickerActivity;
import com.jalviria.topgames.Activity.TopGameActivity;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.Fragments.GameFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Game list jobs: tops, companies, news, genres and labels, game search. */
@RunWith(RobolectricTestRunner.class)
public class GameListsTest {

	/** Games on the phone, each of its own maker, so the top, company and search lists page. */
	private static final int GAMES = 21;

	/**
	 * The home screen started in setUp. open taps its buttons and reads the Intents it starts.
	 */
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
		// The games are installed before MainActivity starts, so its start-up already sees them.
		for (int i = 1; i <= GAMES; i++)
			TestEnv.installGame(code(i));
		mMain = TestEnv.startMain().get();
		// Tests start only once DataSource.existLocalGame finds every code, so no list is read
		// before its data is stored.
		TestEnv.waitFor(() -> {
			for (int i = 1; i <= GAMES; i++)
				if (!DataSource.existLocalGame(code(i))) return false;
			return true;
		});
	}

	@After
	public void tearDown() throws Exception {
		// JUnit runs this after every test, whether it passed or failed.
		TestEnv.drain();
	}

	/** The top list loads, pages and opens a game on a row tap. */
	@Test
	public void topGamesPageAndOpenGame() throws Exception {
		// The top screen opens on page 1, so that page is read here without selecting it.
		Activity top = open(R.id.btn_top, TopGameActivity.class);
		AbsListView list = list(top, 1);
		// getChildAt counts only laid-out rows, while rows counts the adapter's rows without
		// footers.
		TestEnv.waitFor(() -> rows(list) > 20);

		View row = list.getChildAt(0);
		String name = text(row, R.id.name);
		row.findViewById(R.id.region_all).performClick();
		// Robolectric records the started Intent instead of launching it, so the test reads it
		// from the shadow.
		Intent game = shadowOf(top).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		// The row text is the 1-based position, a dot and a space, then the game name. For
		// example, the first visible row at position 0 must read "1. " followed by the name of the
		// TopGamesDescr in the com.game extra.
		assertEquals(name, (list.getFirstVisiblePosition() + 1) + ". "
				+ ((TopGamesDescr) game.getParcelableExtra("com.game")).mName);
	}

	/** Most commented games load when their tab is selected and show comment counts. */
	@Test
	public void mostCommentedShowCommentCounts() throws Exception {
		Activity top = open(R.id.btn_top, TopGameActivity.class);
		// The screen's listener hands page 2 to refresh; the list is read only after that.
		pager(top).setCurrentItem(2);
		AbsListView list = list(top, 2);
		TestEnv.waitFor(() -> rows(list) > 0);

		View row = list.getChildAt(0);
		// The rating field holds a comment count on this page, so it must parse as an integer
		// above zero.
		assertTrue(Integer.parseInt(text(row, R.id.text_rating)) > 0);
		assertEquals(R.drawable.ic_comment, resId(row, R.id.ic_rating));
	}

	/** The company top pages; a company opens its header and its games. */
	@Test
	public void companyTopOpensCompanyGames() throws Exception {
		Activity top = open(R.id.btn_top, TopGameActivity.class);
		pager(top).setCurrentItem(0);
		AbsListView list = list(top, 0);
		// The list is first filled with at least 20 rows before it is scrolled.
		TestEnv.waitFor(() -> rows(list) >= 20);
		// Selecting the row just past the last one scrolls to the end; the next wait needs the
		// list to grow past 20.
		list.setSelection(rows(list));
		TestEnv.waitFor(() -> rows(list) > 20);

		// Scrolls back to the top, since row() searches only the rows on screen.
		list.setSelection(0);
		TestEnv.waitFor(() -> row(list, R.id.text_name, "Pixel Forge") != null);
		row(list, R.id.text_name, "Pixel Forge").findViewById(R.id.region_all).performClick();
		Activity company = start(top, CompanyGamesActivity.class);
		TestEnv.waitFor(() -> text(company.getWindow().getDecorView(), R.id.text_name).equals("Pixel Forge"));
		assertTrue(Integer.parseInt(text(company.getWindow().getDecorView(), R.id.text_rating)) > 0);
		AbsListView games = list(company, 0);
		TestEnv.waitFor(() -> row(games, R.id.name, "Dungeon Run") != null && row(games, R.id.name, "Chess Clock Duel") != null);
		// Exactly two games: the two checked by name above.
		assertEquals(2, rows(games));
	}

	/** New games load on opening and page; new this month loads when selected. */
	@Test
	public void newGamesAndNewThisMonth() throws Exception {
		Activity news = open(R.id.btn_games, NewsActivity.class);
		// Page 1 is where the news screen opens, so it loads without being selected.
		AbsListView fresh = list(news, 1);
		TestEnv.waitFor(() -> rows(fresh) > 20);

		pager(news).setCurrentItem(2);
		AbsListView month = list(news, 2);
		TestEnv.waitFor(() -> rows(month) > 20);
	}

	/** The latest comments load when selected; a row opens its game on the Comments tab. */
	@Test
	public void latestCommentsOpenGameComments() throws Exception {
		Activity news = open(R.id.btn_games, NewsActivity.class);
		pager(news).setCurrentItem(0);
		AbsListView list = list(news, 0);
		TestEnv.waitFor(() -> rows(list) > 0);

		View row = list.getChildAt(0);
		String name = text(row, R.id.text_game);
		assertTrue(text(row, R.id.text_msg).length() > 0);
		row.findViewById(R.id.region_all).performClick();
		Intent game = shadowOf(news).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(name, ((TopGamesDescr) game.getParcelableExtra("com.game")).mName);
		// getIntExtra defaults to 0, so a row that sent no tab extra fails here as well.
		assertEquals(413, game.getIntExtra("tab", 0));
	}

	/** Friends' games list the games of the users one follows, with the friends' count. */
	@Test
	public void friendsGames() throws Exception {
		// Follow the seed user "admin" (games Dungeon Run, Word Garden, Chess Clock Duel).
		Activity search = open(R.id.region_search, SearchActivity.class);
		// Page 1 of the search screen is the user search, with its own box and send button.
		pager(search).setCurrentItem(1);
		AbsListView users = list(search, 1);
		View tab = fragment(search, 1).getView();
		((EditText) tab.findViewById(R.id.edit_send)).setText("admin");
		tab.findViewById(R.id.btn_send).performClick();
		TestEnv.waitFor(() -> row(users, R.id.text_name, "admin") != null);
		// The row's action button raises a confirm dialog, and its positive button sends the
		// follow.
		row(users, R.id.text_name, "admin").findViewById(R.id.btn_act).performClick();
		TestEnv.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The test treats an emptied user list as the sign that the follow went through.
		TestEnv.waitFor(() -> rows(users) == 0);

		Activity friends = open(R.id.btn_friends, FriendActivity.class);
		pager(friends).setCurrentItem(0);
		AbsListView list = list(friends, 0);
		// The rows are read without a second wait, so both must show once Word Garden does; row()
		// returning null would fail the next line.
		TestEnv.waitFor(() -> row(list, R.id.name, "Word Garden") != null);
		View row = row(list, R.id.name, "Dungeon Run");
		// With one followed user, the friends count on the row is 1.
		assertEquals("1", text(row, R.id.text_rating));
		assertEquals(R.drawable.ic_friends, resId(row, R.id.ic_rating));
	}

	/** The editor's games load when their tab is selected. */
	@Test
	public void editorsGames() throws Exception {
		Activity stickers = open(R.id.btn_genre, StickerActivity.class);
		// The genre button opens the sticker screen on page 1, so selecting page 0 is what reaches
		// refresh for it.
		pager(stickers).setCurrentItem(0);
		AbsListView list = list(stickers, 0);
		TestEnv.waitFor(() -> row(list, R.id.name, "Dungeon Run") != null && row(list, R.id.name, "Chess Clock Duel") != null);
		assertEquals(2, rows(list));
	}

	/** The genre grid shows the genres with their images; a genre opens its games. */
	@Test
	public void genreGridOpensGenreGames() throws Exception {
		Activity stickers = open(R.id.btn_genre, StickerActivity.class);
		AbsListView grid = list(stickers, 1);
		String[] genres = stickers.getResources().getStringArray(R.array.category_fragments);
		// The first page shown is refreshed: its reply hides the spinner.
		View spinner = fragment(stickers, 1).getView().findViewById(R.id.region_bar);
		// getChildCount counts only cells made so far, so cell 2 must exist before its images are
		// checked. The spinner is checked because only the posted refresh of the opening page
		// hides it.
		TestEnv.waitFor(() -> grid.getChildCount() > 2 && loaded(grid.getChildAt(2)) && spinner.getVisibility() == View.GONE);
		// getCount is the adapter's count, so the grid holds one cell per entry of the
		// category_fragments array, shown or not.
		assertEquals(genres.length, grid.getCount());
		assertEquals(genres[2], text(grid.getChildAt(2), R.id.text_name));

		// Dungeon Run's genre is index 2 (seed).
		grid.getChildAt(2).findViewById(R.id.region_all).performClick();
		// The genre cell passes its index as the tab extra, which GenreActivity uses as its
		// opening page.
		Activity genre = start(stickers, GenreActivity.class);
		assertEquals(2, pager(genre).getCurrentItem());
		AbsListView list = list(genre, 2);
		TestEnv.waitFor(() -> row(list, R.id.name, "Dungeon Run") != null);
	}

	/** The label grid shows the labels with their images; a label opens its games. */
	@Test
	public void labelGridOpensLabelGames() throws Exception {
		Activity stickers = open(R.id.btn_label, StickerActivity.class);
		AbsListView grid = list(stickers, 2);
		String[] labels = stickers.getResources().getStringArray(R.array.label_fragments);
		// On this page only cell 3 and its three images are awaited.
		TestEnv.waitFor(() -> grid.getChildCount() > 3 && loaded(grid.getChildAt(3)));
		assertEquals(labels.length, grid.getCount());
		assertEquals(labels[3], text(grid.getChildAt(3), R.id.text_name));

		// Harbor Builder's label is index 3 (seed votes).
		grid.getChildAt(3).findViewById(R.id.region_all).performClick();
		Activity label = start(stickers, LabelActivity.class);
		// The label cell's index arrives as the tab extra, so LabelActivity opens on page 3.
		assertEquals(3, pager(label).getCurrentItem());
		AbsListView list = list(label, 3);
		TestEnv.waitFor(() -> row(list, R.id.name, "Harbor Builder") != null);
	}

	/** A name lists the matching games; the next page keeps the name, also for a new search. */
	@Test
	public void searchGamesByName() throws Exception {
		Activity search = open(R.id.region_search, SearchActivity.class);
		AbsListView list = list(search, 0);
		View tab = fragment(search, 0).getView();
		((EditText) tab.findViewById(R.id.edit_send)).setText("zorbquest");
		// The tap goes to the search page's own send button, next to the text just set.
		tab.findViewById(R.id.btn_send).performClick();
		// Every installed game must match, and the wait asks for exactly GAMES rows.
		TestEnv.waitFor(() -> rows(list) == GAMES);
		for (int i = 0; i < GAMES; i++)
			assertTrue(((TopGamesDescr) list.getItemAtPosition(i)).mName.startsWith("Zorbquest"));

		// The same search again pages from its own first page (rows are new objects after a reply).
		Object first = list.getItemAtPosition(0);
		tab.findViewById(R.id.btn_send).performClick();
		TestEnv.waitFor(() -> list.getItemAtPosition(0) != first && rows(list) == GAMES);
	}

	/** An empty search text sends nothing and says so. */
	@Test
	public void searchRefusesEmptyText() throws Exception {
		Activity search = open(R.id.region_search, SearchActivity.class);
		AbsListView list = list(search, 0);
		fragment(search, 0).getView().findViewById(R.id.btn_send).performClick();

		// The toast is compared with the app's own string, so the check holds in any locale.
		assertEquals(search.getString(R.string.msg_error_null), ShadowToast.getTextOfLatestToast());
		// An empty mRequestList on the GameFragment is taken as proof that the tap sent nothing.
		assertTrue(((GameFragment) fragment(search, 0)).mRequestList.isEmpty());
		assertEquals(0, rows(list));
	}

	//----------------------------------------------------------------------------- helpers
	private static String code(int pIndex) {
		// Zero-padded to two digits, so pIndex 7 gives "com.glmaker07.zorbquest_07", with a
		// different maker part for each game.
		return String.format("com.glmaker%02d.zorbquest_%02d", pIndex, pIndex);
	}

	/** Starts the screen the last tap on pFrom asked for. */
	private static <T extends Activity> T start(Activity pFrom, Class<T> pClass) {
		// Takes the next recorded Intent, checks its target class, then builds the activity with
		// that Intent and runs it through setup to the resumed state.
		Intent intent = shadowOf(pFrom).getNextStartedActivity();
		assertEquals(pClass.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(pClass, intent).setup().get();
	}

	private static ViewPager pager(Activity pActivity) {
		return (ViewPager) pActivity.findViewById(R.id.pager);
	}

	private static Fragment fragment(Activity pActivity, int pTab) {
		return ((FragmentPagerAdapter) pager(pActivity).getAdapter()).getItem(pTab);
	}

	/** The list (or grid) of a pager page, once the page is made. */
	private static AbsListView list(Activity pActivity, int pTab) throws Exception {
		// The pager makes pages only during layout, so a tab that was just selected may not have a
		// view yet.
		TestEnv.waitFor(() -> fragment(pActivity, pTab).getView() != null);
		View page = fragment(pActivity, pTab).getView();
		View list = page.findViewById(R.id.listview);
		// A page holds either a listview or a gridview; the listview is tried first.
		return (AbsListView) (list != null ? list : page.findViewById(R.id.gridview));
	}

	private static int rows(AbsListView pList) {
		// An absent adapter counts as zero rows, and footer views are left out. The cast to
		// ListView means this helper works only on list pages; grids use getCount instead.
		return pList.getAdapter() == null ? 0 : pList.getCount() - ((ListView) pList).getFooterViewsCount();
	}

	/** The shown row whose text pId contains pText, or null. */
	private static View row(AbsListView pList, int pId, String pText) {
		for (int i = 0; i < pList.getChildCount(); i++) {
			// Only laid-out children are searched, so a row scrolled off screen is not found. A
			// child without pId is skipped.
			TextView view = (TextView) pList.getChildAt(i).findViewById(pId);
			if (view != null && view.getText().toString().contains(pText))
				return pList.getChildAt(i);
		}
		return null;
	}

	private static String text(View pRow, int pId) {
		return ((TextView) pRow.findViewById(pId)).getText().toString();
	}

	private static int resId(View pRow, int pId) {
		// Compares by the resource the drawable was made from, not by the drawable object.
		return shadowOf(((ImageView) pRow.findViewById(pId)).getDrawable()).getCreatedFromResId();
	}

	/** A sticker cell whose three images came from the stand-in (not the stub, empty or error drawables). */
	private static boolean loaded(View pCell) {
		for (int id : new int[]{R.id.ic_game_1, R.id.ic_game_2, R.id.ic_game_3}) {
			Drawable image = ((ImageView) pCell.findViewById(id)).getDrawable();
			// An image that is not a bitmap, or that was made from a resource id, has not loaded
			// yet, so the cell is not done.
			if (!(image instanceof BitmapDrawable) || shadowOf(image).getCreatedFromResId() > 0)
				return false;
		}
		return true;
	}

	/** Taps a home screen button and starts the screen it asks for. */
	private <T extends Activity> T open(int pButton, Class<T> pClass) {
		// The same MainActivity serves every open call in a test, and start reads the Intent this
		// tap produced.
		mMain.findViewById(pButton).performClick();
		return start(mMain, pClass);
	}

}
