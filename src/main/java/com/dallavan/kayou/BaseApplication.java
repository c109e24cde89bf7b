package com.dallavan.kayou;

import android.app.Application;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application object. It keeps the merchant data of the current session in memory (set at
 * login and after the merchant info is loaded) and sets up the HTTP client and logging once.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /** Session values; lost when the process ends. */
    private final Map<String, String> store = new HashMap<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
        OkGo.init(this);
        // With -Dkayou.server=http://host:port every request goes to that server, keeping its
        // path and query; without it requests go to the hosts written in the code.
        final String server = System.getProperty("kayou.server");
        if (!TextUtils.isEmpty(server)) {
            final HttpUrl target = HttpUrl.parse(server);
            if (target != null) {
                OkGo.getInstance().addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        HttpUrl url = request.url().newBuilder()
                                .scheme(target.scheme())
                                .host(target.host())
                                .port(target.port())
                                .build();
                        return chain.proceed(request.newBuilder().url(url).build());
                    }
                });
            }
        }
        // A reply with code "A0798" makes the started screen open the login page again.
        OkGo.getInstance().addInterceptor(new MyGlobalInterceptor(this));
    }

    /** The stored value, or def when the key was never set or was set to null. */
    public String get(String key, String def) {
        synchronized (store) {
            String value = store.get(key);
            return value == null ? def : value;
        }
    }

    public void set(String key, String value) {
        synchronized (store) {
            store.put(key, value);
        }
    }
}
