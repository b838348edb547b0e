// Stand-in for the backend SDK's activity based content answer.
package com.ce.sdk.domain.appcontent;

public class ActivityBasedContentResponse {

    private MessageList messageList;
    private OfferList offerList;

    public MessageList getMessageList() {
        return messageList;
    }

    public OfferList getOfferList() {
        return offerList;
    }
}
