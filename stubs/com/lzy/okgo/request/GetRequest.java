// Stand-in for OkGo's com.lzy.okgo.request.GetRequest (OkGo is not served by any registry):
// a GET whose parameters are appended to the URL's query.
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("unexpected url: " + url);
        }
        HttpUrl.Builder ub = parsed.newBuilder();
        for (Map.Entry<String, String> p : params) {
            ub.addQueryParameter(p.getKey(), p.getValue());
        }
        return builder.url(ub.build()).get().build();
    }
}
