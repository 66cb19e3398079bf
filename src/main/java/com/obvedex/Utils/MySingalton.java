/*
 * Keeps one Volley RequestQueue for the whole app, built lazily under a lock on the first
 * getInstance from the application context. addRequestQueue hands a request to that queue, which
 * runs it on Volley's worker threads and delivers responses on the main thread.
 */
package com.obvedex.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The app's one Volley request queue, built on the application context. */
public class MySingalton {

    private static MySingalton mInstance;
    private final RequestQueue requestQueue;

    private MySingalton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MySingalton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingalton(context);
        }
        return mInstance;
    }

    public <T> void addRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
