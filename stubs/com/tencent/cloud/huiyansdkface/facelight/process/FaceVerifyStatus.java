// Stand-in for the Tencent Huiyan face SDK's FaceVerifyStatus (the SDK is not served by any
// registry): holds the verification mode enum passed in InputData.
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {

    private FaceVerifyStatus() {
    }

    public enum Mode {
        /** Liveness check graded by the service, then face comparison. */
        GRADE
    }
}
