/*
 * Shows a bottom sheet explaining that an offer cannot be used on the current order, with the
 * offer title filled into the message. setData must run before the view is created, because the
 * title is read only in onCreateView. The done button closes the sheet and then calls the optional
 * listener.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Tells the user that the offer does not apply to the current order. Its button hands control
 * back through onPromoCodeNavigationDone.
 */
public class PromoCodeErrorFragment extends BottomSheetDialogFragment {

    public interface onPromoCodeNavigationListener {
        void onPromoCodeNavigationDone();
    }

    private String offerTitle;
    private onPromoCodeNavigationListener listener;

    /**
     * Stores the title and listener in fields, so they must be set before the sheet is shown.
     */
    public void setData(String offerTitle, onPromoCodeNavigationListener listener) {
        this.offerTitle = offerTitle;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo_code_error, container, false);
        ((TextView) view.findViewById(R.id.promo_error_message))
                .setText(getString(R.string.promo_code_error_message, offerTitle));
        // The sheet is dismissed before the listener runs; a null listener just closes it.
        view.findViewById(R.id.promo_error_done).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onPromoCodeNavigationDone();
            }
        });
        return view;
    }
}
