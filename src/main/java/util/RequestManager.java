/*
 * One shared OkHttpClient runs every request asynchronously and hands the outcome back through the
 * main-looper handler. requestAsyn turns the URL and params into a request and enqueues it. An
 * unparsable URL, a network failure, a non-2xx status and an error reading the body each go to
 * failed, and a 2xx body goes to success; both post to the handler rather than calling back
 * directly.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

// HTTP client of the app. Every caller sends type 0 (GET): its parameters go into the URL's query,
// except the password (pwd), which goes in a POST form body so that it never stands in the request address.
public class RequestManager {
    private static RequestManager instance;
    private final OkHttpClient client;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever OkHttp thread
     * delivered the reply.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private RequestManager() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    /**
     * synchronized so that threads racing the first call still share one client.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    // The callback always arrives later on the main looper, with the body text.
    public <T> void requestAsyn(String url, int type, Map<String, String> params, final ReqCallBack<T> callBack) {
        Request request;
        try {
            // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse; that becomes
            // a failure callback below.
            HttpUrl.Builder withParams = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                // Values are percent-encoded; a key already present in the URL is added again, not
                // replaced.
                withParams.addQueryParameter(p.getKey(), p.getValue());
            }
            // Read after merging, so a pwd already in the URL counts too; only its first value is
            // sent in the body, and every pwd entry is removed from the query.
            String pwd = withParams.build().queryParameter("pwd");
            if (pwd == null) {
                request = new Request.Builder().url(withParams.build()).get().build();
            } else {
                withParams.removeAllQueryParameters("pwd");
                request = new Request.Builder().url(withParams.build()).post(new FormBody.Builder().add("pwd", pwd).build()).build();
            }
        } catch (IllegalArgumentException e) {
            failed(e.toString(), callBack);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(e.toString(), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read before the status check, so a failure message carries the
                    // server's text, e.g. "HTTP 500 " followed by the body.
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        success(body, callBack);
                    } else {
                        failed("HTTP " + response.code() + " " + body, callBack);
                    }
                } catch (IOException e) {
                    failed(e.toString(), callBack);
                } finally {
                    response.close();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> void success(final String result, final ReqCallBack<T> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    // result is always a String, so callers must use T = String or a supertype;
                    // any other T fails with ClassCastException where the value is used.
                    callBack.onReqSuccess((T) result);
                }
            }
        });
    }

    private <T> void failed(final String errorMsg, final ReqCallBack<T> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onReqFailed(errorMsg);
                }
            }
        });
    }

    public interface ReqCallBack<T> {
        void onReqSuccess(T result);

        void onReqFailed(String errorMsg);
    }
}
