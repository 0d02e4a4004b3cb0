/*
 * Chat message holding a sender ID, text and a timestamp kept as a String; all three are set in
 * the constructor and only read afterwards.
 */
package com.application.lpu;

public class Message {
    private String SenderID;
    private String Message;
    private String Timestamp;

    public Message(String senderID, String message, String timestamp) {
        SenderID = senderID;
        Message = message;
        Timestamp = timestamp;
    }

    public String getSenderID() {
        return SenderID;
    }

    public String getMessage() {
        return Message;
    }

    public String getTimestamp() {
        return Timestamp;
    }

}
