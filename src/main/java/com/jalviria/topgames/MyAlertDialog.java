package com.jalviria.topgames;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.foxykeep.datadroid.requestmanager.Request;
import com.jalviria.topgames.Fragments.FriendFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;

/**
 * Confirmation dialog for a user request. On "yes" it sends the request through the owning
 * FriendFragment, which also receives the reply.
 */
public class MyAlertDialog extends DialogFragment {

	private int mRequestType;
	private FriendFragment mFragment;
	private int mUserId;
	private String mLogin;
	private String mToken;
	
    /**
     * Create a new confirmation dialog for adding or removing a user.
     */
    public static MyAlertDialog newInstance(String pToken, int pRequestType, FriendFragment pFragment, int pUserId, String pLogin) {
    	// The fields are set directly rather than through arguments, so they exist only on this
    	// instance.
    	MyAlertDialog f = new MyAlertDialog();

        // Store the request data in the fragment's fields.
        f.mRequestType = pRequestType;
        f.mFragment = pFragment;
        f.setTargetFragment(pFragment, 0);
        f.mUserId = pUserId;
        f.mLogin = pLogin;
        f.mToken = pToken;
        return f;
    }

    
    /**
     * Retaining the instance keeps these plain fields across a configuration change. mFragment is
     * taken from the target, which the manager restores with the recreated screen. A fragment
     * rebuilt by the default constructor would have zero ids.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        setRetainInstance(true);
        mFragment = (FriendFragment) getTargetFragment();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
          		// The fragment must still have its view here, because getView() returns null once
          		// its view is gone.
          		LinearLayout region_layout = (LinearLayout) mFragment.getView().findViewById(R.id.region_bar);
        		region_layout.setVisibility(View.VISIBLE);
            	
        		Request request = TGRequestFactory.controlUser(mToken, mRequestType, mUserId);
        		mFragment.mRequestManager.execute(request, mFragment);
        		// The request goes into the fragment's list, not this dialog's, so the fragment
        		// owns it after the dialog closes.
        		mFragment.mRequestList.add(request);
            }
        });
        builder.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });
        builder.setCancelable(true);

        // Only types 29 and 26 get a title and message. Any other type shows just the two buttons.
        switch (mRequestType) {
        case TGRequestFactory.REQUEST_TYPE_USER_ADD:
            builder.setMessage(getString(R.string.msg_user_add, mLogin));
            builder.setTitle(getString(R.string.dialog_user_add));
            break;
        case TGRequestFactory.REQUEST_TYPE_USER_DEL:
            builder.setMessage(getString(R.string.msg_user_del, mLogin));
            builder.setTitle(getString(R.string.dialog_user_del));
            break;
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onPause() {
        Log.d("test5", "destroy view");
    	super.onPause();
    }
    
}
