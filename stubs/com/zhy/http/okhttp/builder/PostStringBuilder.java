// Stand-in for okhttputils' post-string builder (library not served by a registry here).
package com.zhy.http.okhttp.builder;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.zhy.http.okhttp.request.RequestCall;

public class PostStringBuilder {

    private final OkHttpClient client;
    private MediaType mediaType;
    private String url;
    private String content;
    private Object tag;

    public PostStringBuilder(OkHttpClient client) {
        this.client = client;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostStringBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** sent as the body exactly as given */
    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestCall build() {
        if (content == null) {
            throw new IllegalArgumentException("the content can not be null");
        }
        MediaType type = mediaType != null ? mediaType : MediaType.parse("text/plain;charset=utf-8");
        Request.Builder builder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(type, content));
        if (tag != null) {
            builder.tag(tag);
        }
        return new RequestCall(client, builder.build());
    }
}
