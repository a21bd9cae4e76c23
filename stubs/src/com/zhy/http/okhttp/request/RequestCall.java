// Stand-in for the okhttputils library's RequestCall: runs the request, answers on the main looper.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    /**
     * Only onError or onResponse is called, each posted to the main looper, whereas okhttputils
     * also calls onBefore and onAfter around them.
     */
    public void execute(final StringCallback callback) {
        OkHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                error(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        error(callback, call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    final String body = response.body().string();
                    OkHttpUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body, id);
                        }
                    });
                } catch (IOException e) {
                    error(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void error(final StringCallback callback, final Call call, final Exception e) {
        OkHttpUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
