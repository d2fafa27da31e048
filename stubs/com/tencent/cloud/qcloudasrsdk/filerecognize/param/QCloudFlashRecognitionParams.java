// Stand-in for the Tencent Cloud ASR SDK (com.tencent.cloud.qcloudasrsdk), which no registry serves:
// the request of a flash recognition (audio file, its format and the engine model).
package com.tencent.cloud.qcloudasrsdk.filerecognize.param;

public class QCloudFlashRecognitionParams {
    private String path;
    private String voiceFormat;
    private String engineModelType;

    public static Object defaultRequestParams() {
        QCloudFlashRecognitionParams p = new QCloudFlashRecognitionParams();
        p.voiceFormat = "wav";
        p.engineModelType = "16k_zh";
        return p;
    }

    public void setPath(String path) { this.path = path; }

    public String getPath() { return path; }

    public void setVoiceFormat(String voiceFormat) { this.voiceFormat = voiceFormat; }

    public void setEngineModelType(String engineModelType) { this.engineModelType = engineModelType; }
}
