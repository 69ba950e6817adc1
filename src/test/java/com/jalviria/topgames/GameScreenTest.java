/*
 * Robolectric tests drive the game screen with real intents, clicks and key events against the
 * server that TestEnv prepares. They check the header, the description buttons, the bookmark,
 * comment threads and genre and label votes. Each test opens GameActivity through open(), which
 * builds the intent a list or feed row would build. The helpers page, tab and comments then reach
 * the pager's fragments by the tag FragmentPagerAdapter gives them. Replies arrive asynchronously,
 * so tests poll with TestEnv.waitFor instead of fixed delays. freshGame gives a test its own newly
 * installed game, so its comments and votes start empty.
 */
package com.jalviria.topgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.jalviria.topgames.Activity.CompanyGamesActivity;
import com.jalviria.topgames.Activity.GameActivity;
import com.jalviria.topgames.Activity.MainActivity;
import com.jalviria.topgames.Activity.ProfileActivity;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.GameCommentDescr;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.Descr.UserDescr;
import com.jalviria.topgames.Dialog.ConfirmLoginActivity;
import com.jalviria.topgames.Dialog.LoginActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Game screen jobs: GameActivity and its comments, description, genre and label tabs. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	/**
	 * Base for the icon URLs given to hand-built rows. The header test waits for the icon fetched
	 * from here to replace the stub.
	 */
	private static final String ICONS = "http://images.example/topgames/icons/";

	/**
	 * Keeps the home screen started by each test alive while game screens open over it. freshGame
	 * restarts it, and bookmark clicks its profile button.
	 */
	private ActivityController<MainActivity> mMain;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.drain();
	}

	/** The header shows the row's game; from a feed the game is fetched; back returns to the description. */
	@Test
	public void header() throws Exception {
		mMain = TestEnv.startMain();
		// A hand-built row with code, name, icon URL and id 3. The header reads rating, position
		// and change from the fields set next, without fetching anything.
		TopGamesDescr row = new TopGamesDescr("com.example.wordgarden", "Word Garden", ICONS + "3.png", 3);
		row.mRating = 81;
		row.mTopPos = 4;
		row.mChange = 2;
		GameActivity game = open(row, 0);
		assertEquals("Word Garden", text(game, R.id.text_name));
		assertEquals("81", text(game, R.id.text_rating));
		assertEquals(game.getString(R.string.msg_games_top) + "4", text(game, R.id.text_top));
		// A positive change of 2 is shown as "  (+2)", with two leading spaces, in green. The
		// change of -3 set below gives "  (-3)" in red.
		assertEquals("  (+2)", text(game, R.id.text_top_change));
		assertEquals(game.getResources().getColor(R.color.text_green), ((TextView) game.findViewById(R.id.text_top_change)).getCurrentTextColor());
		// A list row passes no tab extra, so the screen opens on page 1, the description.
		assertEquals(1, pager(game).getCurrentItem());
		// The icon loaded from the image host replaces the stub (a loaded bitmap has no resource id).
		TestEnv.waitFor(() -> drawable(game.findViewById(R.id.ic_main)) <= 0);
		row.mChange = -3;
		GameActivity down = open(row, 0);
		assertEquals("  (-3)", text(down, R.id.text_top_change));
		assertEquals(game.getResources().getColor(R.color.text_red), ((TextView) down.findViewById(R.id.text_top_change)).getCurrentTextColor());

		// A feed row's game has only code, name, image and id; it opens on the comments tab.
		GameActivity feed = open(new TopGamesDescr("com.example.wordgarden", "Word Garden", ICONS + "3.png", 3), 413);
		assertEquals(0, pager(feed).getCurrentItem());
		// A feed row carries no position or rating, so the header fills only once the fetched game
		// arrives. The test waits for the top prefix to appear.
		TestEnv.waitFor(() -> text(feed, R.id.text_top).startsWith(feed.getString(R.string.msg_games_top)));
		assertTrue(Integer.parseInt(text(feed, R.id.text_rating)) > 0);
		// From the label tab (3), the first back returns to the description (1) and keeps the
		// activity. Only a second back, made from the description, finishes it.
		pager(feed).setCurrentItem(3);
		back(feed);
		assertEquals(1, pager(feed).getCurrentItem());
		assertFalse(feed.isFinishing());
		back(feed);
		assertTrue(feed.isFinishing());
	}

	/** The description's buttons (store, company, review, forum, code) and the rows that switch tabs. */
	@Test
	public void description() throws Exception {
		mMain = TestEnv.startMain();
		GameActivity game = open(new TopGamesDescr("com.example.dungeonrun", "Dungeon Run", ICONS + "1.png", 1), 413);
		// Both tables live on the description page. The button table grows once the description
		// reply arrives, so the wait below counts its rows.
		View buttons = page(game, 1).findViewById(R.id.tableBtn);
		View summary = page(game, 1).findViewById(R.id.tableCategory);
		// This game has four buttons: store, company, review and forum. The company button's
		// subtitle carries the company name from the description.
		TestEnv.waitFor(() -> ((ViewGroup) buttons).getChildCount() == 4);
		assertEquals("Pixel Forge", row(buttons, 1)[1]);
		// The summary rows are: the comment count ending with the comment hint, then the genre,
		// then the label.
		assertTrue(row(summary, 0)[1].endsWith(game.getString(R.string.hint_btn_game_comment)));
		assertEquals("Аркады", row(summary, 1)[1]);
		assertEquals("Без интернета", row(summary, 2)[1]);

		tap(buttons, 0);
		// The store button opens the store's details page, whose URL ends with the game code as
		// the id.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.dungeonrun", shadowOf(game).getNextStartedActivity().getDataString());
		tap(buttons, 1);
		Intent company = shadowOf(game).getNextStartedActivity();
		assertEquals(CompanyGamesActivity.class.getName(), company.getComponent().getClassName());
		assertEquals(1, company.getIntExtra("com.company_id", -1));
		// The feed row's game carries its code as the company; the name comes from the description.
		assertEquals("Pixel Forge", company.getStringExtra("com.company_name"));
		tap(buttons, 2);
		assertEquals("http://www.example.com/reviews/dungeonrun", shadowOf(game).getNextStartedActivity().getDataString());
		tap(buttons, 3);
		assertEquals("http://www.example.com/forum/dungeonrun", shadowOf(game).getNextStartedActivity().getDataString());
		// The summary rows switch tabs: row 0 goes to comments (0), row 1 to genres (2), row 2 to
		// labels (3).
		for (int i = 0; i < 3; i++) {
			tap(summary, i);
			assertEquals(new int[]{0, 2, 3}[i], pager(game).getCurrentItem());
		}

		GameActivity garden = open(new TopGamesDescr("com.example.wordgarden", "Word Garden", ICONS + "3.png", 3), 0);
		View codes = page(garden, 1).findViewById(R.id.tableBtn);
		// Word Garden gets a third button, the code button. Its tap shows a dialog titled "Bonus
		// code" whose message is the code itself.
		TestEnv.waitFor(() -> ((ViewGroup) codes).getChildCount() == 3);
		tap(codes, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bonus code", shadowOf(dialog).getTitle().toString());
		assertEquals("GARDEN2024", shadowOf(dialog).getMessage().toString());
	}

	/** The bookmark button toggles the mark, the icon follows, and the game is in the profile's bookmarks. */
	@Test
	public void bookmark() throws Exception {
		mMain = TestEnv.startMain();
		TopGamesDescr racer = new TopGamesDescr("com.example.skyracer", "Sky Racer", ICONS + "2.png", 2);
		GameActivity game = open(racer, 0);
		View button = game.findViewById(R.id.btn_bookmark);
		// Lets the totals of onResume arrive first: an equal request in flight would be joined.
		TestEnv.settle(300);
		// The first click marks the game. The icon turns to ic_bookmark once the server reply
		// comes back.
		button.performClick();
		TestEnv.waitFor(() -> drawable(button) == R.drawable.ic_bookmark);
		// A second screen for the same game shows the mark on its own, so the mark outlives the
		// first activity.
		GameActivity again = open(racer, 0);
		TestEnv.waitFor(() -> drawable(again.findViewById(R.id.btn_bookmark)) == R.drawable.ic_bookmark);

		mMain.get().findViewById(R.id.btn_profile).performClick();
		// Robolectric only records the intent the home screen started, so the test builds
		// ProfileActivity from that intent itself.
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(mMain.get()).getNextStartedActivity()).setup().get();
		// The profile's first pager fragment holds the bookmarks list. Its rows show a position
		// number before the name, as in "1. Sky Racer".
		ListView bookmarks = (ListView) profile.getSupportFragmentManager().findFragmentByTag(tag(0)).getView().findViewById(R.id.listview);
		TestEnv.waitFor(() -> bookmarks.getChildCount() > 0 && bookmarks.getChildAt(0).findViewById(R.id.name) != null
				&& "1. Sky Racer".equals(((TextView) bookmarks.getChildAt(0).findViewById(R.id.name)).getText().toString()));

		// A second click clears the mark, and the icon returns to ic_bookmark_2.
		button.performClick();
		TestEnv.waitFor(() -> drawable(button) == R.drawable.ic_bookmark_2);
	}

	/** The comments tab lists the newest ten threads and loads the next page at the end of the list. */
	@Test
	public void commentsPage() throws Exception {
		TopGamesDescr fresh = freshGame();
		UserDescr other = TestEnv.newUser();
		// Eleven top-level threads (parent -1) from another user, sent in order, so "thread 11" is
		// the newest.
		for (int i = 1; i <= 11; i++)
			TestEnv.run(TGRequestFactory.sendComment(other.mToken, fresh.mId, "thread " + i, -1));
		ListView list = comments(open(fresh, 0));
		// The first page holds ten comments plus one more adapter item that is not a comment;
		// position() skips such items.
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 10 + 1);
		assertEquals(0, position(list, "thread 11"));
		assertEquals(other.mLogin, ((TextView) comment(list, "thread 11").findViewById(R.id.text_name)).getText().toString());

		// Selecting the last item reaches the end of the list, which loads the next page. That
		// page adds the one remaining thread, "thread 1", at position 10.
		list.setSelection(list.getAdapter().getCount() - 1);
		TestEnv.waitFor(() -> list.getAdapter().getCount() == 11 + 1);
		assertEquals(10, position(list, "thread 1"));
	}

	/** A comment is posted and listed as one's own and editable; an empty one is refused and not sent. */
	@Test
	public void postComment() throws Exception {
		GameActivity game = open(freshGame(), 0);
		ListView list = comments(game);
		// An empty text only toasts msg_error_null. The progress bar stays hidden, showing that no
		// request was made.
		send(game, "");
		assertEquals(game.getString(R.string.msg_error_null), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, page(game, 0).findViewById(R.id.region_bar).getVisibility());

		send(game, "First!");
		TestEnv.waitFor(() -> comment(list, "First!") != null);
		View row = comment(list, "First!");
		assertEquals(DataSource.isLogin().mLogin, ((TextView) row.findViewById(R.id.text_name)).getText().toString());
		// On one's own comment the reply icon becomes the edit icon, and the delete icon shows.
		assertEquals(R.drawable.ic_comment_edit, drawable(row.findViewById(R.id.ic_reply)));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ic_del).getVisibility());
	}

	/** A reply to another user's comment is indented under it; a reply to a deleted comment is refused. */
	@Test
	public void replyComment() throws Exception {
		TopGamesDescr fresh = freshGame();
		UserDescr other = TestEnv.newUser();
		TestEnv.run(TGRequestFactory.sendComment(other.mToken, fresh.mId, "Question?", -1));
		TestEnv.run(TGRequestFactory.sendComment(other.mToken, fresh.mId, "Soon gone", -1));
		GameActivity game = open(fresh, 0);
		ListView list = comments(game);
		send(game, "Mine");
		TestEnv.waitFor(() -> comment(list, "Mine") != null && comment(list, "Question?") != null);

		// A reply begun after starting an edit of one's own comment is still a reply.
		comment(list, "Mine").findViewById(R.id.ic_reply).performClick();
		comment(list, "Question?").findViewById(R.id.ic_reply).performClick();
		// The hint names the user being answered: the reply-to text followed by that user's login.
		assertEquals(game.getString(R.string.hint_comment_reply_to) + other.mLogin, edit(game).getHint().toString());
		send(game, "Answer");
		TestEnv.waitFor(() -> comment(list, "Answer") != null);
		assertNotNull(comment(list, "Mine"));
		// A reply sits directly below its parent. Its left padding is four times the parent's: for
		// example, a padding of 10 gives 40.
		assertEquals(position(list, "Question?") + 1, position(list, "Answer"));
		int padding = comment(list, "Question?").getPaddingLeft();
		assertEquals(4 * padding, comment(list, "Answer").getPaddingLeft());

		// The comment is deleted on the server behind the screen's back, so the list still shows
		// it. The reply then gets the no-parent toast, and the reloaded list drops the comment.
		TestEnv.run(TGRequestFactory.delComment(other.mToken, commentId(fresh, "Soon gone")));
		comment(list, "Soon gone").findViewById(R.id.ic_reply).performClick();
		send(game, "Too late");
		TestEnv.waitFor(() -> game.getString(R.string.msg_error_comment_no_parent).equals(ShadowToast.getTextOfLatestToast()));
		TestEnv.waitFor(() -> comment(list, "Soon gone") == null);
		assertNull(comment(list, "Too late"));
	}

	/** One's own comment is edited; once another user has replied to it, the edit is refused. */
	@Test
	public void editComment() throws Exception {
		TopGamesDescr fresh = freshGame();
		GameActivity game = open(fresh, 0);
		ListView list = comments(game);
		send(game, "Draft");
		TestEnv.waitFor(() -> comment(list, "Draft") != null);
		// Tapping the edit icon on one's own comment loads its text into the edit box. Sending
		// then replaces the comment instead of adding one.
		comment(list, "Draft").findViewById(R.id.ic_reply).performClick();
		assertEquals("Draft", edit(game).getText().toString());
		send(game, "Final");
		TestEnv.waitFor(() -> comment(list, "Final") != null && comment(list, "Draft") == null);

		// Another user replies to "Final", passing its id as the parent. That reply makes the
		// later edit fail.
		TestEnv.run(TGRequestFactory.sendComment(TestEnv.newUser().mToken, fresh.mId, "Nice", commentId(fresh, "Final")));
		comment(list, "Final").findViewById(R.id.ic_reply).performClick();
		send(game, "Changed");
		// The edit is refused with a toast. The reload brings the reply in and leaves "Final"
		// unchanged.
		TestEnv.waitFor(() -> game.getString(R.string.msg_error_comment_edit_child).equals(ShadowToast.getTextOfLatestToast()));
		TestEnv.waitFor(() -> comment(list, "Nice") != null);
		assertNotNull(comment(list, "Final"));
	}

	/** One's own comment is deleted after the dialog's yes, leaving its edit; once another user has replied to it, the delete is refused. */
	@Test
	public void deleteComment() throws Exception {
		TopGamesDescr fresh = freshGame();
		GameActivity game = open(fresh, 0);
		ListView list = comments(game);
		send(game, "Oops");
		TestEnv.waitFor(() -> comment(list, "Oops") != null);
		comment(list, "Oops").findViewById(R.id.ic_reply).performClick();
		// An edit is started and then the same comment is deleted. The following send must not
		// reuse the edit target.
		comment(list, "Oops").findViewById(R.id.ic_del).performClick();
		// confirmDelete checks the dialog's question and presses yes.
		confirmDelete(game);
		TestEnv.waitFor(() -> comment(list, "Oops") == null);

		// Sent as a new comment, not as an edit of the deleted one.
		send(game, "Keep");
		TestEnv.waitFor(() -> comment(list, "Keep") != null);
		// A reply from another user makes "Keep" a parent, so its delete is refused and the reply
		// appears.
		TestEnv.run(TGRequestFactory.sendComment(TestEnv.newUser().mToken, fresh.mId, "Reply", commentId(fresh, "Keep")));
		comment(list, "Keep").findViewById(R.id.ic_del).performClick();
		confirmDelete(game);
		TestEnv.waitFor(() -> game.getString(R.string.msg_error_comment_del_child).equals(ShadowToast.getTextOfLatestToast()));
		TestEnv.waitFor(() -> comment(list, "Reply") != null);
		assertNotNull(comment(list, "Keep"));
	}

	/** Across a rotation: the restored comments tab deletes the comment. */
	@Test
	public void deleteCommentAfterRotation() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		intent.putExtra(GameActivity.BUNDLE_EXTRA_GAME, freshGame());
		// This test keeps the controller itself, because recreate() needs it; open() returns only
		// the activity.
		ActivityController<GameActivity> screen = Robolectric.buildActivity(GameActivity.class, intent).setup();
		ListView before = comments(screen.get());
		send(screen.get(), "Oops");
		TestEnv.waitFor(() -> comment(before, "Oops") != null);
		// recreate() stands for a rotation. The list must be looked up again because the old views
		// belong to the destroyed activity.
		screen.recreate();
		ListView list = comments(screen.get());
		TestEnv.waitFor(() -> comment(list, "Oops") != null);
		comment(list, "Oops").findViewById(R.id.ic_del).performClick();
		confirmDelete(screen.get());
		TestEnv.waitFor(() -> comment(list, "Oops") == null);
	}

	/** After a later page flags an older comment, an edit of it survives a cancelled delete of the first. */
	@Test
	public void editAfterCancelledDelete() throws Exception {
		TopGamesDescr fresh = freshGame();
		UserDescr other = TestEnv.newUser();
		// "Old" by the logged-in user comes first, then ten threads, then "New". That puts "New"
		// first on page one and pushes "Old" onto the second page, with "thread 1".
		TestEnv.run(TGRequestFactory.sendComment(DataSource.getToken(), fresh.mId, "Old", -1));
		for (int i = 1; i <= 10; i++)
			TestEnv.run(TGRequestFactory.sendComment(other.mToken, fresh.mId, "thread " + i, -1));
		TestEnv.run(TGRequestFactory.sendComment(DataSource.getToken(), fresh.mId, "New", -1));
		GameActivity game = open(fresh, 0);
		ListView list = comments(game);
		TestEnv.waitFor(() -> comment(list, "New") != null);
		// Once answered, "New" may no longer be edited; the next page flags "Old".
		TestEnv.run(TGRequestFactory.sendComment(other.mToken, fresh.mId, "Answer", commentId(fresh, "New")));
		list.setSelection(list.getAdapter().getCount() - 1);
		TestEnv.waitFor(() -> comment(list, "Old") != null);

		comment(list, "Old").findViewById(R.id.ic_reply).performClick();
		comment(list, "New").findViewById(R.id.ic_del).performClick();
		// Idling lets the delete dialog appear. The negative button cancels it, which must not
		// clear the edit of "Old" begun before.
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		send(game, "Edited");
		// The send goes as an edit of "Old". The test first waits for the reload that lists
		// "Answer", then scrolls to the end so the page holding "Edited" loads.
		TestEnv.waitFor(() -> position(list, "Answer") >= 0);
		list.setSelection(list.getAdapter().getCount() - 1);
		TestEnv.waitFor(() -> position(list, "Edited") >= 0);
		assertNull(comment(list, "Old"));
	}

	/** Genre rows with counts and percentages; a tap votes, marks the row as one's own and reloads the counts. */
	@Test
	public void genreVote() throws Exception {
		TopGamesDescr fresh = freshGame();
		// One vote from another user before the screen opens, which the first genre row counts.
		TestEnv.run(TGRequestFactory.setCategory(TestEnv.newUser().mToken, fresh.mId, 2000));
		View genres = tab(open(fresh, 0), 2).findViewById(R.id.tableCategory);
		assertEquals(8, ((ViewGroup) genres).getChildCount());
		assertEquals("Экшен", row(genres, 0)[0]);
		// A genre with votes shows "count (percent %)"; one with none shows only "0".
		assertEquals("1 (100 %)", row(genres, 0)[1]);
		assertEquals("0", row(genres, 3)[1]);

		tap(genres, 3);
		// Tapping row 3 adds one's own vote, giving two votes in all, so each voted row shows 1 of
		// 2, or 50 %.
		TestEnv.waitFor(() -> "1 (50 %)".equals(row(genres, 3)[1]));
		assertEquals("1 (50 %)", row(genres, 0)[1]);
		// Only the row holding one's own vote gets a background.
		assertNotNull(((ViewGroup) genres).getChildAt(3).getBackground());
		assertNull(((ViewGroup) genres).getChildAt(0).getBackground());
	}

	/** Label rows with counts; a tap votes, marks the row as one's own and reloads the counts. */
	@Test
	public void labelVote() throws Exception {
		TopGamesDescr fresh = freshGame();
		TestEnv.run(TGRequestFactory.setLabel(TestEnv.newUser().mToken, fresh.mId, 3002));
		View labels = tab(open(fresh, 0), 3).findViewById(R.id.tableLabel);
		assertEquals(6, ((ViewGroup) labels).getChildCount());
		assertEquals("Для детей", row(labels, 2)[0]);
		// Label rows show the bare count, with no percentage.
		assertEquals("1", row(labels, 2)[1]);
		assertEquals("0", row(labels, 5)[1]);

		tap(labels, 5);
		TestEnv.waitFor(() -> "1".equals(row(labels, 5)[1]));
		assertEquals("1", row(labels, 2)[1]);
		assertNotNull(((ViewGroup) labels).getChildAt(5).getBackground());
		assertNull(((ViewGroup) labels).getChildAt(2).getBackground());
	}

	/** The admin accepts the leading genre and label, which stay confirmed when the votes move on. */
	@Test
	public void adminAccept() throws Exception {
		TopGamesDescr fresh = freshGame();
		// As admin, an extra table of admin rows shows on the genre and label tabs.
		TestEnv.loginAdmin();
		GameActivity game = open(fresh, 0);
		for (int t = 2; t <= 3; t++) {
			View page = tab(game, t);
			View table = page.findViewById(t == 2 ? R.id.tableCategory : R.id.tableLabel);
			View admin = page.findViewById(R.id.tableAdmin);
			View bar = page.findViewById(R.id.region_bar);
			assertEquals(View.VISIBLE, admin.getVisibility());
			// Row 4 gets the admin's vote. Admin row 0 then accepts it, and each wait for the
			// hidden bar marks the reply as arrived.
			tap(table, 4);
			TestEnv.waitFor(() -> bar.getVisibility() == View.GONE);
			tap(admin, 0);
			TestEnv.waitFor(() -> bar.getVisibility() == View.GONE);
			// The admin's own vote moves to another row, which now leads.
			tap(table, 1);
			TestEnv.waitFor(() -> row(table, 1)[1].startsWith("1"));
		}

		// The reopened description still shows the accepted genre and label, not the rows that
		// lead after the vote moved.
		View summary = page(open(fresh, 0), 1).findViewById(R.id.tableCategory);
		TestEnv.waitFor(() -> ((ViewGroup) summary).getChildCount() == 3);
		assertEquals("Стратегии", row(summary, 1)[1]);
		assertEquals("Казуальные", row(summary, 2)[1]);
	}

	// ------------------------------------------------------------------ helpers

	/** Puts a new game on the phone, starts the app, which syncs it, and finds it through the app's search request. */
	private TopGamesDescr freshGame() throws Exception {
		// nanoTime makes the package name unique, so the server holds no comments or votes for
		// this game.
		String name = "gs" + System.nanoTime();
		String code = "com.gamescreen." + name;
		TestEnv.installGame(code);
		mMain = TestEnv.startMain();
		TestEnv.waitFor(() -> DataSource.existLocalGame(code));
		// Searches by the unique name and reads the first row of the list that DataSource stores
		// under 160.
		TestEnv.run(TGRequestFactory.getTop(DataSource.getToken(), 1, 160, 0, name));
		return DataSource.getTop(160).get(0);
	}

	/** Opens the game screen with the intent a game list row (pTab 0) or a feed row (pTab 413) builds. */
	private static GameActivity open(TopGamesDescr pGame, int pTab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		intent.putExtra(GameActivity.BUNDLE_EXTRA_GAME, pGame);
		// Only feed rows pass a tab extra; a list row leaves it out.
		if (pTab != 0)
			intent.putExtra("tab", pTab);
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		// Runs the work posted to the main looper, so the views are filled before the tests read
		// them.
		idle();
		return game;
	}

	/** Selects a tab and waits until it and its neighbours have loaded (an equal request in flight would be joined). */
	private static View tab(GameActivity pGame, int pTab) throws InterruptedException {
		pager(pGame).setCurrentItem(pTab);
		TestEnv.waitFor(() -> {
			// The pager also loads the pages next to the selected one. The bounds keep t within
			// the four tabs, 0 to 3: tab 0 checks 0 and 1, tab 3 checks 2 and 3.
			for (int t = Math.max(pTab - 1, 0); t <= Math.min(pTab + 1, 3); t++)
				if (page(pGame, t).findViewById(R.id.region_bar).getVisibility() == View.VISIBLE)
					return false;
			return true;
		});
		return page(pGame, pTab);
	}

	private static String tag(int pTab) {
		// The tag FragmentPagerAdapter gives its fragments: the pager id and the position.
		return "android:switcher:" + R.id.pager + ":" + pTab;
	}

	private static View page(GameActivity pGame, int pTab) {
		return pGame.getSupportFragmentManager().findFragmentByTag(tag(pTab)).getView();
	}

	private static ViewPager pager(GameActivity pGame) {
		return (ViewPager) pGame.findViewById(R.id.pager);
	}

	private static String text(GameActivity pGame, int pId) {
		return ((TextView) pGame.findViewById(pId)).getText().toString();
	}

	private static int drawable(View pImage) {
		// Returns the resource id the drawable was made from. A bitmap loaded from the network has
		// none, which is why the header test waits for a value of 0 or less.
		return shadowOf(((ImageView) pImage).getDrawable()).getCreatedFromResId();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(GameActivity pGame) {
		// A down event then an up event, as a real key press sends them.
		pGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pGame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Title and subtitle of a table row. */
	private static String[] row(View pTable, int pIndex) {
		ViewGroup row = (ViewGroup) ((ViewGroup) pTable).getChildAt(pIndex);
		// A row may start with an icon. The texts are then its second child, and otherwise its
		// first.
		ViewGroup texts = (ViewGroup) row.getChildAt(row.getChildCount() > 1 && row.getChildAt(0) instanceof ImageView ? 1 : 0);
		return new String[]{((TextView) texts.getChildAt(0)).getText().toString(), ((TextView) texts.getChildAt(1)).getText().toString()};
	}

	private static void tap(View pTable, int pIndex) {
		((ViewGroup) pTable).getChildAt(pIndex).performClick();
		idle();
	}

	private static ListView comments(GameActivity pGame) throws InterruptedException {
		return (ListView) tab(pGame, 0).findViewById(R.id.listview);
	}

	private static EditText edit(GameActivity pGame) {
		return (EditText) page(pGame, 0).findViewById(R.id.edit_send);
	}

	private static void send(GameActivity pGame, String pText) {
		edit(pGame).setText(pText);
		page(pGame, 0).findViewById(R.id.btn_send).performClick();
	}

	/** The list position of the comment with this text, or -1. */
	private static int position(ListView pList, String pMsg) {
		for (int i = 0; i < pList.getAdapter().getCount(); i++) {
			Object item = pList.getAdapter().getItem(i);
			// Items that are not comments are skipped.
			if (item instanceof GameCommentDescr && ((GameCommentDescr) item).mMsg.equals(pMsg))
				return i;
		}
		return -1;
	}

	/** Scrolls the list to the comment with this text and returns its row, or null when it is not listed. */
	private static View comment(ListView pList, String pMsg) {
		int position = position(pList, pMsg);
		if (position < 0)
			return null;
		pList.setSelection(position);
		idle();
		// ListView keeps views only for the rows it shows, so after scrolling and laying out, the
		// child index is counted from the first visible position.
		return pList.getChildAt(position - pList.getFirstVisiblePosition());
	}

	private static int commentId(TopGamesDescr pGame, String pMsg) {
		// Reads the comments DataSource holds for the game, so the ids come from what the app has
		// stored. Returns -1 when no comment has this text.
		for (GameCommentDescr comment : DataSource.getComments(pGame.mId))
			if (comment.mMsg.equals(pMsg))
				return comment.mId;
		return -1;
	}

	private static void confirmDelete(GameActivity pGame) {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pGame.getString(R.string.msg_comment_del) + "?", shadowOf(dialog).getMessage().toString());
		// Pressing the positive button confirms the delete; the request itself is awaited by the
		// caller.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
