/*
 * Dialog screen that completes a login with a code. It shows the pending new login read-only,
 * sends it together with the typed code, and on success stores the returned user locally and opens
 * MainActivity. Unlike the sibling dialogs, the reply is a UserDescr parcel rather than an int,
 * and its mId holds either an error constant or the real user id. The ok listener reads
 * mUser.mLoginNew, so onCreate must have loaded mUser first; every request callback hides the
 * loading bar.
 */
package com.jalviria.topgames.Dialog;

import static com.jalviria.topgames.TGService.TGConstant.ERROR_LOGIN_CODE_TIMEOUT;
import static com.jalviria.topgames.TGService.TGConstant.ERROR_LOGIN_CODE_WRONG;
import static com.jalviria.topgames.TGService.TGConstant.ERROR_LOGIN_NO;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.jalviria.topgames.Activity.MainActivity;
import com.jalviria.topgames.DB.DataSource;
import com.jalviria.topgames.Descr.UserDescr;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;

public class ConfirmLoginActivity extends MyDialogActivity implements
		RequestManager.RequestListener, View.OnClickListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener {
    private UserDescr mUser;

    @Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// A null parcel, from a missing key or an empty reply, is treated as a network problem.
		UserDescr pUser = (UserDescr) resultData.getParcelable("com.confirmlogin.code");

		hideLoading();
		if(pUser == null) {
			showToast(this, R.string.msg_inet);
		} else if (pUser.mId == ERROR_LOGIN_NO) {
			showToast(this, R.string.msg_login_no);
		} else if(pUser.mId == ERROR_LOGIN_CODE_TIMEOUT){
			showToast(this, R.string.msg_profile_code_timeout);
		} else if(pUser.mId == ERROR_LOGIN_CODE_WRONG){
			showToast(this, R.string.msg_profile_code_wrong);
		} else if(pUser.mId != -1){
			DataSource.registerUser(pUser);
			showToast(this, R.string.msg_login_confirmed);
			// finish only marks this activity to close; the lines after it still run and start
			// MainActivity with user_login set to 1.
			finish();
			
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.putExtra("user_login", 1);
			startActivity(intent); 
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
	public void connectionErrorDialogCancel(Request request) {
		hideLoading();
	}

    /**
     * Overrides the UserDescr form of refresh from MyDialogActivity and does nothing.
     */
    @Override
    public void refresh(UserDescr pUser) {}

	@Override
	public void onClick(View arg0) {
	}

	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The signed-in record holds the pending login in mLoginNew, which is both displayed here
        // and sent with the code.
        mUser = DataSource.isLogin();
        EditText text_login = (EditText) findViewById(R.id.text_1);
        EditText text_code = (EditText) findViewById(R.id.text_2);
        TextView label_login = (TextView) findViewById(R.id.label_1);
        TextView label_code = (TextView) findViewById(R.id.label_2);
        TextView label_descr = (TextView) findViewById(R.id.label_descr);
        Button mBtnYes = (Button) findViewById(R.id.btn_yes);
        Button mBtnNo = (Button) findViewById(R.id.btn_no);
        label_login.setText(R.string.label_login2);
        label_code.setText(R.string.label_code);
        label_descr.setText(R.string.hint_dialog_code);
        mBtnYes.setText(R.string.btn_ok);
        mBtnNo.setText(R.string.btn_back);
        text_login.setText(mUser.mLoginNew);
        // The field is disabled because the login sent comes from mUser, not from this text.
        text_login.setEnabled(false);
        text_code.requestFocus();
        mBtnYes.setOnClickListener(btn_yes_click);
        mBtnNo.setOnClickListener(btn_no_click);
    }

	public static Intent createIntent(Context context)
    {
        Intent intent = new Intent(context, ConfirmLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
	
	public View.OnClickListener btn_yes_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) 
        {
			showLoading(); 
			EditText text_code = (EditText) findViewById(R.id.text_2);
			String str_code = text_code.getText().toString();
			// The pending login from the local record is sent along with the code, so both values
			// have to match on the server side.
			Request request = TGRequestFactory.confirmLogin(mToken, mUser.mLoginNew, str_code);
			mRequestManager.execute(request, ConfirmLoginActivity.this);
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
