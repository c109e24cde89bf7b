package com.dallavan.kayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Call;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class MyGlobalInterceptorTest extends AppTestBase {

    public static class Events {
        int count;

        @Subscribe
        public void on(LoginRequiredEvent e) {
            count++;
        }
    }

    private final Events events = new Events();
    private String body;

    @Before
    public void register() {
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    private void post(String url) throws Exception {
        body = null;
        OkGo.<String>post(url).params("mercNum", "M100000001").execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                body = s;
            }
        });
        idleUntil(() -> body != null);
    }

    @Test
    public void loginRequiredReplyPostsEventAndReachesCallback() throws Exception {
        post("https://merchant.example/merController/findByMercNum.action");
        assertEquals(1, events.count);
        assertTrue(body, body.contains("\"A0798\""));
    }

    @Test
    public void otherCodesPostNothing() throws Exception {
        post("https://app.example/appstore/info.action");
        assertEquals(0, events.count);
        assertTrue(body, body.contains("\"0000\""));
    }
}
