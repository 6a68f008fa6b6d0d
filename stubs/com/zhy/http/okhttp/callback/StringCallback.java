// Stand-in for okhttputils' StringCallback (library not served by a registry here).
// The app overrides these under two spellings: the short names a(...) in some files and the
// real names (onBefore, onAfter, onError, onResponse, inProgress) in others. The dispatcher
// calls the short names; each short name hands on to the real one, so either override works.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class StringCallback {

    /** onBefore, on the main thread before the request goes out */
    public void a(Request request) {
        onBefore(request);
    }

    public void onBefore(Request request) {
    }

    /** onAfter, on the main thread after the response or the error */
    public void a() {
        onAfter();
    }

    public void onAfter() {
    }

    /** inProgress */
    public void a(float progress) {
        inProgress(progress);
    }

    public void inProgress(float progress) {
    }

    /** onError: transport failure or HTTP status >= 400 */
    public void a(Request request, Exception e) {
        onError(request, e);
    }

    public void onError(Request request, Exception e) {
    }

    /** onResponse: the response body as a string */
    public void a(String response) {
        onResponse(response);
    }

    public void onResponse(String response) {
    }
}
