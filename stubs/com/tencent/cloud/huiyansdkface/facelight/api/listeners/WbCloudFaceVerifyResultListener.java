// Stand-in for the Tencent Huiyan face SDK's result listener (the SDK is not served by any
// registry): gets the verification outcome on the main thread.
package com.tencent.cloud.huiyansdkface.facelight.api.listeners;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

public interface WbCloudFaceVerifyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
