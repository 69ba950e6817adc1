/*
 * Prepares the shared environment these Robolectric tests run in and gives them ways to wait on
 * it. setUp starts one BackendServer per JVM and sends the app's plain-HTTP traffic to it through
 * the JVM proxy properties. It also drains and drops the previous request manager and resets
 * static fields of app classes that would otherwise carry over from an earlier test. The waiting
 * helpers all idle the main looper so posted replies and callbacks run, then poll a condition with
 * short sleeps while worker threads finish. setUp must run before the other helpers, since they
 * need the server and the freshly opened database, and drain belongs in each test's @After.
 */
package com.jalviria.topgames;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalviria.topgames.Activity.MainActivity;
import com.jalviria.topgames.DB.DBHelper;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.UserDescr;
import com.jalviria.topgames.Dialog.ConfirmLoginActivity;
import com.jalviria.topgames.Dialog.LoginActivity;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.foxykeep.datadroid.service.RequestService;
import com.jalviria.topgames.TGService.TGRequestActivity;
import com.jalviria.topgames.TGService.TGRequestFactory;
import com.jalviria.topgames.TGService.TGRequestManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared test helper: runs the backend stand-in on loopback, points the app's HTTP at it
 * through the standard proxy settings, and lets a test wait for replies on the main looper.
 */
public final class TestEnv {

	/**
	 * Kept for the whole JVM run, so every test class talks to the same server and its data builds
	 * up across tests; it is null until the first setUp.
	 */
	public static BackendServer sServer;

	/** Starts the stand-in once and clears the app's static state left by an earlier test. */
	public static BackendServer setUp() throws Exception {
		// Only the first call starts the server; later calls reuse it and leave the proxy settings
		// as they are.
		if (sServer == null) {
			// Port 0 is passed and the port in use is read back through getPort, so no fixed port
			// has to be free.
			sServer = BackendServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
		}
		// Waits out the previous test's requests before the manager holding them is dropped, and
		// shuts its thread pool down so no worker keeps running into a later test.
		ThreadPoolExecutor workers = drain();
		if (workers != null)
			workers.shutdown();
		setStatic(TGRequestManager.class, "sInstance", null);
		// A phone used by touch: lists keep no selected row that scrolls them to the end.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// Static fields live as long as the JVM, so each one the tests touch is put back to the
		// value it starts with.
		setStatic(TGRequestActivity.class, "mAlertType", -1);
		setStatic(MainActivity.class, "mErrorConnectCount", 0);
		// The database helper outlives the test's application: open a fresh database.
		setStatic(DBHelper.class, "mInstance", null);
		// Must come after mInstance is cleared, so the database opens for this test's application.
		DataSource.open(RuntimeEnvironment.getApplication());
		return sServer;
	}

