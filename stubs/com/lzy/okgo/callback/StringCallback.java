// Stand-in for OkGo's com.lzy.okgo.callback.StringCallback (OkGo is not served by any registry):
// delivers the response body as text (charset from Content-Type, else UTF-8).
package com.lzy.okgo.callback;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(Response response) throws Exception {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }
}
