/*
 * Stands in for com.zhy okhttputils 2.x (not served): a built request, run through OkHttp 2.7.5.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RequestCall {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;
    private long connTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** Connect timeout of this call in milliseconds (OkHttp's default when not set). */
    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    /**
     * Sends the request on OkHttp's threads. The body is turned into the callback's type there
     * (parseNetworkResponse); onResponse, or onError for a failure, an HTTP status other than 2xx
     * or a parse error, then runs on the main thread.
     */
    public void execute(final Callback<?> callback) {
        OkHttpClient client = CLIENT;
        if (connTimeOut > 0) {
            client = CLIENT.clone();
            client.setConnectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        }
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                sendError(callback, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    sendResponse(callback, response);
                } catch (Exception e) {
                    sendError(callback, e);
                }
            }
        });
    }

    private <T> void sendResponse(final Callback<T> callback, Response response) throws Exception {
        final T result = callback.parseNetworkResponse(response);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result);
            }
        });
    }

    private void sendError(final Callback<?> callback, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
