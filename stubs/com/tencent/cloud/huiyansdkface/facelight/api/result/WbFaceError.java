// Stand-in for the Tencent Huiyan face SDK's WbFaceError (the SDK is not served by any registry):
// why a login or a verification failed.
package com.tencent.cloud.huiyansdkface.facelight.api.result;

import java.io.Serializable;

public class WbFaceError implements Serializable {
    /** The InputData given to initSdk is incomplete. */
    public static final String WBFaceErrorDomainParams = "WBFaceErrorDomainParams";
    /** Verification was started in a wrong state (no successful login). */
    public static final String WBFaceErrorDomainNativeProcess = "WBFaceErrorDomainNativeProcess";
    /** The face did not pass the comparison. */
    public static final String WBFaceErrorDomainCompareServer = "WBFaceErrorDomainCompareServer";

    private final String domain;
    private final String code;
    private final String desc;
    private final String reason;

    public WbFaceError(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public String getDomain() {
        return domain;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return domain + "/" + code + ": " + desc + " (" + reason + ")";
    }
}
