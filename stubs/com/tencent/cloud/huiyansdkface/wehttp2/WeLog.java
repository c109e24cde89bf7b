// Stand-in for the Tencent face SDK's wehttp2 WeLog (the SDK is not served by any registry):
// the HTTP logging level of a WeOkHttp.
package com.tencent.cloud.huiyansdkface.wehttp2;

public class WeLog {

    private WeLog() {
    }

    public enum Level {
        /** Request and response lines, headers and bodies. */
        BODY
    }
}
