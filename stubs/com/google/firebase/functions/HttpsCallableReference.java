/*
 * Stand-in for Firebase Cloud Functions' HttpsCallableReference.
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public Task<HttpsCallableResult> call(Object data) {
        // The data is cast to a Map, so a String, List or number passed as data throws
        // ClassCastException in this stub, while Firebase sends any JSON-encodable value.
        return ServerFunctions.call(name, (Map<String, Object>) data);
    }
}
