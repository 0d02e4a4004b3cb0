/*
 * Stand-in for Firebase Storage's UploadTask: copies a picked file into the stand-in's folder on
 * the main thread, a chunk at a time, telling the progress listeners after each chunk.
 */
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<TaskSnapshot>> progressListeners = new ArrayList<>();

    UploadTask(final Context context, final Uri from, final File to) {
        // The whole read and copy runs inside one main-thread message, so that thread is blocked
        // until the copy ends; Firebase uploads in the background and only calls the listeners on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = read(context, from);
                    to.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(to)) {
                        int chunk = Math.max(1, data.length / 4);
                        for (int sent = 0; sent < data.length; ) {
                            int size = Math.min(chunk, data.length - sent);
                            out.write(data, sent, size);
                            sent += size;
                            TaskSnapshot snapshot = new TaskSnapshot(sent, data.length);
                            for (OnProgressListener<TaskSnapshot> listener : progressListeners) {
                                listener.onProgress(snapshot);
                            }
                        }
                    }
                    source.setResult(new TaskSnapshot(data.length, data.length));
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        });
    }

    private static byte[] read(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot read " + uri);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return bytes.toByteArray();
        }
    }

    /**
     * This returns the completion Task rather than the upload itself, unlike Firebase, whose
     * addOnProgressListener returns the UploadTask so that it can be chained, paused or cancelled.
     */
    public Task<TaskSnapshot> addOnProgressListener(OnProgressListener<TaskSnapshot> listener) {
        progressListeners.add(listener);
        return source.getTask();
    }

    public class TaskSnapshot {
        private final long transferred, total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }
}
