// Stand-in for the backend SDK's message list.
package com.ce.sdk.domain.appcontent;

import java.util.List;

public class MessageList {

    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }
}
