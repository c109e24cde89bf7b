// Stand-in for the Tencent Huiyan face SDK entry point (com.tencent.cloud.huiyansdkface, not served
// by any registry), acting as a plain outside sign-in-like service: initSdk checks the order data
// the app got from its server (every InputData field present) and answers onLoginSuccess or
// onLoginFailed; startWbFaceVerifySdk then reports the verification of that order. No camera work
// is done: the outcome is success unless a test sets faceVerifyPasses to false. The face service keeps
// each order's outcome, which the app's server looks up (outcomeOf) to decide whether the merchant
// counts as verified.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WbCloudFaceVerifySdk {
    /** Bundle key of the InputData given to initSdk. */
    public static final String INPUT_DATA = "inputData";

    /** Outcome of the next verifications; tests may set it to false to get a failed comparison. */
    public static volatile boolean faceVerifyPasses = true;

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    /** Outcome of each finished verification, by order number (agreementNo). */
    private static final Map<String, Boolean> OUTCOMES = new ConcurrentHashMap<>();

    private InputData loggedIn;

    /** Whether the face comparison of an order passed; null when none of it has finished. */
    public static Boolean outcomeOf(String orderNo) {
        return orderNo == null ? null : OUTCOMES.get(orderNo);
    }

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    private WbCloudFaceVerifySdk() {
    }

    public void initSdk(Context context, Bundle data, final WbCloudFaceVerifyLoginListener listener) {
        Serializable s = data == null ? null : data.getSerializable(INPUT_DATA);
        final String missing = s instanceof InputData ? ((InputData) s).firstMissingField() : INPUT_DATA;
        synchronized (this) {
            loggedIn = missing == null ? (InputData) s : null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (missing == null) {
                    listener.onLoginSuccess();
                } else {
                    listener.onLoginFailed(new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "PARAMS_MISSING",
                            "缺少参数" + missing, missing + " is empty"));
                }
            }
        });
    }

    public void startWbFaceVerifySdk(Context context, final WbCloudFaceVerifyResultListener listener) {
        final InputData order;
        synchronized (this) {
            order = loggedIn;
        }
        final WbFaceVerifyResult result;
        if (order == null) {
            result = new WbFaceVerifyResult(false, null, null, null, null,
                    new WbFaceError(WbFaceError.WBFaceErrorDomainNativeProcess, "NOT_LOGGED_IN",
                            "未登录", "startWbFaceVerifySdk called without a successful initSdk"));
        } else if (record(order, faceVerifyPasses)) {
            result = new WbFaceVerifyResult(true, sign(order, true), null, null, null, null);
        } else {
            result = new WbFaceVerifyResult(false, sign(order, false), null, null, null,
                    new WbFaceError(WbFaceError.WBFaceErrorDomainCompareServer, "COMPARE_FAILED",
                            "人脸比对未通过", "face did not match for order " + order.agreementNo));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(result);
            }
        });
    }

    private static boolean record(InputData order, boolean passes) {
        OUTCOMES.put(order.agreementNo, passes);
        return passes;
    }

    /** Ends the session of the last initSdk. */
    public void release() {
        synchronized (this) {
            loggedIn = null;
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** SHA-256 over the order's identifiers and the outcome, hex encoded. */
    private static String sign(InputData d, boolean success) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            String text = d.openApiAppId + "|" + d.agreementNo + "|" + d.faceId + "|" + d.openApiNonce + "|" + success;
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The order data the app's server issued for one verification. */
    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign,
                         FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        /** The name of the first empty field, or null when all are given. */
        String firstMissingField() {
            String[][] fields = {{"faceId", faceId}, {"agreementNo", agreementNo}, {"openApiAppId", openApiAppId},
                    {"openApiAppVersion", openApiAppVersion}, {"openApiNonce", openApiNonce},
                    {"openApiUserId", openApiUserId}, {"openApiSign", openApiSign}, {"keyLicence", keyLicence}};
            for (String[] f : fields) {
                if (TextUtils.isEmpty(f[1])) {
                    return f[0];
                }
            }
            return verifyMode == null ? "verifyMode" : null;
        }
    }
}
