/*
 * Dialog fragment whose static factory stores the texts, the "who" tag and the outside-tap flag in
 * its arguments. onCreateDialog rebuilds the AlertDialog from them on every creation. The listener
 * is a plain field set after construction, so it is lost on recreation and the owner must set it
 * again, as the login guide does.
 */
package com.bravano.vvportal.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bravano.vvportal.listener.DialogListener;

/**
 * An alert whose texts live in its arguments, so it survives recreation; a button press reaches
 * the listener with the alert's "who" and the button's view.
 */
public class AlertDialogFragment extends DialogFragment {
    /**
     * Not saved with the fragment; while it is null, button presses do nothing.
     */
    private DialogListener listener;

    /**
     * A null positive or negative text leaves that button out; cancelable is set on the fragment,
     * not in the arguments, because DialogFragment keeps that flag in its own saved state.
     */
    public static AlertDialogFragment newInstance(String who, String title, String message, String positiveText,
                                                  String negativeText, boolean cancelable, boolean cancelOnTouchOutside) {
        Bundle args = new Bundle();
        args.putString("who", who);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positiveText);
        args.putString("negative", negativeText);
        args.putBoolean("cancelOnTouchOutside", cancelOnTouchOutside);

        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Both buttons share this handler: getButton turns the button constant into its view,
        // whose id the listener checks.
        DialogInterface.OnClickListener onClick = (dialog, which) -> {
            if (listener != null) {
                listener.onAlertButtonClick(args.getString("who"), ((AlertDialog) dialog).getButton(which));
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"));
        if (args.getString("positive") != null) {
            builder.setPositiveButton(args.getString("positive"), onClick);
        }
        if (args.getString("negative") != null) {
            builder.setNegativeButton(args.getString("negative"), onClick);
        }

        AlertDialog dialog = builder.create();
        // Outside taps are set on the dialog here, while the fragment's cancelable flag is applied
        // to the dialog separately.
        dialog.setCanceledOnTouchOutside(args.getBoolean("cancelOnTouchOutside"));
        return dialog;
    }
}
