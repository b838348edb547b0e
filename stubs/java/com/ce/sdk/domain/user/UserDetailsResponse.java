// Stand-in for the backend SDK's user details.
package com.ce.sdk.domain.user;

public class UserDetailsResponse {

    private String firstName;

    public String getFirstName() {
        return firstName;
    }
}
