/*
 * Keeps a single Dialog inside a process-wide instance that is created on first use. showProgress
 * builds and shows a new non-cancelable dialog only when none is visible; otherwise it reuses the
 * visible one and just updates its title. hideProgress dismisses it and drops the reference, so
 * the next call builds a fresh dialog in whatever context it is given.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ce.android.base.app.R;

/**
 * One progress dialog for the whole app: showing it again only changes its title.
 */
public class CustomProgressDialog {

    private static CustomProgressDialog instance;
    private Dialog dialog;

    public static CustomProgressDialog getInstance() {
        if (instance == null) {
            instance = new CustomProgressDialog();
        }
        return instance;
    }

    public void showProgress(Context context, String title) {
        // A dialog closed some other way counts as not showing and is replaced by a new one in the
        // given context.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            dialog.show();
        }
        TextView titleView = dialog.findViewById(R.id.custom_progress_dialog_title);
        titleView.setText(title);
        // Styled on every call, since the title view may belong to a newly built dialog.
        CommonUtils.setTextViewStyle(context, titleView, TextViewUtils.TextViewTypes.LABELS);
    }

    public void hideProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so no stale dialog is reused.
        dialog = null;
    }
}
