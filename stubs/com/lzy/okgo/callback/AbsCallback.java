// Stand-in for OkGo's com.lzy.okgo.callback.AbsCallback (OkGo is not served by any registry):
// the base of the callbacks given to execute(); both methods run on the main thread.
package com.lzy.okgo.callback;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Turns the answer into T; runs on OkHttp's thread. Throwing sends the call to onError. */
    public abstract T convertResponse(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** response is null when no answer came (network failure). */
    public void onError(Call call, Response response, Exception e) {
        Log.w("OkGo", "onError " + (response == null ? "(no response)" : "HTTP " + response.code()), e);
    }
}
