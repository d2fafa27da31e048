// Stand-in for the Tencent Cloud ASR flash-recognition SDK (com.tencent.cloud.qcloudasrsdk), which no registry
// serves: the audio file and how to recognise it.
package com.tencent.cloud.qcloudasrsdk.filerecognize.param;

public class QCloudFlashRecognitionParams {
    private String path, voiceFormat, engineModelType;

    public static QCloudFlashRecognitionParams defaultRequestParams() {
        return new QCloudFlashRecognitionParams();
    }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getVoiceFormat() { return voiceFormat; }
    public void setVoiceFormat(String format) { voiceFormat = format; }
    public String getEngineModelType() { return engineModelType; }
    public void setEngineModelType(String type) { engineModelType = type; }
}
