// Stand-in for the backend SDK's sign-in: signs in a user of the document by email and password.
package com.ce.sdk.services.user;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.Backend;
import com.ce.sdk.util.LocalBinder;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

public class SignInService extends Service {

    private final IBinder binder = new LocalBinder<>(this);
    private SignInListener signInListener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setSignInListener(SignInListener listener) {
        signInListener = listener;
    }

    /**
     * Answers a new session token and the user's details; the document remembers who is signed in.
     */
    public void signIn(final String email, final String password) throws IncentivioException {
        final SignInListener listener = signInListener;
        Backend.post(() -> {
            ObjectNode doc = Backend.document(this);
            ObjectNode user = Backend.find(doc, "users", "email", email == null ? "" : email.trim());
            if (user == null || !user.path("password").asText().equals(password)) {
                listener.onSignInError(new IncentivioException("INVALID_CREDENTIALS", "The email or password is incorrect."));
                return;
            }
            doc.put("signedInEmail", user.path("email").asText());
            Backend.save(this, doc);
            listener.onSignInSuccess(UUID.randomUUID().toString(), Backend.convert(user, UserDetailsResponse.class));
        });
    }
}
