// Stand-in for the Tencent Cloud ASR SDK (com.tencent.cloud.qcloudasrsdk), which no registry serves.
// Flash recognition is a cloud service that is not here: recognize checks the request like the SDK does
// (credentials, an existing audio file) and then reports on the main thread that the service can't be
// reached, as the SDK does when it gets no answer.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFlashRecognitionParams;

import java.io.File;
import java.io.IOException;

public class QCloudFlashRecognizer {
    private final String appId;
    private final String secretId;
    private final String secretKey;
    private QCloudFlashRecognizerListener listener;
    private long nextTask = 1;

    public QCloudFlashRecognizer(String appId, String secretId, String secretKey) {
        this.appId = appId;
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    public void setCallback(QCloudFlashRecognizerListener listener) {
        this.listener = listener;
    }

    /** Starts a recognition of the params' file and returns its task id. */
    public long recognize(QCloudFlashRecognitionParams params) throws Exception {
        if (appId == null || appId.isEmpty() || secretId == null || secretId.isEmpty() || secretKey == null || secretKey.isEmpty()) {
            throw new IllegalArgumentException("appId, secretId and secretKey are required");
        }
        String path = params == null ? null : params.getPath();
        if (path == null || !new File(path).isFile()) {
            throw new IllegalArgumentException("no audio file: " + path);
        }
        long task = nextTask++;
        final QCloudFlashRecognizerListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    l.recognizeResult(this, null, new IOException("speech recognition service unavailable")));
        }
        return task;
    }
}
