/*
 * Stand-in for Firebase Authentication's FirebaseAuthException: its message is the service's own.
 */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    public FirebaseAuthException(String message) {
        super(message);
    }
}
