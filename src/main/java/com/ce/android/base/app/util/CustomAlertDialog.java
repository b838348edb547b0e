/*
 * Built through newInstance, which puts the type and message into the arguments and the listener
 * into a field, and makes the dialog non-cancelable. onCreateView maps the type to a title, a
 * fallback message, a positive action and whether a Dismiss button shows. Both buttons go through
 * onButtonClicked, which dismisses first and then notifies the listener.
 * CommonUtils.displayAlertDialog adds it under TAG.
 */
package com.ce.android.base.app.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ce.android.base.app.R;

/**
 * The app's alert. Its title, message and buttons follow its type; a tap dismisses it and is
 * reported to the listener with the button and the type.
 */
public class CustomAlertDialog extends DialogFragment {

    /**
     * Tag under which the dialog is added to the fragment manager.
     */
    public static final String TAG = "custom_alert_dialog";
    /**
     * Argument keys; the type is stored as a Serializable and read back by onCreateView.
     */
    private static final String ARG_TYPE = "custom_alert_dialog_type";
    private static final String ARG_MESSAGE = "custom_alert_dialog_message";

    public enum CustomAlertDialogType {
        CUSTOM_ERROR,
        GENERIC_ERROR,
        NO_INTERNET,
        USE_OFFER
    }

    public enum ButtonEvent {
        OK,
        DISMISS,
        RETRY
    }

    public interface CustomAlertDialogListener {
        void onCustomAlertDialogClicked(ButtonEvent buttonEvent, CustomAlertDialogType customAlertDialogType);
    }

    /**
     * Held only in this field and not in the arguments, so a dialog rebuilt from its arguments
     * alone has no listener and its taps only dismiss it.
     */
    private CustomAlertDialogListener listener;

    public static CustomAlertDialog newInstance(CustomAlertDialogType type, String message, CustomAlertDialogListener listener) {
        CustomAlertDialog dialog = new CustomAlertDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        dialog.listener = listener;
        // Back presses and outside taps do not close it; only a button does, which means the
        // listener always hears how it ended.
        dialog.setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_alert_dialog, container, false);
        CustomAlertDialogType type = (CustomAlertDialogType) requireArguments().getSerializable(ARG_TYPE);
        String message = requireArguments().getString(ARG_MESSAGE);
        TextView titleView = view.findViewById(R.id.custom_alert_dialog_title);
        TextView messageView = view.findViewById(R.id.custom_alert_dialog_message);
        Button positiveButton = view.findViewById(R.id.custom_alert_dialog_positive_button);
        Button negativeButton = view.findViewById(R.id.custom_alert_dialog_negative_button);

        int title;
        // 0 means the type has no fallback text, as for USE_OFFER and CUSTOM_ERROR.
        int defaultMessage = 0;
        ButtonEvent positiveEvent = ButtonEvent.OK;
        boolean hasNegative = false;
        // GENERIC_ERROR and NO_INTERNET get Retry plus Dismiss and a default message, USE_OFFER
        // gets OK plus Dismiss, and CUSTOM_ERROR falls to default with OK only.
        switch (type) {
            case GENERIC_ERROR:
                title = R.string.custom_alert_title_generic_error;
                defaultMessage = R.string.custom_alert_message_generic_error;
                positiveEvent = ButtonEvent.RETRY;
                hasNegative = true;
                break;
            case NO_INTERNET:
                title = R.string.custom_alert_title_no_internet;
                defaultMessage = R.string.custom_alert_message_no_internet;
                positiveEvent = ButtonEvent.RETRY;
                hasNegative = true;
                break;
            case USE_OFFER:
                title = R.string.custom_alert_title_use_offer;
                hasNegative = true;
                break;
            default:
                title = R.string.custom_alert_title_custom_error;
                break;
        }
        titleView.setText(title);
        // The caller's message wins; the default string is used only when the message is null and
        // the type has one, e.g. NO_INTERNET with null shows the no-internet text.
        messageView.setText(message != null || defaultMessage == 0 ? message : getString(defaultMessage));
        positiveButton.setText(positiveEvent == ButtonEvent.RETRY ? R.string.custom_alert_button_retry : R.string.custom_alert_button_ok);
        // Copied into an effectively final local so the lambda can capture it.
        final ButtonEvent event = positiveEvent;
        positiveButton.setOnClickListener(v -> onButtonClicked(event, type));
        negativeButton.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
        // Always reports DISMISS; for CUSTOM_ERROR the button is hidden, so this path is not
        // reachable.
        negativeButton.setOnClickListener(v -> onButtonClicked(ButtonEvent.DISMISS, type));
        CommonUtils.setTextViewStyle(getContext(), titleView, TextViewUtils.TextViewTypes.ORDER_SCREEN_DETAIL_TITLE);
        CommonUtils.setTextViewStyle(getContext(), messageView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getContext(), positiveButton, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getContext(), negativeButton, TextViewUtils.TextViewTypes.BUTTON);
        return view;
    }

    private void onButtonClicked(ButtonEvent event, CustomAlertDialogType type) {
        // Dismisses before notifying, so the listener can open another dialog at once. Allowing
        // state loss lets a tap that comes after the host saved its state still close the dialog.
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onCustomAlertDialogClicked(event, type);
        }
    }
}
