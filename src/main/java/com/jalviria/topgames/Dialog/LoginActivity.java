/*
 * Dialog screen that starts a login by name. It hides the second field, sends the typed login with
 * the inherited token, and on reply code 1 records it locally and shows an alert whose ok button
 * closes the screen. The typed login is kept in mLoginNew between the button press and the reply,
 * so DataSource.login stores the same value that was sent. Failure codes show toasts and leave the
 * dialog open, and every request callback hides the loading bar.
 */
package com.jalviria.topgames.Dialog;

import static com.jalviria.topgames.TGService.TGConstant.ERROR_LOGIN_NO;
import static com.jalviria.topgames.TGService.TGConstant.ERROR_LOGIN_NO_EMAIL;
import static com.jalviria.topgames.TGService.TGConstant.ERROR_LOGIN_USE_I;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;

public class LoginActivity extends MyDialogActivity implements
		RequestManager.RequestListener, View.OnClickListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener {
    /**
     * Login typed when ok was pressed, read again when the reply arrives.
     */
    private String mLoginNew;

    @Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// This screen reads its reply under its own key. A missing key gives 0, which matches no
		// branch.
		int pCode = resultData.getInt("com.login.user");

        hideLoading();
		if (pCode == 1) {
			// Stored before the alert appears, so the local record is already updated while the
			// message is being read.
			DataSource.login(mLoginNew);
			
			// finish runs only from the alert's ok button, so the screen stays behind the alert
			// until the user acknowledges it.
			new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_info))
                .setMessage(getString(R.string.msg_login_send))
				.setPositiveButton(getString(R.string.btn_ok), 
        			new DialogInterface.OnClickListener() {
            			@Override
            			public void onClick(DialogInterface dialog, int which) {
							finish();
            			}
        			}
    			)
                .show();
		} else
		if (pCode == -1) {
			showToast(this, R.string.msg_inet);
		} else
		if (pCode == ERROR_LOGIN_NO) {
			showToast(this, R.string.msg_login_no);
		} else
		if (pCode == ERROR_LOGIN_NO_EMAIL) {
			showToast(this, R.string.msg_login_no_email);
		} else
		if (pCode == ERROR_LOGIN_USE_I) {
			showToast(this, R.string.msg_login_use_i);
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
		hideLoading();
	}

	/* (non-Javadoc)
	 * @see com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment.ConnectionErrorDialogListener#connectionErrorDialogCancel(com.foxykeep.datadroid.requestmanager.Request)
	 */
	@Override
	public void connectionErrorDialogCancel(Request request) {hideLoading();
	}

    @Override
    public void refresh(int pCode) {}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * The shared layout has two fields, but this screen needs only one, so the second field and
	 * its label are set to GONE and take no space.
	 */
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EditText text_login = (EditText) findViewById(R.id.text_1);
        EditText text_new = (EditText) findViewById(R.id.text_2);
        TextView label_login = (TextView) findViewById(R.id.label_1);
        TextView label_new = (TextView) findViewById(R.id.label_2);
        TextView label_descr = (TextView) findViewById(R.id.label_descr);
        Button mBtnYes = (Button) findViewById(R.id.btn_yes);
        Button mBtnNo = (Button) findViewById(R.id.btn_no);
        label_login.setText(R.string.label_login);
        label_new.setVisibility(View.GONE);
        label_descr.setText(R.string.hint_dialog_login);
        mBtnYes.setText(R.string.btn_ok);
        mBtnNo.setText(R.string.btn_back);
        // Unlike the other dialogs, the first field stays editable and takes focus, because here
        // it is the input.
        text_login.requestFocus();
        text_new.setVisibility(View.GONE);
        mBtnYes.setOnClickListener(btn_yes_click);
        mBtnNo.setOnClickListener(btn_no_click);
    }

	public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
	
	public View.OnClickListener btn_yes_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) 
        {
			showLoading();
			EditText text_login = (EditText) findViewById(R.id.text_1);
			// Kept in the field for onRequestFinished; a second press before the reply replaces
			// it.
			mLoginNew = text_login.getText().toString();
			Request request = TGRequestFactory.login(mToken, mLoginNew);
			mRequestManager.execute(request, LoginActivity.this);
			mRequestList.add(request);
        }
    };
    
    /**
     * Back only closes the dialog.
     */
    public View.OnClickListener btn_no_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) 
        {
        	finish();
        }
    };
}
