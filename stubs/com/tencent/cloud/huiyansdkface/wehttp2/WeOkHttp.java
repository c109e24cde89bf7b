// Stand-in for the Tencent face SDK's wehttp2 WeOkHttp (the SDK is not served by any registry):
// the SDK's HTTP client holder; the app only configures it through config().
package com.tencent.cloud.huiyansdkface.wehttp2;

public class WeOkHttp {
    private final WeConfig config = new WeConfig();

    public WeOkHttp() {
    }

    public WeConfig config() {
        return config;
    }
}
