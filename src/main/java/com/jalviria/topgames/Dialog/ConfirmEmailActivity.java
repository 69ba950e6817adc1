/*
 * Dialog screen for confirming the signed-in user's email with a code. It shows the stored email
 * read-only, sends the typed code with the inherited token, and on reply code 1 marks the email
 * confirmed in local storage and closes. The ok listener shows the loading bar and starts the
 * request, and every callback hides the bar again. The failure codes (network, email in use, code
 * expired, wrong code) each map to a toast and keep the dialog open, so the code can be typed
 * again.
 */
package com.jalviria.topgames.Dialog;

import static com.jalviria.topgames.TGService.TGConstant.ERROR_EMAIL_CODE_TIMEOUT;
import static com.jalviria.topgames.TGService.TGConstant.ERROR_EMAIL_CODE_WRONG;
import static com.jalviria.topgames.TGService.TGConstant.ERROR_EMAIL_USE;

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

public class ConfirmEmailActivity extends MyDialogActivity implements
		RequestManager.RequestListener, View.OnClickListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener {
    /**
     * Signed-in user read in onCreate; only its email is displayed.
     */
    private UserDescr mUser;

    @Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// A missing key gives 0, which matches no branch, so the dialog just stays open with the
		// bar hidden.
		int pCode = resultData.getInt("com.confirmemail.code");

		hideLoading();
		// The email is marked confirmed locally only after the server answers 1.
		if(pCode == 1){
			DataSource.confirmEmail();
			showToast(this, R.string.msg_email_confirmed);
			finish();
		} else 
		if(pCode == -1){
			showToast(this, R.string.msg_inet);
		} else 
		if(pCode == ERROR_EMAIL_USE){
			showToast(this, R.string.msg_email_use);
		} else 
		if(pCode == ERROR_EMAIL_CODE_TIMEOUT){
			showToast(this, R.string.msg_profile_code_timeout);
		} else 
		if(pCode == ERROR_EMAIL_CODE_WRONG){
			showToast(this, R.string.msg_profile_code_wrong);
		}
	}

	/**
	 * A transport failure and a data or custom error get different messages, but each one only
	 * hides the bar and leaves the dialog open.
	 */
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
	public void connectionErrorDialogCancel(Request request) {
		hideLoading();
	}

    @Override
    public void refresh(int pCode) {}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * The base onCreate sets the shared layout. Here the two generic fields become the email,
	 * which is disabled, and the code, which gets focus. Reading mUser.mEmail requires a signed-in
	 * user.
	 */
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mUser = DataSource.isLogin();
        EditText text_email = (EditText) findViewById(R.id.text_1);
        EditText text_code = (EditText) findViewById(R.id.text_2);
        TextView label_email = (TextView) findViewById(R.id.label_1);
        TextView label_code = (TextView) findViewById(R.id.label_2);
        TextView label_descr = (TextView) findViewById(R.id.label_descr);
        Button mBtnYes = (Button) findViewById(R.id.btn_yes);
        Button mBtnNo = (Button) findViewById(R.id.btn_no);
        label_email.setText(R.string.label_email);
        label_code.setText(R.string.label_code);
        label_descr.setText(R.string.hint_dialog_code);
        mBtnYes.setText(R.string.btn_ok);
        mBtnNo.setText(R.string.btn_back);
        text_email.setText(mUser.mEmail);
        text_email.setEnabled(false);
        text_code.requestFocus();
        mBtnYes.setOnClickListener(btn_yes_click);
        mBtnNo.setOnClickListener(btn_no_click);
    }

    /**
     * With CLEAR_TOP, an existing instance in the task is brought back by closing the activities
     * above it.
     */
    public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, ConfirmEmailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
    
    public View.OnClickListener btn_yes_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) 
        {
			// The loading bar stays visible until a reply or an error hides it.
			showLoading(); 
			EditText text_code = (EditText) findViewById(R.id.text_2);
			// The code is sent exactly as typed, even when empty; nothing is checked before the
			// request.
			String str_code = text_code.getText().toString();
			Request request = TGRequestFactory.confirmEmail(mToken, str_code);
			mRequestManager.execute(request, ConfirmEmailActivity.this);
			mRequestList.add(request);
        }
    };
    
    /**
     * Back closes the dialog without touching a request that is already running.
     */
    public View.OnClickListener btn_no_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) 
        {
        	finish();
        }
    };
}
