/*
 * Stand-in for Firebase Realtime Database's DatabaseException: a value that cannot be stored or
 * read as the asked type.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
