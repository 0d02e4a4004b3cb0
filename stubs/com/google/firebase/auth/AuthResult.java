/*
 * Stand-in for Firebase Authentication's AuthResult (the app reads none of its members).
 */
package com.google.firebase.auth;

public interface AuthResult {
}
