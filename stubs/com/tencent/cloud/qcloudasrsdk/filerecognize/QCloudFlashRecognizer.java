// Stand-in for the Tencent Cloud ASR flash-recognition SDK (com.tencent.cloud.qcloudasrsdk), which no registry
// serves. Recognition runs in Tencent's cloud, a service that can't be reached here: each request gets a task
// id and its result comes back to the listener as an exception saying the service is unavailable.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFlashRecognitionParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class QCloudFlashRecognizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private QCloudFlashRecognizerListener callback;
    private long nextTaskId = 1;

    public QCloudFlashRecognizer(String appId, String secretId, String secretKey) {
    }

    public void setCallback(QCloudFlashRecognizerListener callback) {
        this.callback = callback;
    }

    public long recognize(QCloudFlashRecognitionParams params) {
        long taskId = nextTaskId++;
        Exception failure = params.getPath() == null || !new File(params.getPath()).isFile()
                ? new FileNotFoundException(String.valueOf(params.getPath()))
                : new IOException("speech recognition service unavailable");
        handler.post(() -> {
            if (callback != null) callback.recognizeResult(this, null, failure);
        });
        return taskId;
    }
}
