/*
 * Event that carries one MessageGroup in a public field, which the getter and setter also expose.
 */
package com.privetor.yourcar.data.msg;

public class IMMessageGroupEvent {
    public MessageGroup messageGroup;

    public IMMessageGroupEvent(MessageGroup messageGroup) {
        this.messageGroup = messageGroup;
    }

    public MessageGroup getMessageGroup() {
        return messageGroup;
    }

    public void setMessageGroup(MessageGroup messageGroup) {
        this.messageGroup = messageGroup;
    }
}
