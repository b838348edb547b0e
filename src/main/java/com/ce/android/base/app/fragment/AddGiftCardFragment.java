/*
 * A bottom sheet dialog where the user types a gift card number and can optionally mark it as the
 * default card. The caller calls setData before the sheet is shown to supply the listener and to
 * decide whether the default checkbox appears, because onCreateView reads both. When the sheet is
 * shown it is forced fully expanded. Done removes spaces, rejects numbers shorter than five
 * characters, and passes the number and checkbox state to the listener before dismissing.
 * Dismissal also hides the soft keyboard.
 */
package com.ce.android.base.app.fragment;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CreditCardEditText;
import com.ce.android.base.app.util.TextViewUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * <p>
 * AddGiftCardFragment is a bottom sheet dialog for entering a gift card number.
 */

public class AddGiftCardFragment extends BottomSheetDialogFragment {
    public static final String TAG = AddGiftCardFragment.class.getCanonicalName();

    /**
     * Set only through setData; when it is null, pressing Done does nothing, not even validation.
     */
    private AddGiftCardFragment.GiftCardListener listener;
    /**
     * Cached across onCreateView calls, so the inflated layout is reused when the view is
     * requested again rather than inflated anew.
     */
    private View rootView;
    /**
     * Controls whether the default checkbox and its label are visible; read once in onCreateView,
     * so it must be set before the view is built.
     */
    private boolean isDefaultGiftCard;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();

        if (window != null) {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.windowAnimations = R.style.bottomDialogAnimation;
        }

        // The sheet is expanded from the show listener because the bottom sheet container only
        // exists once the dialog is on screen.
        getDialog().setOnShowListener(dialog -> {
            final BottomSheetDialog modalBottomSheet = (BottomSheetDialog) dialog;
            // A zero delay still runs the expansion on a later pass of the current thread's
            // looper, after the show callback has returned.
            new Handler().postDelayed(() -> {
                FrameLayout bottomSheet = modalBottomSheet.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }, 0);
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            // Inflated with attachToRoot false because the dialog, not this call, attaches the
            // view to its window.
            rootView = inflater.inflate(R.layout.add_gift_card_dialog_layout, container, false);
        }
        CheckBox cbIsDefault = rootView.findViewById(R.id.ch_is_default);
        TextView tvIsDefault = rootView.findViewById(R.id.ch_is_default_text);

        // Needs an attached activity; getActivity() would be null before attachment.
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                tvIsDefault,
                TextViewUtils.TextViewTypes.LABELS);

        tvIsDefault.setTypeface(null, Typeface.BOLD);

        if (isDefaultGiftCard) {
            cbIsDefault.setVisibility(View.VISIBLE);
            tvIsDefault.setVisibility(View.VISIBLE);
        } else {
            cbIsDefault.setVisibility(View.GONE);
            tvIsDefault.setVisibility(View.GONE);
        }

        TextView alertText = rootView.findViewById(R.id.accessibility_text);
        // The accessibility text is the alert prefix string followed by the dialog heading.
        alertText.setText(getString(R.string.accessibility_show_alert) + getString(R.string.alert_dialog_add_gift_card_heading));
        TextView tvTitle = rootView.findViewById(R.id.tv_dialog_message);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                tvTitle,
                TextViewUtils.TextViewTypes.LABELS);

        final CreditCardEditText cardNoEditText = rootView.findViewById(R.id.et_card_no);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                cardNoEditText,
                TextViewUtils.TextViewTypes.EDIT_TEXT);

        Button doneButton = rootView.findViewById(R.id.done_button);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
                doneButton,
                TextViewUtils.TextViewTypes.BUTTON);


        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {

                    // Only plain spaces are removed; for example "1234 5678" becomes "12345678".
                    String cardNo = cardNoEditText.getText().toString().replaceAll(" ", "");

                    // A number such as "12 34" shrinks to "1234", which has four characters, so an
                    // error is shown and the sheet stays open; "12345" passes.
                    if (CommonUtils.isStringEmpty(cardNo) || cardNo.length() < 5) {
                        cardNoEditText.setError(getString(R.string.card_no_invalid));
                        return;
                    }

                    // The listener is called before dismiss, so it receives the data while the
                    // fragment is still attached.
                    listener.onDoneCardNumber(cardNo, cbIsDefault.isChecked());

                    dismiss();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        CommonUtils.hideSoftKeyboard(getActivity());
    }

    /**
     * Stores both values on the instance only; call before showing the sheet.
     */
    public void setData(boolean isDefaultGiftCard, AddGiftCardFragment.GiftCardListener listener) {
        this.listener = listener;
        this.isDefaultGiftCard = isDefaultGiftCard;
    }

    public interface GiftCardListener {
        void onDoneCardNumber(String cardNumber, boolean isDefaultSelected);
    }

}
