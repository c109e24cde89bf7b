// Stand-in for the Tencent Huiyan face SDK's login listener (the SDK is not served by any
// registry): told, on the main thread, whether initSdk accepted the order.
package com.tencent.cloud.huiyansdkface.facelight.api.listeners;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;

public interface WbCloudFaceVerifyLoginListener {
    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
