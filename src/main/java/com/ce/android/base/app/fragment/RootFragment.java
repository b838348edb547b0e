package com.ce.android.base.app.fragment;

import androidx.fragment.app.Fragment;

import com.ce.android.base.app.util.CustomProgressDialog;

/**
 * Root of the app's fragments: shows and hides the app's progress dialog.
 */
public class RootFragment extends Fragment {

    public void showCustomProgressDialog(String message) {
        if (getActivity() != null) {
            CustomProgressDialog.getInstance().showProgress(getActivity(), message);
        }
    }

    public void closeCustomProgressDialog() {
        CustomProgressDialog.getInstance().hideProgress();
    }
}
