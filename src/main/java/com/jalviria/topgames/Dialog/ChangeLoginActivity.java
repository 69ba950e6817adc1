/*
 * Dialog screen for changing the signed-in user's login. It shows the current login read-only,
 * sends the typed new login through the inherited request manager, and on reply code 1 renames the
 * login in local storage and closes. The save listener stores the typed text in mLoginStr, and
 * onRequestFinished later reads that field, so the local rename uses the value that was sent.
 * Every request callback, whether success or error, hides the loading bar; other reply codes only
 * show a toast and leave the dialog open.
 */
package com.jalviria.topgames.Dialog;

import static com.jalviria.topgames.TGService.TGConstant.ERROR_LOGIN_USE;
import static com.jalviria.topgames.TGService.TGConstant.ERROR_LOGIN_WRONG;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.UserDescr;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;

public class ChangeLoginActivity extends MyDialogActivity implements
		RequestManager.RequestListener, View.OnClickListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener {
    /**
     * Signed-in user loaded in onCreate; only its login is read, to fill the read-only field.
     */
    private UserDescr mUser;
	/**
	 * Login typed when save was pressed, kept so the success branch can rename locally to exactly
	 * the value sent.
	 */
	private String mLoginStr;

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// The reply code comes back in the result bundle under this key. If the key is absent,
		// getInt yields 0, which matches no branch below, so the bar is hidden and nothing else
		// happens.
		int pCode = resultData.getInt("com.changelogin.code");

		hideLoading();
		// 1 means success: the local copy is renamed only after the server has accepted the new
		// login, and then the dialog closes.
		if(pCode == 1) {
			DataSource.renameLogin(mLoginStr);

			showToast(this, R.string.msg_login_changed);
			finish();
		} else
		if(pCode == -1) {
			showToast(this, R.string.msg_inet);
		} else
		if(pCode == ERROR_LOGIN_USE) {
			showToast(this, R.string.msg_login_use);
		} else
		if(pCode == ERROR_LOGIN_WRONG) {
			showToast(this, R.string.msg_login_wrong);
		}
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		hideLoading();
		showToast(this, R.string.msg_error_inet);
	}

	@Override
	public void onRequestDataError(Request request) {
		hideLoading();
		showToast(this, R.string.msg_error_db);
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		hideLoading();
		showToast(this, R.string.msg_error_db);
	}

	/* (non-Javadoc)
	 * @see com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment.ConnectionErrorDialogListener#connectionErrorDialogRetry(com.foxykeep.datadroid.requestmanager.Request)
	 */
	@Override
	public void connectionErrorDialogRetry(Request request) {
		// Retry and cancel from the connection-error dialog both only hide the bar, so the user
		// has to press save again.
		hideLoading();
	}

	/* (non-Javadoc)
	 * @see com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment.ConnectionErrorDialogListener#connectionErrorDialogCancel(com.foxykeep.datadroid.requestmanager.Request)
	 */
	@Override
	public void connectionErrorDialogCancel(Request request) {
		hideLoading();
	}

    @Override
    public void refresh(int pCode) {}

	@Override
	public void onClick(View view) {
	}

    /**
     * The base onCreate has already set the shared dialog layout, so the views below exist.
     * Reading mUser.mLogin requires DataSource.isLogin to have returned a user.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mUser = DataSource.isLogin();
        EditText text_current = (EditText) findViewById(R.id.text_1);
        EditText text_new = (EditText) findViewById(R.id.text_2);
        TextView label_current = (TextView) findViewById(R.id.label_1);
        TextView label_new = (TextView) findViewById(R.id.label_2);
        TextView label_descr = (TextView) findViewById(R.id.label_descr);
        Button mBtnYes = (Button) findViewById(R.id.btn_yes);
        Button mBtnNo = (Button) findViewById(R.id.btn_no);
        label_current.setText(R.string.label_current);
        label_new.setText(R.string.label_new);
        label_descr.setText(R.string.hint_dialog_login);
        mBtnYes.setText(R.string.btn_save);
        mBtnNo.setText(R.string.btn_back);
        text_current.setText(mUser.mLogin);
        // The current login is shown but disabled, so only the new-login field can be edited.
        text_current.setEnabled(false);
        text_new.requestFocus();
        mBtnYes.setOnClickListener(btn_yes_click);
        mBtnNo.setOnClickListener(btn_no_click);
    }

    /**
     * With CLEAR_TOP, if this screen is already in the task, the activities above it are closed
     * instead of a second copy being stacked.
     */
    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, ChangeLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
    
    /**
     * Save handler: it builds a change-login request from the inherited token and the typed login,
     * runs it with this activity as listener, and records it in the inherited request list.
     */
    public View.OnClickListener btn_yes_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) 
        {
			// The loading bar stays visible until onRequestFinished or one of the error callbacks
			// hides it.
			showLoading(); 
			EditText text_new = (EditText) findViewById(R.id.text_2);
			// Stored in a field rather than a local so that onRequestFinished can use it; pressing
			// save again before a reply overwrites it.
			mLoginStr = text_new.getText().toString();
			Request request = TGRequestFactory.changeLogin(mToken, mLoginStr);
			mRequestManager.execute(request, ChangeLoginActivity.this);
			mRequestList.add(request);
        }
    };
    
    /**
     * Back only calls finish; a request already sent is left as it is.
     */
    public View.OnClickListener btn_no_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) 
        {
        	finish();
        }
    };
}
