/*
 * Stands in for com.zhy okhttputils 2.x (not served): the request builders.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Unlike okhttputils, this has no headers, tag or params(Map).
 */
public abstract class OkHttpRequestBuilder {
    protected String url;
    protected Map<String, String> params = new LinkedHashMap<String, String>();

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public OkHttpRequestBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    public abstract RequestCall build();
}
