// Stand-in for OkGo's request base (OkGo is not served by any registry): collects the
// parameters of one call, sends it through OkGo's OkHttpClient and hands the answer to the callback
// on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {
    private static final String TAG = "OkGo";

    protected final String url;
    protected Object tag;
    /** Parameters in the order given; a key given twice is sent twice. */
    protected final List<Map.Entry<String, String>> params = new ArrayList<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    /** A parameter whose value is null is not sent. */
    public R params(String key, String value) {
        if (key != null && value != null) {
            params.add(new java.util.AbstractMap.SimpleImmutableEntry<>(key, value));
        }
        return (R) this;
    }

    /** Every entry of the map is sent (values as text); entries with a null value are dropped. */
    public R params(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<?, ?> e : new LinkedHashMap<Object, Object>(map).entrySet()) {
                Object value = e.getValue();
                params(String.valueOf(e.getKey()), value == null ? null : String.valueOf(value));
            }
        }
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Builds the OkHttp request (method, url and body) from the collected parameters. */
    protected abstract Request buildRequest(Request.Builder builder);

    /**
     * Sends the request. The callback gets onSuccess with the converted body, or onError with the
     * response (null when no answer came) for a network failure, an HTTP code of 400 or more, or a
     * body the callback cannot convert. Cancelled calls get no callback.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final Call call;
        try {
            Request.Builder builder = new Request.Builder();
            for (Map.Entry<String, String> h : OkGo.getInstance().getCommonHeaders().getHeadersMap().entrySet()) {
                builder.header(h.getKey(), h.getValue());
            }
            if (tag != null) {
                builder.tag(tag);
            }
            call = OkGo.getInstance().getOkHttpClient().newCall(buildRequest(builder));
        } catch (final RuntimeException e) {
            Log.w(TAG, "cannot build request for " + url, e);
            deliverError(callback, null, null, e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (c.isCanceled()) {
                    return;
                }
                Log.w(TAG, "request failed: " + url, e);
                deliverError(callback, c, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (response.code() >= 400) {
                        deliverError(callback, c, response,
                                new IllegalStateException("HTTP " + response.code() + " " + response.message()));
                        return;
                    }
                    final T data;
                    try {
                        data = callback.convertResponse(response);
                    } catch (Exception e) {
                        if (c.isCanceled()) {
                            return;
                        }
                        deliverError(callback, c, response, e);
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!c.isCanceled()) {
                                callback.onSuccess(data, c, response);
                            }
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliverError(final AbsCallback<T> callback, final Call call, final Response response,
                                         final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (call == null || !call.isCanceled()) {
                    callback.onError(call, response, e);
                }
            }
        });
    }
}
