/*
 * Holds the SDK credentials and sends two requests through h: initLibrary stores appId, appSecret
 * and certNo and posts a JSON payload of app, device, package, merchant and ID details to
 * "/sdk/getkey", handing the reply to c_2. tradeGrant needs a non-empty aaKey, which this class
 * never assigns itself, plus non-empty merchant, ID and order values; it reports a failed check
 * synchronously through grantFail. Otherwise it posts to "/sdk/getAuthorize" with a per-call key
 * and a signature built from that key and aaKey. So initLibrary must run, and aaKey must be
 * filled, before tradeGrant can succeed.
 */
package com.obrotix.library;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import b.a.a.a.h;
import b.a.a.c.a_2;
import b.a.a.c.b_2;
import b.a.a.c.d;
import b.a.a.c.g;
import b.a.a.c_2;
import b.a.a.e;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class ObroTixLibrary {

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static ObroTixLibrary getInstance() {
        return SingletonHolder.get();
    }

    public static final String TAG = "ObroTixLibrary";
    public static boolean isPro = false;
    public static ObroTixLibrary obroTixLibrary = null;


    public ObroTixLibrary() {}

    /**
     * Empty or null means the SDK counts as not initialised; tradeGrant also uses it as an input
     * to the request signature.
     */
    public String aaKey;
    public String appSecret;
    public String certNo;
    public String appId;

    /**
     * Credentials are stored before the request goes out, so tradeGrant can use appId and certNo
     * later.
     */
    public void initLibrary(Activity context, String appId, String appSecret, String certNo,String mercId,String idCard, e libraryHttpCallback) {

        a_2 packageUtils = new a_2(context);

        this.appSecret = appSecret;
        this.certNo = certNo;
        this.appId = appId;

        Map<String, Object> stringMap = new HashMap<>();
        stringMap.put("appId", appId);
        stringMap.put("deviceId", b_2.a(context));
        // Package name followed by packageUtils.b(); the same value is rebuilt in tradeGrant.
        String configKey=context.getPackageName()+packageUtils.b();
        Log.e("configKey",configKey);
        stringMap.put("configKey",configKey);
        stringMap.put("mercId",mercId);
        stringMap.put("idCard",idCard);
        stringMap.put("timestamp", System.currentTimeMillis());
        stringMap.put("platformId", "Android");

        String jsonString = JSON.toJSONString(stringMap);
        // The request body carries only the "data" field, made by d.b from appSecret and the JSON;
        // certNo travels as a separate argument.
        String base64Data = d.b(appSecret, jsonString);

        Map<String, String> stringMap2 = new HashMap<>();
        stringMap2.put("data", base64Data);

        // The empty string takes the slot where tradeGrant passes its signature; c_2 receives this
        // instance, the caller's callback and appSecret to handle the reply.
        h.a().a(context, "/sdk/getkey", stringMap2, certNo, "", new c_2(this,libraryHttpCallback, appSecret));
    }

    // 判断是否初始化，也是是否有拿到aaKey（没拿到不用发起授权）
    public boolean isInit() {
        // TextUtils.isEmpty treats null and "" the same.
        if (TextUtils.isEmpty(aaKey)) {
            return false;
        }
        return true;
    }


    /**
     * Checks run in order and the first failure wins: with an empty aaKey and an empty orderId,
     * the caller gets NOT_INIT, not GRANT_PARAM_ERROR.
     */
    public void tradeGrant(final Activity context, String mercId, String idCard, String orderId, final OnTradeGrantCallBack onTradeGrantCallBack) {

        if (TextUtils.isEmpty(aaKey)) {
            onTradeGrantCallBack.grantFail(GrantStatus.NOT_INIT);
            return;
        }

        if (TextUtils.isEmpty(mercId)) {
            onTradeGrantCallBack.grantFail(GrantStatus.GRANT_PARAM_ERROR);
            return;
        }

        if (TextUtils.isEmpty(idCard)) {
            onTradeGrantCallBack.grantFail(GrantStatus.GRANT_PARAM_ERROR);
            return;
        }

        if (TextUtils.isEmpty(orderId)) {
            onTradeGrantCallBack.grantFail(GrantStatus.GRANT_PARAM_ERROR);
            return;
        }

        a_2 packageUtils = new a_2(context);

        Map<String, Object> stringMap = new HashMap<>();
        stringMap.put("appId", appId);
        stringMap.put("deviceId", b_2.a(context));
        stringMap.put("configKey", context.getPackageName() + packageUtils.b());
        stringMap.put("mercId", mercId);
        stringMap.put("idCard", idCard);
        stringMap.put("orderId", orderId);
        stringMap.put("timestamp", System.currentTimeMillis());
        stringMap.put("platformId", "Android");
        String jsonData = JSON.toJSONString(stringMap);

        // A new aKey is made on each call; it produces the data field and is passed to b.a.a.d so
        // the reply is handled with the same key.
        String aKey = b_2.b();
        String base64Data = d.b(aKey, jsonData);
        Map<String, String> mapBody = new HashMap<>();
        mapBody.put("data", base64Data);

        // Signature input is the per-call aKey together with aaKey from initialisation.
        String aes128Sign = new g().a(aKey, aaKey);

        h.a().a(context, "/sdk/getAuthorize", mapBody, certNo, aes128Sign, new b.a.a.d(this, onTradeGrantCallBack, aKey));
    }

    private static class SingletonHolder {

        public static ObroTixLibrary get() {
            // Locking on the class makes check-and-create atomic, so concurrent first calls get
            // one instance.
            synchronized (ObroTixLibrary.class) {
                if (obroTixLibrary == null) {
                    obroTixLibrary = new ObroTixLibrary();
                }
                return obroTixLibrary;
            }
        }
    }
}
