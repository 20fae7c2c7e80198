/*
 * Stands in for com.zhy okhttputils 2.x (not served): the members this app calls, handing the
 * requests on to OkHttp 2.7.5 and calling back on the main thread.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

/**
 * Entry point: OkHttpUtils.post()/get().url(...).addParams(...).build()[.connTimeOut(ms)].execute(callback).
 */
public class OkHttpUtils {

    /** A form-encoded POST. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** A GET; its params go into the query string. */
    public static GetBuilder get() {
        return new GetBuilder();
    }
}
