package com.cmstopcloud.librarys.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wondertek.cj_yun.R;

/**
 * The app's dialogs: confirmations with two buttons, option sheets, a waiting dialog and the
 * Wi-Fi warning.
 */
public class DialogUtils {

    /**
     * Button clicks of an alert dialog. The listener decides whether the dialog closes.
     */
    public interface OnAlertDialogListener {
        void onPositiveClick(Dialog dialog, View v);

        void onNegativeClick(Dialog dialog, View v);
    }

    /**
     * The option picked in an option sheet, by its position.
     */
    public interface OnAlertDialogOptionListener {
        void onClickOption(int position);
    }

    private final Context context;

    private DialogUtils(Context context) {
        this.context = context;
    }

    /** Dialogs shown over context, which must be an Activity. */
    public static DialogUtils getInstance(Context context) {
        return new DialogUtils(context);
    }

    /**
     * Builds, but does not show, a confirmation from view_alertdialog. A blank title or message
     * is hidden; blank button texts keep "OK" and "Cancel". With a listener each button hands its
     * click to it, without one a button just closes the dialog.
     */
    public Dialog createAlertDialog(String title, String message, String positiveText, String negativeText,
                                    final OnAlertDialogListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        TextView titleView = (TextView) view.findViewById(R.id.alertdialog_title);
        TextView messageView = (TextView) view.findViewById(R.id.alertdialog_message);
        TextView negative = (TextView) view.findViewById(R.id.alertdialog_cancel);
        TextView positive = (TextView) view.findViewById(R.id.alertdialog_certain);
        showOrHide(titleView, title);
        showOrHide(messageView, message);
        if (!isBlank(positiveText)) {
            positive.setText(positiveText);
        }
        if (!isBlank(negativeText)) {
            negative.setText(negativeText);
        }
        final Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick(dialog, v);
                } else {
                    dialog.dismiss();
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick(dialog, v);
                } else {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Builds, but does not show, a waiting dialog with a spinner and message ("Loading…" when
     * message is blank). It cannot be cancelled unless the caller allows it.
     */
    public Dialog createProgressDialog(String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        if (!isBlank(message)) {
            ((TextView) view.findViewById(R.id.dialog_progress_message)).setText(message);
        }
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows a sheet at the bottom with two options, position 0 and 1, and with showCancel a
     * Cancel row that only closes it. Picking an option closes the sheet and reports its position.
     */
    public void showAlertDialogOption(String first, String second, boolean showCancel,
                                      OnAlertDialogOptionListener listener) {
        showOptions(new String[]{first, second}, showCancel, listener);
    }

    /**
     * Shows the options of a comment: position 0 delete (only for the user's own comment),
     * 1 report and 2 reply, with a Cancel row.
     */
    public Dialog createReportOrCommentDialog(boolean isOwnComment, OnAlertDialogOptionListener listener) {
        return showOptions(new String[]{
                isOwnComment ? context.getString(R.string.dialog_delete) : null,
                context.getString(R.string.dialog_report),
                context.getString(R.string.dialog_reply)}, true, listener);
    }

    /**
     * Shows the warning that playing goes over the mobile network: positive plays on, negative
     * stops; each listener closes the dialog itself.
     */
    public static void showIsWifi(Context context, String title, String message,
                                  DialogInterface.OnClickListener positive,
                                  DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.lib_sureTitle, positive)
                .setNegativeButton(R.string.dialog_cancel, negative)
                .show();
    }

    /**
     * One row per non-null option, reporting the option's index in options.
     */
    private Dialog showOptions(String[] options, boolean showCancel, final OnAlertDialogOptionListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_option, null);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.dialog_option_list);
        final Dialog dialog = new Dialog(context, R.style.custom_dialog);
        for (int i = 0; i < options.length; i++) {
            if (options[i] == null) {
                continue;
            }
            final int position = i;
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_option_item, list, false);
            row.setText(options[i]);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClickOption(position);
                    }
                }
            });
            list.addView(row);
        }
        View cancel = view.findViewById(R.id.dialog_option_cancel);
        cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return dialog;
    }

    private static void showOrHide(TextView view, String text) {
        if (isBlank(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
