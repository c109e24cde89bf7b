// Stands in for the ObroTix NFC SDK's internal HTTP client b.a.a.a.h (calls to the SDK key service).
package b.a.a.a;

import android.app.Activity;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Posts SDK requests (/sdk/getkey, /sdk/getAuthorize) to the key service as form fields: the
 * caller's body (its "data" field) plus "certNo" and "sign". Uses the app's OkGo client, which
 * hands the result to the callback on the main thread.
 */
public class h {

    public static final String HOST = "https://sdk.obrotix.example";

    private static h instance;

    public static synchronized h a() {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    public void a(Activity context, String path, Map<String, String> body, String certNo, String sign, final f callback) {
        Map<String, String> params = new HashMap<>(body);
        params.put("certNo", certNo == null ? "" : certNo);
        params.put("sign", sign == null ? "" : sign);
        OkGo.<String>post(HOST + path)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        callback.a(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        callback.a(response == null ? -1 : response.code(), "网络连接失败，请稍后再试");
                    }
                });
    }
}
