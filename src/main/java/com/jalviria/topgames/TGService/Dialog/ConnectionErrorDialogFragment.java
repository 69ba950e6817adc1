/*
 * Shows a connection error dialog for one datadroid Request and reports the user's choice, with
 * that same request, to a listener. show() keeps the request in the fragment arguments, so it
 * outlives recreation. The listener is a plain field set by show(); when it is lost, onAttach
 * takes the host activity in its place. Retry reports connectionErrorDialogRetry, and the Back
 * button and Back key report the cancel.
 */
package com.jalviria.topgames.TGService.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.foxykeep.datadroid.requestmanager.Request;
import com.jalviria.topgames.R;

/**
 * Tells the user a request could not reach the server and offers Retry or Cancel. Cancel and Back
 * both report connectionErrorDialogCancel.
 */
public class ConnectionErrorDialogFragment extends DialogFragment {

    /**
     * Implemented by the caller of show() or by the host activity. Both methods receive the
     * request the dialog was shown for, so the listener can send it again or drop it.
     */
    public interface ConnectionErrorDialogListener {
        void connectionErrorDialogRetry(Request request);

        void connectionErrorDialogCancel(Request request);
    }

    private static final String ARG_REQUEST = "request";

    /**
     * Not saved with the fragment, so it is null after recreation until onAttach finds a listening
     * activity. Every callback checks it for null.
     */
    private ConnectionErrorDialogListener mListener;

    /**
     * Called from request callbacks, which may come after onSaveInstanceState, so the commit
     * allows state loss.
     */
    public static void show(FragmentActivity pActivity, Request pRequest, ConnectionErrorDialogListener pListener) {
        ConnectionErrorDialogFragment dialog = new ConnectionErrorDialogFragment();

        Bundle args = new Bundle();
        // Stored so that getRequest can hand the same request to either callback, even after
        // recreation.
        args.putParcelable(ARG_REQUEST, pRequest);
        dialog.setArguments(args);
        // Set straight on the new instance before the commit, so it is already there when onAttach
        // runs and the activity is not used instead.
        dialog.mListener = pListener;

        // Added without a container, so only the dialog window shows. Each call adds a new
        // instance under the same tag.
        pActivity.getSupportFragmentManager().beginTransaction()
            .add(dialog, "connection_error")
            .commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity pActivity) {
        super.onAttach(pActivity);
        // After recreation the listener is lost; the host activity takes its place if it listens.
        if (mListener == null && pActivity instanceof ConnectionErrorDialogListener) {
            mListener = (ConnectionErrorDialogListener) pActivity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built from getActivity, so it must be called while the fragment is attached.
        Dialog result = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.dialog_connect)
            .setMessage(R.string.msg_error_inet)
            .setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // When neither show() nor the host activity supplied a listener, the tap only
                    // closes the dialog.
                    if (mListener != null) mListener.connectionErrorDialogRetry(getRequest());
                }
            })
            .setNegativeButton(R.string.btn_back, new DialogInterface.OnClickListener() {
                // A button dismisses without cancelling, so onCancel does not run for it.
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Pressing this button and pressing Back give the same report, so the listener
                    // cannot tell them apart.
                    if (mListener != null) mListener.connectionErrorDialogCancel(getRequest());
                }
            })
            .create();
        // Only Back and the buttons close it, so a stray tap does not count as Cancel.
        result.setCanceledOnTouchOutside(false);
        return result;
    }

    /** Back. */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached by the Back key only, since touches outside are switched off and the buttons do
        // not cancel.
        if (mListener != null) mListener.connectionErrorDialogCancel(getRequest());
    }

    private Request getRequest() {
        // A null pRequest given to show() comes back here as null.
        return getArguments().getParcelable(ARG_REQUEST);
    }
}
