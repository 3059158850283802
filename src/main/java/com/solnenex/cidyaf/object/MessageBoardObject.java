/*
 * Holds four string fields for one message board entry, each read and replaced through a matching
 * getter and setter with no checks.
 */
package com.solnenex.cidyaf.object;

public class MessageBoardObject {

    /**
     * Kept as a String, so any value, null included, is stored unchanged.
     */
    private  String messageBoardId;
    private String messageTitle;
    /**
     * Stored as text, with no date parsing or format check.
     */
    private String messageCreated;
    private String messageMessage;

    public String getMessageBoardId() {
        return messageBoardId;
    }

    public void setMessageBoardId(String messageBoardId) {
        this.messageBoardId = messageBoardId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageCreated() {
        return messageCreated;
    }

    public void setMessageCreated(String messageCreated) {
        this.messageCreated = messageCreated;
    }

    public String getMessageMessage() {
        return messageMessage;
    }

    public void setMessageMessage(String messageMessage) {
        this.messageMessage = messageMessage;
    }
}
