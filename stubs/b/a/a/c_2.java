// Stands in for the ObroTix NFC SDK's internal /sdk/getkey reply handler b.a.a.c_2.
package b.a.a;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrotix.library.ObroTixLibrary;

import b.a.a.a.f;

/**
 * Reads the key service's answer to /sdk/getkey: {"code":"0000","msg":"…","data":"…"} where data
 * is {"aaKey":"…"} encrypted with the appSecret (b.a.a.c.d). On success the aaKey is stored in the
 * library and the caller gets status 0; otherwise status 1 and the message.
 */
public class c_2 implements f {

    private final ObroTixLibrary library;
    private final e callback;
    private final String appSecret;

    public c_2(ObroTixLibrary library, e callback, String appSecret) {
        this.library = library;
        this.callback = callback;
        this.appSecret = appSecret;
    }

    @Override
    public void a(String body) {
        JSONObject reply;
        try {
            reply = JSON.parseObject(body);
        } catch (Exception ex) {
            reply = null;
        }
        if (reply == null) {
            callback.a(1, "SDK初始化失败");
            return;
        }
        String msg = reply.getString("msg");
        if (!"0000".equals(reply.getString("code"))) {
            callback.a(1, TextUtils.isEmpty(msg) ? "SDK初始化失败" : msg);
            return;
        }
        String plain = b.a.a.c.d.a(appSecret, reply.getString("data"));
        String aaKey = null;
        try {
            aaKey = plain == null ? null : JSON.parseObject(plain).getString("aaKey");
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(aaKey)) {
            callback.a(1, "SDK密钥无效");
            return;
        }
        library.aaKey = aaKey;
        callback.a(0, TextUtils.isEmpty(msg) ? "初始化成功" : msg);
    }

    @Override
    public void a(int code, String msg) {
        callback.a(1, msg);
    }
}
