/*
 * Stand-in for Firebase Cloud Functions (com.google.firebase:firebase-functions is not served
 * here and its server cannot be had): a callable runs the named server function of
 * ServerFunctions on the Realtime Database stand-in and completes later with its answer.
 */
package com.google.firebase.functions;

public class FirebaseFunctions {

    private static FirebaseFunctions instance;

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) instance = new FirebaseFunctions();
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
