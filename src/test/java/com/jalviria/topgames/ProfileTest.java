/*
 * Drives the profile screens and their dialog activities against the test server through TestEnv,
 * and verifies the results both in the UI and in DataSource. Each test starts home once in setUp
 * and keeps the user registered there as mMe. Settings dialogs are reached by tapping a row of the
 * profile's third tab, then building the activity it starts. Submissions are judged by the next
 * new toast, or by the "code sent" alert for e-mail and sign-in. Changes visible to others are
 * checked by searching for this user as a freshly created second user.
 */
package com.jalviria.topgames;

import static com.jalviria.topgames.UsersTest.firstRow;
import static com.jalviria.topgames.UsersTest.image;
import static com.jalviria.topgames.UsersTest.latestDialog;
import static com.jalviria.topgames.UsersTest.launch;
import static com.jalviria.topgames.UsersTest.list;
import static com.jalviria.topgames.TestEnv.newUser;
import static com.jalviria.topgames.TestEnv.run;
import static com.jalviria.topgames.UsersTest.select;
import static com.jalviria.topgames.UsersTest.start;
import static com.jalviria.topgames.UsersTest.str;
import static com.jalviria.topgames.UsersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputFilter;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalviria.topgames.Activity.MainActivity;
import com.jalviria.topgames.Adapter.AvatarKitAdapter;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.FriendDescr;
import com.jalviria.topgames.Descr.GameCommentDescr;
import com.jalviria.topgames.Descr.TopGamesDescr;
import com.jalviria.topgames.Descr.UserDescr;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.util.InputLoginFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Profile jobs: bookmarks, replies, show my games, login, e-mail, switching account, avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * The controller is kept so tests can pause and resume home to make it reload.
	 */
	private ActivityController<MainActivity> mHome;
	/**
	 * Captured once after the first start. Tests that change the account read DataSource.isLogin()
	 * again instead of trusting this copy.
	 */
	private UserDescr mMe;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
		mHome = TestEnv.startMain();
		mMe = DataSource.isLogin();
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.drain();
	}

	/** No bookmarks shows the notice; a bookmarked game is listed. */
	@Test
	public void bookmarks() throws Exception {
		launch(mHome.get(), R.id.btn_profile);
		// A new user has no bookmarks, so the first launch is only awaited until its notice toast
		// appears.
		TestEnv.waitFor(() -> str(R.string.msg_game_bookmarks).equals(ShadowToast.getTextOfLatestToast()));

		// The bookmark is set through a direct request, then the profile is launched again so it
		// loads the updated list.
		run(TGRequestFactory.setGameMark(mMe.mToken, 4));
		Activity profile = launch(mHome.get(), R.id.btn_profile).get();
		assertEquals("1. Chess Clock Duel", text(firstRow(list(profile, 0)), R.id.name));
	}

	/** Another user's reply to my comment is listed and opens the game on its comments. */
	@Test
	public void repliesToMe() throws Exception {
		UserDescr other = newUser();
		// Both messages embed my id, so they stay unique among comments left on game 8 by other
		// runs.
		String mine = "mine " + mMe.mId, reply = "reply to " + mMe.mId;
		run(TGRequestFactory.sendComment(mMe.mToken, 8, mine, -1));
		// Fetches the game's comments into DataSource, so the id of my comment can be found and
		// used as the reply's parent.
		run(TGRequestFactory.getGameComment(mMe.mToken, 8, 10, 1000000));
		for (GameCommentDescr c : DataSource.getComments(8))
			if (c.mMsg.equals(mine))
				run(TGRequestFactory.sendComment(other.mToken, 8, reply, c.mId));

		Activity profile = launch(mHome.get(), R.id.btn_profile).get();
		View row = firstRow(list(profile, 1));
		assertEquals(reply, text(row, R.id.text_msg));
		assertEquals(other.mLogin, text(row, R.id.text_user));
		row.findViewById(R.id.region_all).performClick();
		Intent game = shadowOf(profile).getNextStartedActivity();
		assertEquals(8, ((TopGamesDescr) game.getParcelableExtra("com.game")).mId);
		Activity screen = start(game).get();
		// The game screen opens on page 0, the page the reply points to.
		assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
	}

	/** The games row toggles whether others see my games. */
	@Test
	public void showMyGames() throws Exception {
		Activity profile = settings();
		assertEquals(str(R.string.hint_profile_game_1), text(setting(profile, 0), R.id.text_value));
		setting(profile, 0).findViewById(R.id.region_all).performClick();
		// Waits for the stored flag to change, then settles so the row can redraw with the new
		// hint.
		TestEnv.waitFor(() -> DataSource.getFlagShowMyGames() == 0);
		TestEnv.settle(100);
		assertEquals(str(R.string.hint_profile_game_0), text(setting(profile, 0), R.id.text_value));
		assertEquals(View.VISIBLE, setting(profile, 0).findViewById(R.id.text_hint).getVisibility());

		// The flag is checked as another user sees it, not only locally.
		assertFalse(meSeenByOther().mFlagVisible);
	}

	/** A new login is saved and shown at home; a malformed or taken one is refused. */
	@Test
	public void changeLogin() throws Exception {
		Activity dialog = dialog(settings(), 1);
		assertEquals(mMe.mLogin, text(dialog.getWindow().getDecorView(), R.id.text_1));
		// Checks go from malformed to taken to valid. Each invalid answer leaves the dialog open
		// for the next attempt.
		assertEquals(str(R.string.msg_login_wrong), submit(dialog, "a b"));
		assertEquals(str(R.string.msg_login_use), submit(dialog, "admin"));
		String login = "me_" + mMe.mId;
		assertEquals(str(R.string.msg_login_changed), submit(dialog, login));
		// A successful change finishes the dialog.
		assertTrue(dialog.isFinishing());
		assertEquals(login, DataSource.isLogin().mLogin);

		// Pausing and resuming home makes it refill the profile label from storage.
		mHome.pause().resume();
		assertEquals(login, ((TextView) mHome.get().findViewById(R.id.label_profile)).getText().toString());
	}

	/** The login filter lets a typed login of letters and underscores grow past one character. */
	@Test
	public void loginFilter() {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.setFilters(new InputFilter[]{new InputLoginFilter()});
		// Appending in two pieces makes the filter run on each later insertion, not only on the
		// first character.
		field.append("m");
		field.append("e_x");
		assertEquals("me_x", field.getText().toString());
	}

	/** A new e-mail is sent for confirmation; a malformed or taken one is refused. */
	@Test
	public void setEmail() throws Exception {
		ActivityController<? extends Activity> profile = settingsScreen();
		Activity dialog = dialog(profile.get(), 2);
		assertEquals(str(R.string.msg_email_wrong), submit(dialog, "not-an-email"));
		assertEquals(str(R.string.msg_email_use), submit(dialog, "fan@example.com"));
		String email = "me" + mMe.mId + "@example.org";
		sendEmail(dialog, email);
		assertTrue(dialog.isFinishing());
		// Status 2 follows sending an e-mail; confirmEmail expects 1 after the code is accepted.
		assertEquals(2, DataSource.isLogin().mEmailStatus);
		// The test server records the code it would mail, so later steps can submit it.
		assertNotNull(TestEnv.sServer.getMailedCode(email));

		profile.pause().resume();
		assertEquals(email, text(setting(profile.get(), 2), R.id.text_value));
		assertEquals(View.VISIBLE, setting(profile.get(), 2).findViewById(R.id.btn_confirm).getVisibility());
	}

	/** The mailed code confirms the e-mail; a wrong one is refused. */
	@Test
	public void confirmEmail() throws Exception {
		ActivityController<? extends Activity> profile = settingsScreen();
		String email = "me" + mMe.mId + "@example.org";
		sendEmail(dialog(profile.get(), 2), email);
		// The resume lets the e-mail row show the confirm button for the pending address.
		profile.pause().resume();

		setting(profile.get(), 2).findViewById(R.id.btn_confirm).performClick();
		Activity dialog = start(shadowOf(profile.get()).getNextStartedActivity()).get();
		assertEquals(email, text(dialog.getWindow().getDecorView(), R.id.text_1));
		assertEquals(str(R.string.msg_profile_code_wrong), submit(dialog, "x"));
		assertEquals(str(R.string.msg_email_confirmed), submit(dialog, TestEnv.sServer.getMailedCode(email)));
		assertTrue(dialog.isFinishing());
		assertEquals(1, DataSource.isLogin().mEmailStatus);
	}

	/** Signing in with another account's login mails a code; unknown or e-mail-less logins are refused. */
	@Test
	public void signIn() throws Exception {
		UserDescr account = account();
		Activity dialog = dialog(settings(), 3);
		// An unknown login and a login without an e-mail give different refusals.
		assertEquals(str(R.string.msg_login_no), submitLogin(dialog, "nobody_" + mMe.mId));
		assertEquals(str(R.string.msg_login_no_email), submitLogin(dialog, "quietcat"));
		sendLogin(dialog, account.mLogin);
		assertTrue(dialog.isFinishing());
		// Only mLoginNew changes here. The switch itself waits for the mailed code.
		assertEquals(account.mLogin, DataSource.isLogin().mLoginNew);
	}

	/** The mailed code switches the phone to that account and restarts home; a wrong one is refused. */
	@Test
	public void confirmLogin() throws Exception {
		UserDescr account = account();
		ActivityController<? extends Activity> profile = settingsScreen();
		sendLogin(dialog(profile.get(), 3), account.mLogin);
		profile.pause().resume();

		setting(profile.get(), 3).findViewById(R.id.btn_confirm).performClick();
		Activity dialog = start(shadowOf(profile.get()).getNextStartedActivity()).get();
		assertEquals(account.mLogin, text(dialog.getWindow().getDecorView(), R.id.text_1));
		assertEquals(str(R.string.msg_profile_code_wrong), submit(dialog, "x"));
		// The code is looked up under the other account's address, because sign-in mails that
		// account.
		assertEquals(str(R.string.msg_login_confirmed), submit(dialog, TestEnv.sServer.getMailedCode(email(account))));
		assertTrue(dialog.isFinishing());
		assertEquals(account.mId, DataSource.isLogin().mId);
		assertEquals(account.mLogin, DataSource.isLogin().mLogin);

		Intent home = shadowOf(dialog).getNextStartedActivity();
		// Home is restarted with user_login set to 1.
		assertEquals(1, home.getIntExtra("user_login", 0));
		Activity main = start(home).get();
		assertEquals(account.mLogin, ((TextView) main.findViewById(R.id.label_profile)).getText().toString());
	}

	/** The chosen avatar shows on its row, goes up with the next home status, and others see it. */
	@Test
	public void avatar() throws Exception {
		ActivityController<? extends Activity> profile = settingsScreen();
		setting(profile.get(), 4).findViewById(R.id.region_all).performClick();
		Activity avatars = start(shadowOf(profile.get()).getNextStartedActivity()).get();
		((GridView) avatars.findViewById(R.id.gridview)).performItemClick(null, 5, 5);
		// Picking an avatar finishes the picker right away.
		assertTrue(avatars.isFinishing());

		profile.pause().resume();
		TestEnv.settle(100);
		// Position 5 in the grid maps to AvatarKitAdapter.IMAGES[5]; the int cast compares it with
		// the view's drawable resource id.
		assertEquals((int) AvatarKitAdapter.IMAGES[5], image(setting(profile.get(), 4), R.id.image));

		mHome.pause().resume();
		// Resuming home sends the avatar. The test waits until DataSource.testAvatar() returns
		// null before asking as another user.
		TestEnv.waitFor(() -> DataSource.testAvatar() == null);
		// Others see the avatar as its index in text form, here "5".
		assertEquals("5", meSeenByOther().mImage);
	}

	// ----------------------------------------------------------------- helpers

	private ActivityController<? extends Activity> settingsScreen() throws InterruptedException {
		ActivityController<? extends Activity> profile = launch(mHome.get(), R.id.btn_profile);
		// Tab 0 tells a new user that there are no bookmarks yet.
		TestEnv.waitFor(() -> ShadowToast.showedToast(str(R.string.msg_game_bookmarks)));
		select(profile.get(), 2);
		return profile;
	}

	private Activity settings() throws InterruptedException {
		return settingsScreen().get();
	}

	/** A row of the settings tab (ids 0 games, 1 login, 2 e-mail, 3 sign-in, 4 avatar). */
	private static View setting(Activity pProfile, int pRow) throws InterruptedException {
		// Tab 2 holds the settings list. Its fragment view is reached through the pager adapter.
		ListView list = (ListView) ((FragmentPagerAdapter) ((ViewPager) pProfile.findViewById(R.id.pager)).getAdapter())
				.getItem(2).getView().findViewById(R.id.list);
		// Rows appear only after layout, so the wait ensures the requested row exists.
		TestEnv.waitFor(() -> list.getChildCount() > pRow);
		return list.getChildAt(pRow);
	}

	/** Taps a settings row and starts the dialog screen it asks for. */
	private static Activity dialog(Activity pProfile, int pRow) throws InterruptedException {
		setting(pProfile, pRow).findViewById(R.id.region_all).performClick();
		// Each settings dialog is its own activity, built from the intent the row click starts.
		return start(shadowOf(pProfile).getNextStartedActivity()).get();
	}

	/** Types into the dialog's input (text_2) and taps yes; returns the toast it answers with. */
	private static String submit(Activity pDialog, String pText) throws InterruptedException {
		return answer(pDialog, R.id.text_2, pText);
	}

	/** As submit, for the sign-in dialog, whose only input is text_1. */
	private static String submitLogin(Activity pDialog, String pText) throws InterruptedException {
		return answer(pDialog, R.id.text_1, pText);
	}

	private static String answer(Activity pDialog, int pInput, String pText) throws InterruptedException {
		// The toast count is taken first, so the wait below ends on this submission's toast rather
		// than an earlier one with the same text.
		int toasts = ShadowToast.shownToastCount();
		((EditText) pDialog.findViewById(pInput)).setText(pText);
		pDialog.findViewById(R.id.btn_yes).performClick();
		TestEnv.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Sends an e-mail in SetEmailActivity and closes the "code sent" notice. */
	private static void sendEmail(Activity pDialog, String pEmail) throws InterruptedException {
		((EditText) pDialog.findViewById(R.id.text_2)).setText(pEmail);
		pDialog.findViewById(R.id.btn_yes).performClick();
		confirmNotice(R.string.msg_email_send);
	}

	/** Sends a login in LoginActivity and closes the "code sent" notice. */
	private static void sendLogin(Activity pDialog, String pLogin) throws InterruptedException {
		((EditText) pDialog.findViewById(R.id.text_1)).setText(pLogin);
		pDialog.findViewById(R.id.btn_yes).performClick();
		confirmNotice(R.string.msg_login_send);
	}

	private static void confirmNotice(int pMsg) throws InterruptedException {
		// Waits for an alert carrying the expected message, because the request behind it
		// completes asynchronously.
		TestEnv.waitFor(() -> latestDialog() != null && str(pMsg).equals(shadowOf(latestDialog()).getMessage().toString()));
		AlertDialog notice = latestDialog();
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the button click posted, such as finishing the
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** My row as another user's search by my login gets it. */
	private FriendDescr meSeenByOther() throws Exception {
		// A fresh user searches by my login. Results are read from DataSource under 171, and a
		// missing row fails the test.
		run(TGRequestFactory.getUsersByName(newUser().mToken, mMe.mLogin));
		for (FriendDescr user : DataSource.getUsers(171))
			if (user.mId == mMe.mId)
				return user;
		throw new AssertionError("not found");
	}

	/** Another account with a confirmed e-mail, set up through the app's own requests. */
	private static UserDescr account() throws Exception {
		UserDescr account = newUser();
		// The account's e-mail is set and confirmed with the code the server recorded, so sign-in
		// can mail it a code.
		run(TGRequestFactory.setEmail(account.mToken, email(account)));
		run(TGRequestFactory.confirmEmail(account.mToken, TestEnv.sServer.getMailedCode(email(account))));
		return account;
	}

	private static String email(UserDescr pUser) {
		// Builds the address from the user id, so setup and later code lookups always use the same
		// address.
		return "acc" + pUser.mId + "@example.org";
	}
}
