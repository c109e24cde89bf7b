// Stand-in for OkGo's com.lzy.okgo.request.PostRequest (OkGo is not served by any registry):
// a POST whose parameters go form-urlencoded, or multipart/form-data after isMultipart(true).
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {
    private boolean multipart;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest isMultipart(boolean isMultipart) {
        this.multipart = isMultipart;
        return this;
    }

    @Override
    protected Request buildRequest(Request.Builder builder) {
        RequestBody body;
        if (multipart && !params.isEmpty()) {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params) {
                mb.addFormDataPart(p.getKey(), p.getValue());
            }
            body = mb.build();
        } else {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> p : params) {
                fb.add(p.getKey(), p.getValue());
            }
            body = fb.build();
        }
        return builder.url(url).post(body).build();
    }
}
