/*
 * Builds a yes/no AlertDialog from strings kept in the fragment's arguments and reports the answer
 * to the host activity. newInstance packs the title, message, button labels and tag into a Bundle,
 * and onCreateDialog reads them back when the dialog is made, so they outlive the fragment being
 * recreated. Both buttons and onCancel end in sendResult, which passes the answer and the tag to
 * onDialogResult only when the host is a BaseActivity.
 */
package utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import base.BaseActivity;

/**
 * Yes/no question. The answer goes to the host BaseActivity's onDialogResult with the tag given
 * to newInstance. Closed without a button (Back, a touch outside), it answers no.
 */
public class ConfirmDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_YES = "yes";
    private static final String ARG_NO = "no";
    private static final String ARG_TAG = "tag";

    public static ConfirmDialogFragment newInstance(String title, String message, String yes, String no, String tag) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_YES, yes);
        args.putString(ARG_NO, no);
        args.putString(ARG_TAG, tag);

        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final String tag = args.getString(ARG_TAG);

        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_YES), (dialog, which) -> sendResult(true, tag))
                .setNegativeButton(args.getString(ARG_NO), (dialog, which) -> sendResult(false, tag))
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The tag is read from the arguments again here, because the copy captured in
        // onCreateDialog is a local of that method.
        sendResult(false, requireArguments().getString(ARG_TAG));
    }

    private void sendResult(boolean result, String tag) {
        // Any other host gets no answer, and so does a detached fragment, because getActivity() is
        // then null and instanceof is false.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).onDialogResult(result, tag);
        }
    }
}
