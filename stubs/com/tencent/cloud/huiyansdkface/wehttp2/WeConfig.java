// Stand-in for the Tencent face SDK's wehttp2 configuration object (the SDK is not served by any
// registry): the timeouts and logging level a WeOkHttp uses for its calls.
package com.tencent.cloud.huiyansdkface.wehttp2;

public class WeConfig {
    private long connectSeconds = 10;
    private long readSeconds = 10;
    private long writeSeconds = 10;
    private WeLog.Level level;

    WeConfig() {
    }

    /** Connect, read and write timeouts in seconds. */
    public WeConfig timeout(long connect, long read, long write) {
        connectSeconds = connect;
        readSeconds = read;
        writeSeconds = write;
        return this;
    }

    public WeConfig log(WeLog.Level level) {
        this.level = level;
        return this;
    }
}
