/*
 * Drives the app's user screens the way a phone would and checks what they show. Each test starts
 * from TestEnv.setUp and a freshly registered user on the home screen. It then builds the
 * situation it needs through the app's own requests (newUser, controlUser, setAvatar, changeLogin)
 * run against the shared server, taps through the real screens and compares row texts, images and
 * tags. The helpers open the activity a tap asks for, find the list of a pager tab and wait until
 * rows are bound, counting the footer every list carries. Users such as pixel_fan and quietcat are
 * expected to exist on the server already.
 */
package com.jalviria.topgames;

import static com.jalviria.topgames.TestEnv.newUser;
import static com.jalviria.topgames.TestEnv.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.jalviria.topgames.Adapter.AvatarKitAdapter;
import com.jalviria.topgames.Adapter.FriendAdapter;
import com.jalviria.topgames.Activity.MainActivity;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.FriendDescr;
import com.jalviria.topgames.Descr.UserDescr;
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
import org.robolectric.shadows.ShadowToast;

/** User jobs: friends and requests, add and remove, user tops, user search, a user's games. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

	/**
	 * The home screen started in setUp; tests tap its buttons to reach the other screens.
	 */
	private MainActivity mMain;
	/**
	 * The user registered for this test; its token makes requests as that user, and its id is the
	 * target of other users' requests.
	 */
	private UserDescr mMe;

	@Before
	public void setUp() throws Exception {
		// Must run first: it resets static state and opens the database that startMain relies on.
		TestEnv.setUp();
		mMain = TestEnv.startMain().get();
		mMe = DataSource.isLogin();
	}

	@After
	public void tearDown() throws Exception {
		// Lets requests still in flight finish while this test's database is open.
		TestEnv.drain();
	}

	/** Tab 1 lists my friends, tab 2 those who asked me, each row with its user's data. */
	@Test
	public void friendsAndRequests() throws Exception {
		UserDescr friend = newUser(), asker = newUser();
		// Gives the asker avatar 7, which the requests tab must show as
		// AvatarKitAdapter.IMAGES[7].
		run(TGRequestFactory.setAvatar(asker.mToken, "7"));
		// Sent in one direction only, so the asker shows up in tab 2 but not among friends.
		run(TGRequestFactory.controlUser(asker.mToken, 29, mMe.mId));
		// Sent in both directions with friend, which puts them in tab 1.
		run(TGRequestFactory.controlUser(mMe.mToken, 29, friend.mId));
		run(TGRequestFactory.controlUser(friend.mToken, 29, mMe.mId));

		Activity screen = open(mMain, R.id.btn_friends);
		View row = firstRow(list(screen, 1));
		// Rows are numbered from 1, so the first row's name reads "1. " followed by the login.
		assertEquals("1. " + friend.mLogin, text(row, R.id.text_name));
		assertEquals(str(R.string.msg_user_status_friend), text(row, R.id.text_msg));
		// friend is linked to one user, me, and has no games, since none were added for them.
		assertEquals("1", text(row, R.id.text_cnt_users));
		assertEquals("0", text(row, R.id.text_cnt_games));
		// The medal follows the user's rating class; a newly registered user shows rating_1.
		assertEquals(R.drawable.rating_1, image(row, R.id.ic_medal_rating));
		// friend set no avatar, so the empty-user image is shown.
		assertEquals(R.drawable.ic_user_null, image(row, R.id.ic_user));
		// The act button's tag differs by relation: 26 on a friend's row, 29 on the asker's.
		assertEquals(26, row.findViewById(R.id.btn_act).getTag());

		// Tab 2 is selected so its list is loaded and laid out before it is read.
		select(screen, 2);
		row = firstRow(list(screen, 2));
		assertEquals("1. " + asker.mLogin, text(row, R.id.text_name));
		assertEquals(str(R.string.msg_user_status_followers), text(row, R.id.text_msg));
		assertEquals((int) AvatarKitAdapter.IMAGES[7], image(row, R.id.ic_user));
		assertEquals(29, row.findViewById(R.id.btn_act).getTag());
	}

	/** Adding a found user asks first; they then see my request, and adding me back makes us friends. */
	@Test
	public void addUserFromSearch() throws Exception {
		UserDescr other = newUser();
		Activity search = open(mMain, R.id.region_search);
		ListView found = search(search, other.mLogin);
		// Waits until the first result row is the other user, not just any row.
		View row = firstRow(found, other.mLogin);
		row.findViewById(R.id.btn_act).performClick();
		AlertDialog dialog = latestDialog();
		// The tap shows a confirm dialog naming the user; the add is confirmed with its positive
		// button below.
		assertEquals(str(R.string.msg_user_add, other.mLogin), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After yes the search results are expected to be cleared: DataSource list 171 empty and
		// the list down to its footer.
		TestEnv.waitFor(() -> DataSource.getUsers(171).isEmpty() && found.getAdapter().getCount() == 1);

		// Fetches list 120 as the other user; its first entry being me shows my request reached
		// them.
		run(TGRequestFactory.getUsers(other.mToken, 1, 120));
		assertEquals(mMe.mId, DataSource.getUsers(120).get(0).mId);
		// Their answer with the same code 29 makes the relation two-way.
		run(TGRequestFactory.controlUser(other.mToken, 29, mMe.mId));

		row = firstRow(list(open(mMain, R.id.btn_friends), 1));
		assertEquals("1. " + other.mLogin, text(row, R.id.text_name));
		assertEquals(str(R.string.msg_user_status_friend), text(row, R.id.text_msg));
	}

	/** Across a rotation: the add asked before the screen turned is sent on yes. */
	@Test
	public void addUserAfterRotation() throws Exception {
		UserDescr other = newUser();
		ActivityController<? extends Activity> search = launch(mMain, R.id.region_search);
		firstRow(search(search.get(), other.mLogin), other.mLogin).findViewById(R.id.btn_act).performClick();
		// Idles so the confirm dialog is shown before the activity is rebuilt.
		latestDialog();
		// recreate destroys and rebuilds the search activity as a rotation does; the pending add
		// must survive it.
		search.recreate();
		// Yes is tapped on the dialog present after recreate, and must still send the add for the
		// user chosen before.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Waits for the add request to finish before the other user's list is fetched.
		TestEnv.drain();
		run(TGRequestFactory.getUsers(other.mToken, 1, 120));
		assertEquals(mMe.mId, DataSource.getUsers(120).get(0).mId);
	}

	/** Removing a friend asks first, then the friends list reloads without them and pages on past 20. */
	@Test
	public void removeFriend() throws Exception {
		// 22 mutual friends: more than the 20 rows of one page, so the list has to load a second
		// page.
		for (int i = 0; i < 22; i++) {
			UserDescr friend = newUser();
			run(TGRequestFactory.controlUser(mMe.mToken, 29, friend.mId));
			run(TGRequestFactory.controlUser(friend.mToken, 29, mMe.mId));
		}

		ListView friends = list(open(mMain, R.id.btn_friends), 1);
		// 23 is 22 friends plus the footer.
		TestEnv.waitFor(() -> friends.getAdapter().getCount() == 23);
		View row = firstRow(friends);
		// Drops the "1. " prefix, three characters while the row number has one digit.
		String login = text(row, R.id.text_name).substring(3);
		row.findViewById(R.id.btn_act).performClick();
		AlertDialog dialog = latestDialog();
		assertEquals(str(R.string.msg_user_del, login), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reload starts over at page 1, so the second page still follows.
		TestEnv.waitFor(() -> friends.getAdapter().getCount() == 22);
		// The stored list 110 must not hold the removed login either, not just the view.
		for (FriendDescr user : DataSource.getUsers(110))
			assertFalse(login.equals(user.mLogin));
	}

	/** The rating top loads at once; the moderator and commenter tops load when selected. */
	@Test
	public void userTops() throws Exception {
		Activity screen = open(mMain, R.id.btn_user_top);
		// Waits until tab 0 has rows before looking for pixel_fan.
		firstRow(list(screen, 0));
		// row binds a fresh view for the item, so pixel_fan is found even when off screen.
		assertEquals(R.drawable.ic_star, image(row(list(screen, 0), R.id.text_name, "pixel_fan"), R.id.ic_star));
		// Tab 1 holds only its footer: its top is not loaded until the tab is selected.
		assertEquals(1, list(screen, 1).getAdapter().getCount());

		select(screen, 1);
		firstRow(list(screen, 1));
		View row = row(list(screen, 1), R.id.text_name, "pixel_fan");
		// pixel_fan's score in this top comes from the server's data, shown with the ic_star5
		// icon.
		assertEquals("3", text(row, R.id.text_rating));
		assertEquals(R.drawable.ic_star5, image(row, R.id.ic_star));

		select(screen, 2);
		firstRow(list(screen, 2));
		row = row(list(screen, 2), R.id.text_name, "pixel_fan");
		assertEquals("1", text(row, R.id.text_rating));
		assertEquals(R.drawable.ic_comment, image(row, R.id.ic_star));

		// The most active users (220) have no tab; the app's request still lists them.
		run(TGRequestFactory.getUsers(mMe.mToken, 1, 220));
		assertFalse(DataSource.getUsers(220).isEmpty());
	}

	/** Across a rotation: the commenter top still loads when its tab is selected. */
	@Test
	public void userTopsAfterRotation() throws Exception {
		ActivityController<? extends Activity> screen = launch(mMain, R.id.btn_user_top);
		// Tab 1 is selected and waited for before recreate, so the rebuilt screen starts with a
		// tab already loaded.
		select(screen.get(), 1);
		firstRow(list(screen.get(), 1));
		screen.recreate();
		// After recreate the pager is a new one; selecting tab 2 must still start its load.
		select(screen.get(), 2);
		firstRow(list(screen.get(), 2));
		assertEquals("1", text(row(list(screen.get(), 2), R.id.text_name, "pixel_fan"), R.id.text_rating));
	}

	/** An empty search is refused; a login lists its matches over more than one page. */
	@Test
	public void searchUsers() throws Exception {
		Activity search = open(mMain, R.id.region_search);
		// Empty text is refused with a toast.
		ListView found = search(search, "");
		assertEquals(str(R.string.msg_error_null), ShadowToast.getTextOfLatestToast());
		// Waits 300 ms so any request an empty search had sent would have answered; the list must
		// still hold only its footer.
		TestEnv.settle(300);
		assertEquals(1, found.getAdapter().getCount());

		// Logins carry this test's user id, so users made by other tests sharing the server do not
		// match.
		String prefix = "s" + mMe.mId + "x";
		// Makes 21 users named prefix followed by 0 to 20.
		for (int i = 0; i < 21; i++)
			run(TGRequestFactory.changeLogin(newUser().mToken, prefix + i));
		search(search, prefix + "1");
		// prefix + "1" matches the logins ending in 1 and in 10 to 19, 11 users, which with the
		// footer gives 12.
		TestEnv.waitFor(() -> found.getAdapter().getCount() == 12);
		// The second search pages on with its own text.
		search(search, prefix);
		// All 21 match: more than one page of 20, so 22 with the footer means the second page was
		// loaded.
		TestEnv.waitFor(() -> found.getAdapter().getCount() == 22);
		TestEnv.settle(300);
		// The stored search list 171 holds only this search's 21 users, not the earlier 11 on top
		// of them.
		assertEquals(21, DataSource.getUsers(171).size());
	}

	/** A user whose games are visible opens on their games; one who hid them opens nothing. */
	@Test
	public void openUserGames() throws Exception {
		Activity search = open(mMain, R.id.region_search);
		View row = firstRow(search(search, "pixel_fan"), "pixel_fan");
		// Kept to check that the games screen shows the same rating as the search row.
		String rating = text(row, R.id.text_rating);
		row.findViewById(R.id.region_all).performClick();
		// Robolectric only queues the intent; the screen is built here from that intent so it gets
		// its extras.
		Activity games = start(shadowOf(search).getNextStartedActivity()).get();
		assertEquals("pixel_fan", ((TextView) games.findViewById(R.id.text_name)).getText().toString());
		assertEquals(rating, ((TextView) games.findViewById(R.id.text_rating)).getText().toString());
		// The expected medal is derived from the rating with the app's own getMedalByRating.
		assertEquals(FriendAdapter.getMedalByRating(Integer.parseInt(rating)), image(games.getWindow().getDecorView(), R.id.ic_medal_rating));
		// pixel_fan's avatar 7 comes from the server's data.
		assertEquals((int) AvatarKitAdapter.IMAGES[7], image(games.getWindow().getDecorView(), R.id.ic_user));
		ListView list = list(games, 0);
		firstRow(list);
		// row throws an AssertionError if Dungeon Run is not among the listed games.
		row(list, R.id.name, "Dungeon Run");

		firstRow(search(search, "quietcat"), "quietcat").findViewById(R.id.region_all).performClick();
		// getNextStartedActivity removed the earlier intent from the queue, so null here means the
		// tap on quietcat started nothing.
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	// ----------------------------------------------------------------- helpers

	/** Taps a button and starts the screen it asks for, as the phone would. */
	static Activity open(Activity pFrom, int pButton) {
		return launch(pFrom, pButton).get();
	}

	static ActivityController<? extends Activity> launch(Activity pFrom, int pButton) {
		pFrom.findViewById(pButton).performClick();
		// The click only queues the intent; if it started nothing, getNextStartedActivity gives
		// null and start throws NullPointerException.
		return start(shadowOf(pFrom).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> start(Intent pIntent) {
		try {
			// Needs an explicit intent: the class to build is taken from its component name.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(pIntent.getComponent().getClassName());
			// Building with the intent hands its extras to the activity; setup() drives it to
			// resumed and visible.
			return Robolectric.buildActivity(cls, pIntent).setup();
		} catch (ClassNotFoundException e) {
			// A class that cannot be loaded fails the test.
			throw new AssertionError(e);
		}
	}

	/** Selects a pager page; the indicator passes the selection on to the screen. */
	static void select(Activity pScreen, int pTab) {
		((ViewPager) pScreen.findViewById(R.id.pager)).setCurrentItem(pTab);
	}

	/** The list of a pager screen's tab. */
	static ListView list(Activity pScreen, int pTab) {
		ViewPager pager = (ViewPager) pScreen.findViewById(R.id.pager);
		// Works only while getItem returns the fragment already shown; a fragment whose view was
		// never created gives null from getView.
		return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pTab).getView().findViewById(R.id.listview);
	}

	/** Types into a user search tab (page 1 of the search screen) and taps send. */
	private static ListView search(Activity pSearch, String pText) {
		// Page 1 is shown first so its fragment and views exist.
		select(pSearch, 1);
		View tab = ((FragmentPagerAdapter) ((ViewPager) pSearch.findViewById(R.id.pager)).getAdapter()).getItem(1).getView();
		((EditText) tab.findViewById(R.id.edit_send)).setText(pText);
		tab.findViewById(R.id.btn_send).performClick();
		// Returned right after the tap; callers wait on it for the results.
		return (ListView) tab.findViewById(R.id.listview);
	}

	/** Waits for the list's first row (the footer is always there) and returns its view. */
	static View firstRow(ListView pList) throws InterruptedException {
		// The footer makes an empty list count 1, so more than 1 item and more than 1 laid-out
		// child means a real row is on screen.
		TestEnv.waitFor(() -> pList.getAdapter().getCount() > 1 && pList.getChildCount() > 1);
		return pList.getChildAt(0);
	}

	/** Waits until the list's first row is the given user's and returns its view. */
	private static View firstRow(ListView pList, String pLogin) throws InterruptedException {
		// Waits on the first row's text, since the list may still show rows from an earlier
		// search.
		TestEnv.waitFor(() -> pList.getChildCount() > 1 && text(pList.getChildAt(0), R.id.text_name).equals("1. " + pLogin));
		return pList.getChildAt(0);
	}

	/** A row bound for the list item whose name text ends with the given name. */
	static View row(ListView pList, int pNameId, String pName) {
		// Stops before the last item, the footer.
		for (int i = 0; i < pList.getAdapter().getCount() - 1; i++) {
			// Binds a fresh view for each item, so items not laid out on screen are checked too.
			View row = pList.getAdapter().getView(i, null, pList);
			// Rows read "N. name"; matching the suffix with ". " skips the number and rejects
			// names that only end in pName, so "3. apixel_fan" does not match pixel_fan.
			if (text(row, pNameId).endsWith(". " + pName))
				return row;
		}
		throw new AssertionError(pName + " not listed");
	}

	static String text(View pRow, int pId) {
		return ((TextView) pRow.findViewById(pId)).getText().toString();
	}

	static int image(View pRow, int pId) {
		// The resource id Robolectric recorded for the drawable, compared with R.drawable ids.
		return shadowOf(((ImageView) pRow.findViewById(pId)).getDrawable()).getCreatedFromResId();
	}

	static String str(int pId, Object... pArgs) {
		// Formats the string resource with the given arguments.
		return RuntimeEnvironment.getApplication().getString(pId, pArgs);
	}

	static AlertDialog latestDialog() {
		// Idles first so a dialog posted to the main looper is shown; gives null when none was
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

}
