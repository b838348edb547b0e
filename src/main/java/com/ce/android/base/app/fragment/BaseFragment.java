/*
 * Base fragment that tints the framework action bar and resets the image refresh timer each time a
 * view is created. It also offers helpers for location and camera runtime permissions. On API 23
 * and later the helpers either act at once when access is held or request it. The system reply
 * returns to onRequestPermissionsResult, which tells the two prompts apart by request code. Below
 * API 23 the helpers act at once. It also declares the status listener and enums that hosts use
 * for sign-in and sign-up flows, plus a mode flag that subclasses can read.
 */
package com.ce.android.base.app.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.cache.ImageRefreshTimeManager;

/**
 * <p>
 * Base class for fragments, handling the action bar, location and camera permissions.
 */

public class BaseFragment extends RootFragment {

    /**
     * The two request codes must differ, since they are the only way onRequestPermissionsResult
     * tells a location reply from a camera reply.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSIONS = 886;
    private static final int REQUEST_CODE_CAMERA_PERMISSIONS = 996;

    // Status listener for notifying the status of this fragment.
    protected BaseFragmentStatusListener baseFragmentStatusListener = null;
    /**
     * Starts as DEFAULT and changes only through setFragmentMode.
     */
    protected FragmentMode fragmentMode = FragmentMode.DEFAULT;


    /**
     * Implemented by the host so that sign-in and sign-up fragments can report results and ask for
     * navigation.
     */
    public interface BaseFragmentStatusListener {
        // notifies whether the signIn/signUp process is successfully done or not.
        void isProcessSuccessful(ProcessType processType, boolean isSuccessful, boolean isFromSplash);
        /**
         * Asks the host to show the screen named by the given link type.
         */
        void requestLoadFragment(BaseFragment.LinkType linkType);
    }

    public enum ProcessType {
        SIGN_IN,
        SIGN_UP
    }

    public enum LinkType {
        SIGN_IN,
        SIGN_IN_FROM_GUEST_OR_SIGN_UP_PAGE,
        SIGN_UP,
        SIGN_UP_SCR_LINK_FORGOT_PWD,
        SIGN_IN_SCR_LINK_FORGOT_PWD,
        LOAD_HOME,
        LOAD_LOCATION,
        GUEST
    }

    public enum FragmentMode{
        ORDER_AUTHENTICATION,
        DEFAULT
    }

    public void setBaseFragmentStatusListener(BaseFragmentStatusListener baseFragmentStatusListener) {
        this.baseFragmentStatusListener = baseFragmentStatusListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only the framework action bar is tinted; when getActionBar returns null the step is
        // skipped.
        if (getActivity() != null && getActivity().getActionBar() != null) {
            // The getDrawable overload that takes a theme exists from API 21, so older devices go
            // through ContextCompat instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getActionBar().setBackgroundDrawable(getResources()
                        .getDrawable(R.color.action_bar_background_color, null));
            } else {
                getActivity().getActionBar().setBackgroundDrawable(ContextCompat
                        .getDrawable(getActivity(), R.color.action_bar_background_color));
            }

        }

        // Reset the timer to do a reload of all the images.
        ImageRefreshTimeManager.getInstance().reset();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected void checkForLocationPermissions(boolean isToShowPopup) {
        // Check if the app has the suitable permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both fine and coarse access must be held; if only one is granted, both are requested
            // again.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The popup flag is passed through unchanged, and the third argument is always
                // false from this class.
                LocationUtil.getInstance().initializeLocationServices(getActivity(), isToShowPopup, false);
            } else {
                // Requested through the fragment, not the activity, so the reply arrives in this
                // fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_LOCATION_PERMISSIONS);
            }
        } else {
            // No need to request runtime permissions before Android M
            LocationUtil.getInstance().initializeLocationServices(getActivity(), isToShowPopup, false);
        }

    }

    protected void checkForCameraPermissions() {
        // Check if the app has the camera permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // True tells the hook that access was already held and no prompt was shown.
                cameraPermissionGranted(true);
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_CAMERA_PERMISSIONS);
            }
        } else {
            // No need to request runtime permissions before Android M
            cameraPermissionGranted(true);
        }
    }

    /**
     * Empty hook for subclasses: true when access was already held, false when it was just
     * granted.
     */
    protected void cameraPermissionGranted(boolean isFromInitialPermissionChecking) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // After a granted location prompt, services start with the popup flag forced to true, even
        // if checkForLocationPermissions was called with false.
        if(requestCode == REQUEST_CODE_LOCATION_PERMISSIONS) {
            // Accepted the permission.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                LocationUtil.getInstance().initializeLocationServices(getActivity(), true, false);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_location_permissions_not_granted_text), Toast.LENGTH_LONG).show();
            }
        } else if(requestCode == REQUEST_CODE_CAMERA_PERMISSIONS) {
            // Accepted the permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // False marks a grant that came from the prompt just answered.
                cameraPermissionGranted(false);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.custom_dialog_alert_camera_permissions_not_granted_text), Toast.LENGTH_LONG).show();
            }
        }

        // The superclass still receives every result, including the codes handled above and any
        // others.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setFragmentMode(FragmentMode fragmentMode){
        this.fragmentMode = fragmentMode;
    }
}
