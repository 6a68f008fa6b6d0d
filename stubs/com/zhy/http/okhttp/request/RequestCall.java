// Stand-in for okhttputils' RequestCall (library not served by a registry here).
// execute(callback) sends the request through OkHttp 2 on its worker threads and hands
// every callback to the Android main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

public class RequestCall {

    private static Handler mainHandler;

    private final OkHttpClient client;
    private final Request request;

    public RequestCall(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    private static synchronized Handler main() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public void execute(final StringCallback callback) {
        // Unlike okhttputils, which calls onBefore directly on the thread that calls execute, this
        // stub posts it to the main thread, so a caller on a worker thread gets onBefore later and
        // on a different thread than it would with the library.
        final Handler handler = main();
        // onBefore is posted first, so it always comes before the result on the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBefore(request);
                }
            }
        });
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                deliverError(handler, callback, req, e);
            }

            @Override
            public void onResponse(Response response) {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(handler, callback, response.request(), e);
                    return;
                }
                if (response.code() >= 400) {
                    deliverError(handler, callback, response.request(),
                            new IOException("request failed, response's code is : " + response.code()));
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResponse(body);
                            callback.onAfter();
                        }
                    }
                });
            }
        });
    }

    private static void deliverError(Handler handler, final StringCallback callback, final Request req, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(req, e);
                    callback.onAfter();
                }
            }
        });
    }
}
