package com.application.lpu;

/**
 * Holds one row of the chat list: the partner's id, name, surname and photo path, plus the last
 * message, its timestamp string and this user's unread count. It has no setters, so a change is
 * made by building a new object and replacing it in the list.
 */
public class ChatList {
    private String UserID, Name, Surname, Message, Timestamp;
    private int Unread_counter;
    private String photoPath;

    public ChatList(String UserID, String Name, String Surname, String Message, String Timestamp, int Unread_counter, String photoPath) {
        this.UserID=UserID;
        this.Name = Name;
        this.Surname = Surname;
        this.Message = Message;
        this.Timestamp = Timestamp;
        this.Unread_counter = Unread_counter;
        this.photoPath = photoPath;
    }

    public String getUserID() { return UserID; }

    public String getName() {
        return Name;
    }

    public String getSurname() {
        return Surname;
    }

    public String getMessage() {
        return Message;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public int getUnread_counter() {
        return Unread_counter;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
