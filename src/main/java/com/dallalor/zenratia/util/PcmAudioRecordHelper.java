/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a file on a single worker thread.
 * startRecord checks the file, the current state and the RECORD_AUDIO permission, builds and
 * starts an AudioRecord, then queues a loop that copies each read into the file while the volatile
 * recording flag is true. stopRecord clears that flag, which ends the loop, and stops and releases
 * the recorder. getRecordVoicePath builds a timestamped path in the app's audio folder for use
 * with startRecord.
 */
package com.dallalor.zenratia.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.dallalor.core.util.LogUtil;
import com.dallalor.zenratia.HlsApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PcmAudioRecordHelper {
    private static PcmAudioRecordHelper instan;
    public static PcmAudioRecordHelper getInstance() {
        if (instan == null) {
            instan = new PcmAudioRecordHelper();
        }
        return instan;
    }
    private volatile boolean recording=false;
    private AudioRecord audioRecord;
    private File mFile;
    /**
     * One thread with an unbounded queue runs the recording loops in order, so a new session's
     * loop starts only after the previous loop has ended.
     */
    private ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(1, 1,
            3, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    private int audioSource;
    private int sampleRate;
    private int channel;
    private int audioFormat;
    private int bufferSize;
    public  PcmAudioRecordHelper() {
        audioSource = MediaRecorder.AudioSource.MIC;
        /*采样率*/
        sampleRate = 16000;
        /*设置声道*/
        channel = AudioFormat.CHANNEL_IN_MONO;
        /*音频格式*/
        audioFormat = AudioFormat.ENCODING_PCM_16BIT;
//        获取最小缓冲区
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT)*2;
        // getMinBufferSize returns a negative error code for unsupported parameters, and doubling
        // keeps it negative, so it is clamped to 0 here and left for AudioRecord construction to
        // reject.
        if (bufferSize < 0) {
            bufferSize = 0;
        }
    }
    public boolean startRecord(File file) {
        // Refuses a null file, or a second start while a session is still recording.
        if (file==null||recording) {
            return false;
        }
        if (ActivityCompat.checkSelfPermission(HlsApp.appContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // This is an equality check, so VOICE_COMMUNICATION is used on API level 29 only. Every
        // other version uses the microphone.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) { // Android 10系统处理
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channel, audioFormat, bufferSize);
        } else {
            audioRecord = new AudioRecord(audioSource, sampleRate, channel, audioFormat, bufferSize);
        }
        // A recorder that failed to initialise is released at once so it does not keep holding
        // audio resources.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            LogUtil.writeDebug("AudioRecord start ERROR: AudioRecord init failed! ");
            audioRecord.release();
            audioRecord = null;
            return false;
        }
        mFile = file;
        // The flag is set before the loop is queued, because the loop exits as soon as it reads
        // false.
        recording=true;
        try {
            audioRecord.startRecording();
            savePcmToFile();
            return true;
        } catch (IllegalStateException e) {
            LogUtil.writeDebug("AudioRecord start ERROR: " + Log.getStackTraceString(e));
            recording=false;
            audioRecord.release();
            audioRecord = null;
            return false;
        }

    }
    private void savePcmToFile() {
        // 1280 bytes hold 640 16-bit mono samples, which is 40 ms of audio at 16000 Hz.
        byte[] audioData = new byte[1280];
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(mFile.getAbsoluteFile());
                    while (recording) {
                        int read = audioRecord.read(audioData, 0, audioData.length);//读取pcm数据
                        // read returns the number of bytes read or a negative error code; only
                        // positive counts are written, and errors do not end the loop.
                        if (read > 0) {
                            outputStream.write(audioData, 0, read);
                        }
                    }

                    outputStream.close();
                } catch (Exception e) {
                    LogUtil.writeDebug("savePcmToFile ERROR: " + Log.getStackTraceString(e));
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception ignored) {
                        }
                    }
                }

            }
        });

    }
    /**
     * Clearing the flag first lets the worker loop end and close the file itself.
     */
    public void stopRecord() {
        recording=false;
        //结束录音标志
        if (audioRecord != null){
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * Builds, without creating the file, a name from the exercise ID followed by the current
     * milliseconds; for example ID 12 at 5000 ms gives 125000.mp3 in the audio folder.
     */
    public String getRecordVoicePath(String exerciseID) {
        File fileDir = AppFileUtil.getAudioDir();
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String name = exerciseID + System.currentTimeMillis() + ".mp3";
        return fileDir.getAbsolutePath() + File.separator + name;
    }


}
