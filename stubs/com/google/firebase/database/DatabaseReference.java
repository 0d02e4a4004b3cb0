/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path of the in-memory tree that
 * can be written.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, join(path, pathString));
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        // This task always succeeds, unlike Firebase, whose server may refuse the write and fail
        // it.
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        database.post(new Runnable() {
            @Override
            public void run() {
                done.setResult(null);
            }
        });
        return done.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
