// Stand-in for okhttputils' StringCallback (library not served by a registry here).
// The app overrides the callbacks it needs; RequestCall calls them on the main thread.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

public abstract class StringCallback {

    /** on the main thread before the request goes out */
    public void onBefore(Request request) {
    }

    /** on the main thread after the response or the error */
    public void onAfter() {
    }

    public void inProgress(float progress) {
    }

    /** transport failure or HTTP status >= 400 */
    public void onError(Request request, Exception e) {
    }

    /** the response body as a string */
    public void onResponse(String response) {
    }
}