	/** Lets this test's requests finish while its database is open; each test class calls it @After. */
	public static ThreadPoolExecutor drain() throws Exception {
		// Null on the first test of a run, when no manager has been made yet; the caller then has
		// nothing to shut down.
		Object manager = field(null, TGRequestManager.class, "sInstance");
		if (manager == null)
			return null;
		// The executor is reached by reflection through two private fields; getDeclaredField only
		// sees fields of the named class, so RequestManager and RequestService are given as the
		// declaring classes rather than the runtime classes.
		ThreadPoolExecutor workers = (ThreadPoolExecutor) field(field(manager, RequestManager.class, "mService"),
				RequestService.class, "mExecutor");
		// Idle means no thread is running a request and none waits in the queue;
		// ThreadPoolExecutor reports the active count only approximately, which the repeated
		// checks allow for.
		BooleanSupplier idle = () -> workers.getActiveCount() == 0 && workers.getQueue().isEmpty();
		// A reply posted after the last check may start another request.
		while (workers != null && !idle.getAsBoolean()) {
			waitFor(idle);
			// Delivers replies the workers posted; a listener may start a new request, which the
			// next loop check then sees.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return workers;
	}

	/** Idles the main looper until the condition holds, or fails after 20 s. */
	public static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
		// Wall-clock deadline; a condition still false after 20000 ms fails the test with an
		// AssertionError.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Idling before each check lets callbacks posted by worker threads run, so a flag set
			// in a callback can turn the condition true; an already true condition returns after
			// one idle.
			shadowOf(Looper.getMainLooper()).idle();
			if (pCondition.getAsBoolean())
				return;
			// Gives the worker threads time to progress between checks.
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/** Idles the main looper for a while, letting requests in flight finish. */
	public static void settle(long pMillis) throws InterruptedException {
		// Unlike waitFor there is no condition, so the full time always passes; zero or a negative
		// value skips the loop.
		long end = System.currentTimeMillis() + pMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle runs anything posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Puts a user-installed app with a bitmap icon on the simulated phone. */
	public static void installGame(String pCode) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pCode;
		// The ApplicationInfo gets no flags, so the package is not marked as a system app.
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pCode;
		pm.installPackage(info);
		// ApplicationInfo.loadIcon, which the sync calls, reads the unbadged icon.
		pm.setUnbadgedApplicationIcon(pCode, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
				Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
	}

	/** Starts the home screen and waits until a user is registered and its status shown. */
	public static ActivityController<MainActivity> startMain() throws Exception {
		// setup() drives the activity through create, start and resume and makes it visible before
		// the wait begins.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The status reply stores a rating class of 1 or more.
		waitFor(() -> DataSource.isLogin() != null && DataSource.getDRating() > 0);
		return main;
	}

	/** Registers another user through the app's own request. */
	public static UserDescr newUser() throws Exception {
		// run returns null after a connection error, so this line then throws NullPointerException
		// instead of returning a user.
		return run(TGRequestFactory.register(1)).getParcelable("com.register.user");
	}

	/** Switches the phone to the seed admin through the login screens; returns the confirm screen. */
	public static ConfirmLoginActivity loginAdmin() throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.text_1)).setText("admin");
		login.findViewById(R.id.btn_yes).performClick();
		// Waits until admin is stored as the pending new login; the mailed code is read only after
		// that, since the login request comes first.
		waitFor(() -> "admin".equals(DataSource.isLogin().mLoginNew));
		ConfirmLoginActivity confirm = Robolectric.buildActivity(ConfirmLoginActivity.class).setup().get();
		((EditText) confirm.findViewById(R.id.text_2)).setText(sServer.getMailedCode("admin@example.com"));
		confirm.findViewById(R.id.btn_yes).performClick();
		// Done once DataSource reports the phone's user as admin.
		waitFor(DataSource::isAdmin);
		return confirm;
	}

	/** Runs one of the app's requests through its request manager and returns the reply (null after a connection error). */
	public static Bundle run(Request pRequest) throws Exception {
		// A new listener per call, so replies to other requests never mark this one done.
		Reply reply = new Reply();
		TGRequestManager.from(RuntimeEnvironment.getApplication()).execute(pRequest, reply);
		// Returns once onRequestFinished or onRequestConnectionError has run; a data or custom
		// error fails inside the callback instead.
		waitFor(() -> reply.mDone);
		return reply.mData;
	}

	/**
	 * Listener that records the reply for run; only success and connection errors end the wait,
	 * the other two callbacks throw AssertionError.
	 */
	private static final class Reply implements RequestManager.RequestListener {
		Bundle mData;
		boolean mDone;

		public void onRequestFinished(Request pRequest, Bundle pData) { mData = pData; mDone = true; }
		public void onRequestConnectionError(Request pRequest, int pStatus) { mDone = true; }
		public void onRequestDataError(Request pRequest) { fail("data error"); }
		public void onRequestCustomError(Request pRequest, Bundle pData) { fail("custom error"); }
	}

	/**
	 * pObject is null for a static field; pClass must be the class that declares the field, since
	 * getDeclaredField does not search superclasses, and an unknown name throws
	 * NoSuchFieldException.
	 */
	private static Object field(Object pObject, Class<?> pClass, String pName) throws Exception {
		Field field = pClass.getDeclaredField(pName);
		field.setAccessible(true);
		return field.get(pObject);
	}

	/**
	 * Writes a static field, private or not, declared by the given class.
	 */
	private static void setStatic(Class<?> pClass, String pName, Object pValue) throws Exception {
		Field field = pClass.getDeclaredField(pName);
		field.setAccessible(true);
		field.set(null, pValue);
	}
}
