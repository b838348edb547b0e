// Stand-in for the backend SDK's sign-in listener.
package com.ce.sdk.services.user;

import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;

public interface SignInListener {
    void onSignInSuccess(String authenticationSession, UserDetailsResponse userDetails);

    void onSignInError(IncentivioException incentivioException);
}
