/*
 * Base activity for the small request dialogs. onCreate locks the orientation from a resource
 * flag, sets the shared two-field dialog layout, and looks up the loading region that showLoading
 * and hideLoading toggle. Subclasses call super.onCreate first and then find their views in that
 * layout. onResume hides the bar, so the screen always comes back without it showing.
 */
package com.jalviria.topgames.Dialog;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalviria.topgames.Descr.UserDescr;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.TGRequestActivity;

public class MyDialogActivity extends TGRequestActivity {
	/**
	 * Loading region. It is null until onCreate runs, so showLoading and hideLoading need onCreate
	 * to have finished first.
	 */
	protected FrameLayout mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag comes from resources, so resource qualifiers decide whether the screen is
        // locked to portrait or to landscape.
        if (getResources().getBoolean(R.bool.orientation_portrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.dialog);

        mProgressBar = (FrameLayout) findViewById(R.id.region_bar);
    }

    /**
     * Empty hooks; each subclass overrides the form it needs.
     */
    public void refresh(int pCode) {}
    public void refresh(UserDescr pUser) {}

	public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
	}

    /**
     * The message is a string resource id, shown for the long duration and centred on screen.
     */
    public void showToast(Activity pActivity, int pResError) {
        Toast toast = Toast.makeText(pActivity, pResError, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
	    hideLoading();
    }
}
