/*
 * Stands in for com.zhy okhttputils 2.x (not served): the base of the callbacks.
 */
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public abstract class Callback<T> {

    /** Turns the response into T; runs on OkHttp's thread. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** Download progress from 0 to 1, on the main thread. */
    public void inProgress(float progress) {
    }

    /** On the main thread. */
    public abstract void onError(Request request, Exception e);

    /** On the main thread. */
    public abstract void onResponse(T response);
}
