/*
 * Checks that the first start of the home screen registers a user, stores it locally and shows its
 * login in the profile label.
 */
package com.jalviria.topgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.jalviria.topgames.Activity.MainActivity;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.UserDescr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home screen jobs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.drain();
	}

	/** The first start registers a user, stores it and shows its login. */
	@Test
	public void firstStartRegistersUser() throws Exception {
		MainActivity activity = TestEnv.startMain().get();

		// A null result would mean the first start stored no user.
		UserDescr user = DataSource.isLogin();
		assertNotNull(user);
		assertEquals(user.mLogin, ((TextView) activity.findViewById(R.id.label_profile)).getText().toString());
	}
}
