/*
 * Stand-in for Firebase Authentication's FirebaseUser: one account of the in-memory sign-in
 * service.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseUser {

    private final String email;
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    private boolean emailVerified;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getUid() {
        return uid;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** No mail leaves this machine: the link counts as followed at once. */
    public Task<Void> sendEmailVerification() {
        emailVerified = true;
        return FirebaseAuth.done(null, null);
    }
}
