/*
 * Stand-in for Firebase Realtime Database's DatabaseError. The in-memory tree never cancels a
 * listener, so none is ever made; the type exists for the listeners' signatures.
 */
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {}
}
