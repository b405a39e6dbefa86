/*
 * Keeps at most one progress dialog and one spinner dialog in static fields, so any screen can
 * show or close them without holding a reference, while each alert is built anew and not kept.
 * show reuses a visible progress dialog rather than stacking a second one. dismiss and
 * dismissCustomDialog clear their field even when the dialog is already gone, so the next call
 * builds a fresh one. The spinner alert closes any earlier spinner first, and its cancel button
 * closes through the same dismissCustomDialog path.
 */
package com.app.scc.utility;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The one progress dialog, alerts with a button callback, and a progress alert with a cancel button. */
public class ProgressDialogUtility {
    /**
     * Shared by every caller; null after dismiss, which tells show to build a new dialog.
     */
    private static ProgressDialog progressDialog;
    /**
     * Set only by showAlertWithCancelButtonWithProgress and cleared by dismissCustomDialog.
     */
    private static Dialog customDialog;

    /**
     * Callers branch on this 1 or 2, not on the platform's DialogInterface button constants.
     */
    public interface OnDialogButtonClick {
        /** 1 = first (positive) button, 2 = second (negative) button. */
        void onDialogButtonClick(int which);
    }

    /** Shows the progress dialog, or only updates its text when it is already up. */
    public static void show(Context context, String msg, boolean cancelable) {
        // While one is up, only its text and cancelability change; a null msg keeps the current
        // text.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (msg != null) {
                progressDialog.setMessage(msg);
            }
            progressDialog.setCancelable(cancelable);
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg != null ? msg : "Please wait...");
        progressDialog.setCancelable(cancelable);
        // Outside taps never close it, even when cancelable lets Back do so.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when not showing, e.g. after Back cancelled it, so show never reuses a
        // closed dialog.
        progressDialog = null;
    }

    /** cancelable: Back and outside taps close it; showSecondButton: the second button is offered. */
    public static void showAlertWithClickEvent(Context context, int titleRes, int msgRes, boolean cancelable,
                                               boolean showSecondButton, final OnDialogButtonClick listener,
                                               int firstButtonRes, int secondButtonRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(msgRes)
                .setCancelable(cancelable)
                .setPositiveButton(firstButtonRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener the button only closes the dialog, which
                        // AlertDialog does itself after onClick.
                        if (listener != null) {
                            listener.onDialogButtonClick(1);
                        }
                    }
                });
        if (showSecondButton) {
            builder.setNegativeButton(secondButtonRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onDialogButtonClick(2);
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Follows the same cancelable flag as the builder, so Back and outside taps behave alike.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    /** A spinner with a message and a button that closes it. */
    public static void showAlertWithCancelButtonWithProgress(Context context, int msgRes, boolean cancelable,
                                                             boolean showCancelButton, int cancelRes) {
        // Closes any earlier spinner first, so the field never loses track of a dialog still on
        // screen.
        dismissCustomDialog();
        LinearLayout layout = new LinearLayout(context);
        // Converts 16dp to pixels: on a density 2.0 screen, 16 * 2.0 = 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        // Left padding only, putting space between the spinner and the text.
        text.setPadding(padding, 0, 0, 0);
        text.setText(msgRes);
        layout.addView(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(layout).setCancelable(cancelable);
        if (showCancelButton) {
            builder.setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Goes through dismissCustomDialog so the field is cleared and
                    // isCusomDialogShown answers false afterwards.
                    dismissCustomDialog();
                }
            });
        }
        customDialog = builder.create();
        // A spinner should not close on a stray tap, whatever cancelable says for Back.
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

    public static void dismissCustomDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
        customDialog = null;
    }

    /**
     * True only while the spinner from showAlertWithCancelButtonWithProgress is on screen.
     */
    public static boolean isCusomDialogShown() {
        return customDialog != null && customDialog.isShowing();
    }
}
