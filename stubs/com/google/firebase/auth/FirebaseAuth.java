/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here and
 * its server cannot be had): a plain sign-in service with its accounts in memory. Creating an
 * account signs it in, as Firebase does; a verification mail counts as followed at once.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void setLanguageCode(String languageCode) {
        // The stand-in sends no real mail, so there is no text to translate.
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return done(null, "The email address is badly formatted.");
        }
        if (accounts.containsKey(email)) {
            return done(null, "The email address is already in use by another account.");
        }
        if (password.length() < 6) {
            return done(null, "The given password is invalid. [ Password should be at least 6 characters ]");
        }
        FirebaseUser user = new FirebaseUser(email);
        accounts.put(email, user);
        passwords.put(email, password);
        currentUser = user;
        return done(new AuthResult() {}, null);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        if (user == null) {
            return done(null, "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (!passwords.get(email).equals(password)) {
            return done(null, "The password is invalid or the user does not have a password.");
        }
        currentUser = user;
        return done(new AuthResult() {}, null);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email)) {
            return done(null, "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        return done(null, null);
    }

    public void signOut() {
        currentUser = null;
    }

    /** What the server's account deletion does (the Cloud Functions stand-in calls it). */
    public void deleteAccount(String uid) {
        for (FirebaseUser user : accounts.values()) {
            if (user.getUid().equals(uid)) {
                accounts.remove(user.getEmail());
                passwords.remove(user.getEmail());
                if (user == currentUser) currentUser = null;
                return;
            }
        }
    }

    /** A task that completes later on the main thread, as the service's answers do. */
    static <T> Task<T> done(final T result, final String error) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) source.setResult(result);
                else source.setException(new FirebaseAuthException(error));
            }
        });
        return source.getTask();
    }
}
