// Stands in for the ObroTix NFC SDK's internal /sdk/getAuthorize reply handler b.a.a.d.
package b.a.a;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrotix.library.GrantStatus;
import com.obrotix.library.ObroTixLibrary;
import com.obrotix.library.OnTradeGrantCallBack;

import b.a.a.a.f;

/**
 * Reads the key service's answer to /sdk/getAuthorize: {"code":"0000","msg":"…","data":"…"} where
 * data is {"grantCode":"…"} encrypted with the request's aKey (b.a.a.c.d).
 */
public class d implements f {

    private final ObroTixLibrary library;
    private final OnTradeGrantCallBack callback;
    private final String aKey;

    public d(ObroTixLibrary library, OnTradeGrantCallBack callback, String aKey) {
        this.library = library;
        this.callback = callback;
        this.aKey = aKey;
    }

    @Override
    public void a(String body) {
        String grantCode = null;
        try {
            JSONObject reply = JSON.parseObject(body);
            if (reply != null && "0000".equals(reply.getString("code"))) {
                String plain = b.a.a.c.d.a(aKey, reply.getString("data"));
                if (plain != null) {
                    grantCode = JSON.parseObject(plain).getString("grantCode");
                }
            }
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(grantCode)) {
            callback.grantFail(GrantStatus.GRANT_FAIL);
        } else {
            callback.grantSuccess(grantCode);
        }
    }

    @Override
    public void a(int code, String msg) {
        callback.grantFail(GrantStatus.NETWORK_ERROR);
    }
}
