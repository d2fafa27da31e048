// Stand-in for the Tencent Cloud ASR SDK (com.tencent.cloud.qcloudasrsdk), which no registry serves:
// the callback of a flash (whole-file) recognition.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

public interface QCloudFlashRecognizerListener {
    /** The service's JSON answer, or the exception that stopped the recognition. */
    void recognizeResult(QCloudFlashRecognizer recognizer, String result, Exception exception);
}
