// Stand-in for the BJ push SDK (not served here): a delivered push message, its kind and its payload.
package com.bjhl.xg.push.model;

public class BJPushMessage {
    public enum MessageType { PassThroughMessage, NotificationMessage }

    private final MessageType type;
    private final String message;

    public BJPushMessage(MessageType type, String message) {
        this.type = type;
        this.message = message;
    }

    public MessageType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
