/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served here and its
 * server cannot be had): files are kept in the app's files folder, under "storage/".
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference(String path) {
        File root = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "storage");
        return new StorageReference(new File(root, path));
    }
}
