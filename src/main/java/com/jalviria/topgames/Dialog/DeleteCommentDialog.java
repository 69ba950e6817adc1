/*
 * Confirmation dialog for deleting a comment. newInstance puts the comment id in the arguments
 * bundle, and onCreateDialog reads it back and builds a yes/no alert whose yes button calls
 * actDelComment on the host. The host must be a GameActivity, because it is cast without a check;
 * no only dismisses.
 */
package com.jalviria.topgames.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.jalviria.topgames.Activity.GameActivity;
import com.jalviria.topgames.R;

public class DeleteCommentDialog extends DialogFragment {
    /**
     * Passing the id through setArguments rather than a field lets it survive the fragment being
     * recreated, for example on rotation.
     */
    public static DialogFragment newInstance(int pId) {
        DialogFragment dialog = new DeleteCommentDialog();

        Bundle args = new Bundle();
        args.putInt("id", pId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Declared final so that the anonymous yes listener can capture it.
        final int id = getArguments().getInt("id");

        return new AlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.dialog_comment_del))
            .setMessage(getString(R.string.msg_comment_del) + "?")
            .setPositiveButton(R.string.btn_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
					{
						((GameActivity)(getActivity())).actDelComment(id);
                    }
                }
            )
            .setNegativeButton(R.string.btn_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }
            )
            .create();
    }
}
