/*
 * Lets a logged-in user replace the account email. onCreate fills a two-field dialog with the
 * current email locked and the new one focused. The save button sends the typed address through
 * the request manager, and onRequestFinished reacts to the numeric code in the result bundle.
 * mEmailStr carries the typed address from the click to the result callback, where it is written
 * to DataSource only on success. Every result and error path hides the loading indicator that the
 * click showed.
 */
package com.jalviria.topgames.Dialog;

import static com.jalviria.topgames.TGService.TGConstant.ERROR_EMAIL_USE;
import static com.jalviria.topgames.TGService.TGConstant.ERROR_EMAIL_WRONG;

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
import com.jalviria.topgames.Descr.UserDescr;
import com.jalviria.topgames.R;
import com.jalviria.topgames.TGService.Dialog.ConnectionErrorDialogFragment;
import com.jalviria.topgames.TGService.TGRequestFactory;

public class SetEmailActivity extends MyDialogActivity implements RequestManager.RequestListener, View.OnClickListener,
		ConnectionErrorDialogFragment.ConnectionErrorDialogListener {

	/**
	 * Read once in onCreate and used there only to show the current email.
	 */
	private UserDescr mUser;
	/**
	 * Set on each save click and read when the matching result arrives, so the email stored
	 * locally is the one that was sent.
	 */
	private String mEmailStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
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
		label_descr.setText(R.string.hint_dialog_email);

		mBtnYes.setText(R.string.btn_save);
		mBtnNo.setText(R.string.btn_back);
		// An empty stored email shows a fixed placeholder text instead of a blank field.
		if (mUser.mEmail.equals("")) {
			text_current.setText("Email не задан");
		} else {
			text_current.setText(mUser.mEmail);
		}
		// The current email is display-only; only the second field's text is sent.
		text_current.setEnabled(false);
		text_new.requestFocus();

		mBtnYes.setOnClickListener(btn_yes_click);
		mBtnNo.setOnClickListener(btn_no_click);

	}

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, SetEmailActivity.class);
		// With CLEAR_TOP, an existing instance in the task is brought forward and the activities
		// above it are closed, rather than a second copy being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public void refresh(int pCode) {

	}

	@Override
	public void connectionErrorDialogCancel(Request pRequest) {
		hideLoading();
	}

	@Override
	public void connectionErrorDialogRetry(Request pRequest) {
		hideLoading();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// getInt yields 0 when the key is absent, and 0 matches no branch below, so such a result
		// only hides the loading indicator.
		int pCode = resultData.getInt("com.setemail.code");
		hideLoading();
		if (pCode == 1) {
			// The new email is saved locally before the dialog appears, and the activity closes
			// only when the user presses OK.
			DataSource.setEmail(mEmailStr);
			new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_info))
					.setMessage(getString(R.string.msg_email_send))
					.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		} else if (pCode == -1) {
			showToast(this, R.string.msg_inet);
		} else if (pCode == ERROR_EMAIL_USE) {
			showToast(this, R.string.msg_email_use);
		}

		else if (pCode == ERROR_EMAIL_WRONG) {
			showToast(this, R.string.msg_email_wrong);
		}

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

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		hideLoading();
		showToast(this, R.string.msg_error_inet);
	}

	public View.OnClickListener btn_yes_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showLoading();
			EditText text_new = (EditText) findViewById(R.id.text_2);
			// The text is sent exactly as typed, with no local check for empty or malformed input;
			// the server's result code decides the outcome.
			mEmailStr = text_new.getText().toString();
			Request request = TGRequestFactory.setEmail(mToken, mEmailStr);
			mRequestManager.execute(request, SetEmailActivity.this);
			mRequestList.add(request);
		}
	};

	public View.OnClickListener btn_no_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
