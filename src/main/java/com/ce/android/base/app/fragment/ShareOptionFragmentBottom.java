/*
 * Bottom sheet with three share choices, each mapped to a SocialShareType. Every choice, Cancel
 * included, closes the sheet and is then passed to the optional listener.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ce.android.base.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet that asks where to share: Facebook, Twitter or Cancel. The choice goes to the
 * listener and the sheet closes.
 */
public class ShareOptionFragmentBottom extends BottomSheetDialogFragment {

    /**
     * CANCEL is reported like the others, so the listener also learns that nothing was chosen.
     */
    public enum SocialShareType {
        FACEBOOK, TWITTER, CANCEL
    }

    public interface ShareOptionActionListener {
        void onShareOptionSelected(SocialShareType socialShareType);
    }

    private ShareOptionActionListener shareOptionActionListener;

    /**
     * Optional; with no listener a tap only closes the sheet.
     */
    public void setShareOptionActionListener(ShareOptionActionListener listener) {
        this.shareOptionActionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share_option_bottom, container, false);
        view.findViewById(R.id.share_option_facebook).setOnClickListener(v -> select(SocialShareType.FACEBOOK));
        view.findViewById(R.id.share_option_twitter).setOnClickListener(v -> select(SocialShareType.TWITTER));
        view.findViewById(R.id.share_option_cancel).setOnClickListener(v -> select(SocialShareType.CANCEL));
        return view;
    }

    /**
     * Dismisses first, then reports, so the listener may open other UI without the sheet still on
     * screen.
     */
    private void select(SocialShareType socialShareType) {
        dismiss();
        if (shareOptionActionListener != null) {
            shareOptionActionListener.onShareOptionSelected(socialShareType);
        }
    }
}
