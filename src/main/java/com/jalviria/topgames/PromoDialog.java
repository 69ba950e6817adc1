/*
 * Builds a one-button alert from a title and a text that are passed in through the fragment
 * arguments.
 */
package com.jalviria.topgames;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Shows a title and a text with one OK button, e.g. a promo or a game's promo code.
 */
public class PromoDialog extends DialogFragment {
    /**
     * Use this rather than the bare constructor: onCreateDialog reads both strings from the
     * arguments and fails when none were set.
     */
    public static PromoDialog newInstance(String pHead, String pText) {
        PromoDialog dialog = new PromoDialog();

        Bundle args = new Bundle();
        // Kept in the arguments so they survive when the framework recreates the fragment.
        args.putString("head", pHead);
        args.putString("text", pText);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This runs again after recreation, rebuilding the same dialog from the saved arguments.
        return new AlertDialog.Builder(getActivity())
            .setTitle(getArguments().getString("head"))
            .setMessage(getArguments().getString("text"))
            // A null listener still dismisses the dialog.
            .setPositiveButton(R.string.btn_ok, null)
            .create();
    }
}
