package com.dallavan.kayou;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

//自定义拦截器
public class MyGlobalInterceptor implements Interceptor {

    private Context context;
    private static final String TAG = "MyGlobalInterceptor";

    public MyGlobalInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Runs for every call through the client. It logs the URL, reads the whole body once, posts
     * LoginRequiredEvent when code is A0798, and returns a response carrying a fresh copy of the
     * body's bytes. A failure while reading the body is thrown to the caller.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

        // 1. 记录请求信息
        Log.d(TAG, "Sending request: " + request.url());
        // 2. 执行请求获取响应
        Response response = chain.proceed(request);
        String responseData = null;
        byte[] responseBytes = null;

        try {
            // 3. 读取响应体（注意：这会消耗响应流）
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // 获取MIME类型和字符集
                MediaType contentType = responseBody.contentType();
                Charset charset = contentType != null ? contentType.charset(Charset.forName("UTF-8"))
                        : Charset.forName("UTF-8");

                // 读取完整响应数据
                responseBytes = responseBody.bytes();
                responseData = new String(responseBytes, charset);

                // 4. 尝试解析JSON数据
                JSONObject respBean = JSON.parseObject(responseData);
                if (respBean.containsKey("code")){
                    // Only the exact string A0798 triggers the event. It is posted once per
                    // matching response, so concurrent calls can post it several times.
                    if (respBean.getString("code").equals("A0798")){
                        EventBus.getDefault().post(new LoginRequiredEvent());
                    }
                }

                Log.d(TAG, "Received response data: " + respBean.toJSONString());

                // 5. 重建ResponseBody并设置回响应
                ResponseBody newResponseBody = ResponseBody.create(contentType, responseBytes);
                // bytes() has already drained the original body, so callers must get this copy or
                // their own read would fail.
                return response.newBuilder()
                        .body(newResponseBody)
                        .build();
            } else {
                Log.w(TAG, "Received empty response body");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing response data: " + e.getMessage(), e);
            // 读取响应体时的网络错误交给调用方
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            // 响应体已被读取时，用读取到的数据重建，避免后续读取已关闭的流
            if (responseBytes != null) {
                response = response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(), responseBytes))
                        .build();
            }
        }



        // Reached only when the body is null or parsing threw. The response is then returned
        // unchanged or with the rebuilt body.
        Log.d(TAG, "Received response: " + response.code());
        return response;
    }


}
