/*
 * Stand-in for Firebase Storage's StorageReference: one file of the app's files folder.
 */
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /** Copies the picked file here, telling the progress listeners as the bytes go. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(FirebaseApp.getInstance().getApplicationContext(), uri, file);
    }

    /** A file: Uri that Picasso loads. */
    public Task<Uri> getDownloadUrl() {
        return later(file.exists() ? Uri.fromFile(file) : null, file.exists());
    }

    public Task<Void> delete() {
        return later(null, file.delete());
    }

    /** A task that completes later on the main thread, as the service's answers do. */
    static <T> Task<T> later(final T result, final boolean found) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (found) source.setResult(result);
                else source.setException(new FileNotFoundException("Object does not exist at location."));
            }
        });
        return source.getTask();
    }
}
