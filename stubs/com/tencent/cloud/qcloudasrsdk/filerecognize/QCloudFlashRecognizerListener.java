// Stand-in for the Tencent Cloud ASR flash-recognition SDK (com.tencent.cloud.qcloudasrsdk), which no registry
// serves; see QCloudFlashRecognizer.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

public interface QCloudFlashRecognizerListener {
    void recognizeResult(QCloudFlashRecognizer recognizer, String result, Exception exception);
}
