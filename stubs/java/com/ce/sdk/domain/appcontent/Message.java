// Stand-in for the backend SDK's content message.
package com.ce.sdk.domain.appcontent;

public class Message {

    private String title;

    public String getTitle() {
        return title;
    }
}
