// Stand-in for the okhttputils library (com.zhy.http.okhttp), which no package registry here serves.
// Written from the app's calls only: OkHttpUtils.postString() opens a "post a string" request.
package com.zhy.http.okhttp;

import com.squareup.okhttp.OkHttpClient;
import com.zhy.http.okhttp.builder.PostStringBuilder;

public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** A builder for a POST whose body is a plain string. */
    public static PostStringBuilder postString() {
        return new PostStringBuilder(CLIENT);
    }
}
