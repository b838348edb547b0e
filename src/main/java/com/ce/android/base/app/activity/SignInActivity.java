/*
 * Binds SignInService when created, and until the connection arrives the sign-in button does
 * nothing. Once connected, this activity is set as the service's SignInListener. signIn shows a
 * progress dialog and passes the typed email and password to the service. Either callback closes
 * the dialog. On success, the session is stored in the application and the user's details in its
 * cache under USER_DETAILS_CACHE_KEY, and the screen finishes; on error, the exception's
 * description is shown.
 */
package com.ce.android.base.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CustomProgressDialog;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.SignInListener;
import com.ce.sdk.services.user.SignInService;
import com.ce.sdk.util.LocalBinder;

/**
 * Signs the user in with email and password, keeps the session and the user's details in the
 * app, then closes.
 */
public class SignInActivity extends AppCompatActivity implements SignInListener {

    private EditText emailEditText, passwordEditText;
    private TextView errorTextView;
    /**
     * Null until the connection arrives, and null again after a disconnect; signIn checks for
     * this.
     */
    private SignInService signInService;

    private final ServiceConnection signInServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            signInService = (SignInService) ((LocalBinder<?>) service).getService();
            // Set as soon as the service connects, so results of any later sign-in reach this
            // activity.
            signInService.setSignInListener(SignInActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            signInService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setTitle(R.string.sign_in_title);
        emailEditText = findViewById(R.id.sign_in_email);
        passwordEditText = findViewById(R.id.sign_in_password);
        errorTextView = findViewById(R.id.sign_in_error);
        findViewById(R.id.sign_in_button).setOnClickListener(v -> signIn());
        // The result is not kept; onDestroy unbinds in every case.
        bindService(new Intent(this, SignInService.class), signInServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void signIn() {
        if (signInService == null) {
            // A tap before the service connects is ignored and shows no message.
            return;
        }
        // Hides the previous error before a new attempt.
        errorTextView.setVisibility(View.GONE);
        try {
            // The dialog is shown before the call, so both the listener error path and the thrown
            // exception path have a dialog to hide.
            CustomProgressDialog.getInstance().showProgress(this, getString(R.string.prog_title_sign_in));
            signInService.signIn(emailEditText.getText().toString(), passwordEditText.getText().toString());
        } catch (IncentivioException e) {
            // An exception thrown at once is handled the same way as an error reported through the
            // listener.
            onSignInError(e);
        }
    }

    @Override
    public void onSignInSuccess(String authenticationSession, UserDetailsResponse userDetails) {
        CustomProgressDialog.getInstance().hideProgress();
        IncentivioAplication app = IncentivioAplication.getIncentivioAplicationInstance();
        // Once this is set, isServerAuthSessionCleared returns false.
        app.setAuthenticationSession(authenticationSession);
        // Uses the key that IncentivioAplication defines, so other screens can read the details
        // under the same key.
        app.getSimpleCacheManager().put(IncentivioAplication.USER_DETAILS_CACHE_KEY, userDetails);
        // Closing returns to the screen that opened sign-in.
        finish();
    }

    @Override
    public void onSignInError(IncentivioException incentivioException) {
        CustomProgressDialog.getInstance().hideProgress();
        // The text comes from the exception, which is given this activity as a context.
        errorTextView.setText(incentivioException.getErrorDescription(this));
        errorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unbound before super.onDestroy.
        unbindService(signInServiceConnection);
        super.onDestroy();
    }
}
