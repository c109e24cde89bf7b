/*
 * Exercises the app's global OkGo response handling against the backend and hand-built replies. A
 * reply carrying A0798 must post a LoginRequiredEvent and still reach the callback, while a reply
 * with 0000 posts nothing. Image bytes must pass through unchanged, and a read error in mid-body
 * must reach onError as that exception.
 */
package com.dallavan.kayou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.SocketException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;

@RunWith(RobolectricTestRunner.class)
public class MyGlobalInterceptorTest extends AppTestBase {

    /**
     * An EventBus subscriber that only counts the LoginRequiredEvents it receives.
     */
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
        // Registered per case and unregistered afterwards, so a count never carries over between
        // cases.
        EventBus.getDefault().register(events);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(events);
    }

    private void post(String url) throws Exception {
        // Cleared first so the wait below cannot pass on the previous call's body.
        body = null;
        OkGo.<String>post(url).params("mercNum", MERC_NUM).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                body = s;
            }
        });
        // onSuccess runs on the main looper, which idleUntil keeps running until the body arrives.
        idleUntil(() -> body != null);
    }

    @Test
    public void loginRequiredReplyPostsEventAndReachesCallback() throws Exception {
        post("https://merchant.example/merController/findByMercNum.action");
        // Exactly one event for one reply: a duplicate post would fail this.
        assertEquals(1, events.count);
        assertTrue(body, body.contains("\"A0798\""));
    }

    @Test
    public void otherCodesPostNothing() throws Exception {
        post("https://app.example/appstore/info.action");
        assertEquals(0, events.count);
        assertTrue(body, body.contains("\"0000\""));
    }

    /** An image passes through byte for byte, not decoded as text. */
    @Test
    public void imageBytesReachCallbackUnchanged() throws Exception {
        // The PNG signature plus 0xff and 0; a text decode and re-encode would not give these
        // bytes back unchanged.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, (byte) 0xff, 0};
        byte[][] got = new byte[1][];
        // keepImage stores the bytes on the backend and returns the URL that serves them.
        OkGo.get(server.keepImage(png)).execute(new AbsCallback<byte[]>() {
            @Override
            public byte[] convertResponse(Response response) throws Exception {
                return response.body().bytes();
            }

            @Override
            public void onSuccess(byte[] b, Call call, Response response) {
                got[0] = b;
            }
        });
        idleUntil(() -> got[0] != null);
        assertArrayEquals(png, got[0]);
    }

    /** The network drops while the body is read: the caller gets that error, not a closed stream. */
    @Test
    public void bodyDroppedMidwayReachesCallbackAsThatError() throws Exception {
        Source dropped = new Source() {
            @Override
            public long read(Buffer sink, long byteCount) throws java.io.IOException {
                // Every read fails, as when the connection is reset while the body streams.
                throw new SocketException("Connection reset");
            }

            @Override
            public Timeout timeout() {
                return Timeout.NONE;
            }

            @Override
            public void close() {
            }
        };
        // This interceptor answers every call itself with a 200 whose body claims 100 bytes, so
        // the failure happens only while the body is read.
        OkGo.getInstance().addInterceptor(chain -> new Response.Builder().request(chain.request())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), 100, Okio.buffer(dropped))).build());
        Exception[] err = new Exception[1];
        OkGo.<String>post("https://app.example/appstore/info.action").execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                err[0] = e;
            }
        });
        idleUntil(() -> err[0] != null);
        // The exception's text is the failure message, showing which error arrived instead.
        assertTrue(String.valueOf(err[0]), err[0] instanceof SocketException);
    }
}
