/*
 * Records microphone audio to AAC files in MPEG-4 containers under the app audio directory, and
 * plays audio from a path, a raw resource or a Uri through one shared MediaPlayer. Recording state
 * is held in mediaRecorder, recordPath and recording: startRecord sets it, stopRecord and
 * cancelRecord clear it, and getVoiceLevel reads the amplitude only while recording is true. Each
 * play method calls stopPlay first, so mPlayer refers to at most one player at a time. The
 * completion and error listeners release that player and null the field. getDurationByPath uses
 * its own short-lived player and leaves mPlayer alone.
 */
package com.dallalor.zenratia.util

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri

import com.dallalor.core.util.FileUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp

import java.io.File

/**
 * Media Helper class
 * deal with audio
 */
object MediaHelper {

    /**
     * Read once, when the object is first used; only the resource and Uri playback paths need it.
     */
    private val context: Context? = HlsApp.appContext
    private var mPlayer: MediaPlayer? = null
    private var recordPath: String? = null
    private var mediaRecorder: MediaRecorder? = null
    private var recording = false

    fun deleteAudioDir() {
        // 删除音频目录清理音频
        val dirPath = AppFileUtil.getAudioDir()
        FileUtil.deleteFile(dirPath)
    }

    fun getRecordVoicePath(exerciseID: String): String {
        val dir = AppFileUtil.getAudioDir()
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // Appending the current millis keeps repeated recordings of one exercise apart, e.g.
        // exerciseID "ex1" at millis 1234 gives "ex11234.m4a" inside the audio directory.
        return dir.absolutePath + File.separator + exerciseID + System.currentTimeMillis() + ".m4a"
    }

    fun startRecord(filePath: String): Boolean {
        recordPath = filePath
        // Removes any earlier file at this path so the new recording starts from an empty file.
        FileUtil.deleteFile(File(recordPath!!))
        try {
            mediaRecorder = MediaRecorder()
            mediaRecorder!!.reset()
            mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder!!.setOutputFile(filePath)
            LogUtil.writeDebug("预备录音")
            mediaRecorder!!.prepare()
            LogUtil.writeDebug("开始录音")
            mediaRecorder!!.start()
        } catch (e: Exception) {
            LogUtil.writeDebug("mediaRecorder:" + e.message)
            // Releases the partly configured recorder and reports failure; recordPath stays set,
            // so cancelRecord can still delete whatever was written.
            mediaRecorder?.release()
            mediaRecorder = null
            recording = false
            return false
        }
        recording = true
        return true
    }

    fun stopRecord() {
        if (null != mediaRecorder) {
            LogUtil.writeDebug("停止录音")
            // stop() throws a RuntimeException when no valid audio has been captured yet (for
            // example right after start); catching it lets release() still run.
            try {
                mediaRecorder!!.stop()
            } catch (e: RuntimeException) {
                LogUtil.writeDebug("mediaRecorder:" + e.message)
            }
            mediaRecorder!!.release()
            mediaRecorder = null
        }
        recording = false
    }

    fun cancelRecord() {
        stopRecord()
        // Runs only when a path was recorded to; clearing recordPath makes a second cancel a
        // no-op.
        if (recordPath != null && recordPath!!.isNotEmpty()) {
            FileUtil.deleteFile(File(recordPath!!))
            recordPath = null
        }
    }

    fun getVoiceLevel(maxLevel: Int): Int {
        if (recording) {
            try {
                // maxAmplitude ranges from 0 to 32767, so the result falls in 1..maxLevel; e.g.
                // maxLevel 7 and amplitude 16384 give 7*16384/32768 = 3, plus 1 = 4. Any exception
                // falls through to 1.
                return maxLevel * mediaRecorder!!.maxAmplitude / 32768 + 1
            } catch (e: Exception) {
            }

        }
        return 1
    }

    fun isRecording(): Boolean {
        return recording
    }

    /**
     * 播放媒体（扬声器模式）
     *
     * @param path 文件路径
     * @param completionListener 播放完成监听
     */
    fun playMedia(path: String?, completionListener: MediaPlayer.OnCompletionListener?) {
        playMedia(true, path, completionListener)
    }

    //是否在扬声器模式播放
    fun playMedia(speakerphoneOn: Boolean, path: String?, completionListener: MediaPlayer.OnCompletionListener?) {
        try {
            // Releases the previous player before a new one replaces it in mPlayer.
            stopPlay()
            mPlayer = MediaPlayer()
            // 下面通过setDataSource来设定要播放的音频数据源
            mPlayer!!.setDataSource(path)
            if (speakerphoneOn) {//扬声器模式
                mPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            } else {//听筒模式
                mPlayer!!.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
            }
            mPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer) {
                    // A completion that arrives while the player still reports playing is logged
                    // and ignored, and the player is kept. Otherwise the caller is notified first,
                    // then the player is released and cleared.
                    if (mp.isPlaying) {
                        mp.duration
                        LogUtil.writeDebug("这个是由于切换了AudioStreamType导致的onError而结束")
                    } else {
                        completionListener?.onCompletion(mp)
                        mp.release()
                        mPlayer = null
                    }
                }
            })
            mPlayer!!.prepare()
            mPlayer!!.start()
            LogUtil.writeDebug("开始播放：$path")
        } catch (e: Exception) {
            // Setup or playback failures are only printed and shown as a short toast; the caller
            // is not told.
            e.printStackTrace()
            ToastUtil.showToastShort("播放异常")
        }

    }

    //切换音频播放模式 (扬声器模式，听筒模式)
    fun setSpeakerphoneOn(on: Boolean) {
        LogUtil.writeDebug("切换音频流模式:" + mPlayer)
        // Affects only the player that currently exists; with nothing playing the call does
        // nothing.
        if (mPlayer != null) {
            try {
                if (on) {//扬声器模式
                    mPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                } else {//听筒模式
                    mPlayer!!.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 播放媒体
     *
     * @param resId 资源ID
     */
    fun playMedia(resId: Int) {
        try {
            stopPlay()
            // MediaPlayer.create already prepares the player and returns null on failure, hence
            // the null check before start.
            mPlayer = MediaPlayer.create(context, resId)
            if (mPlayer != null) {
                mPlayer!!.start()
            }
            setMediaPlayerListener()
        } catch (ignored: IllegalStateException) {
        }

    }

    /**
     * 播放媒体
     *
     * @param uri 音频Uri
     */
    fun playMedia(uri: Uri?) {
        try {
            stopPlay()

            mPlayer = MediaPlayer()
            // 下面通过setDataSource来设定要播放的音频流
            mPlayer!!.setDataSource(context!!, uri!!)
            // 预处理文件流
            mPlayer!!.prepare()
            // 开始播放
            mPlayer!!.start()
        } catch (ignored: Exception) {
        }

    }

    /**
     * 停止播放
     */
    fun stopPlay() {
        try {
            if (mPlayer != null) {
                try {
                    // stop() throws IllegalStateException if the player was never prepared or
                    // started; it is caught so reset and release still run, and mPlayer is nulled
                    // in every case.
                    mPlayer!!.stop()
                } catch (ignored: IllegalStateException) {
                }
                mPlayer!!.reset()
                mPlayer!!.release()
            }
        } catch (ignored: Exception) {
        }

        mPlayer = null
    }

    /**
     * 全局播放完成监听
     */
    private fun setMediaPlayerListener() {
        if (mPlayer == null) {
            return
        }
        // 设置监听
        mPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                LogUtil.writeDebug("Media 播放完成")
                mp?.release()
                mPlayer = null
            }
        })

        // Returning false makes MediaPlayer also call the completion listener after this error
        // handler.
        mPlayer!!.setOnErrorListener { _, _, _ ->
            try {
                mPlayer!!.release()
                mPlayer = null
            } catch (ignored: Exception) {
            }

            false
        }
    }

    /**
     * 根据文件路径获取媒体文件的播放时长 ms
     *
     * @param path 文件路径
     * @return 播放时长
     */
    fun getDurationByPath(path: String?): Int {
        // Not shared with mPlayer; it is released on both the failure path (returning 0) and the
        // success path.
        val player = MediaPlayer()
        try {
            player.setDataSource(path)
            player.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
            player.release()
            return 0
        }

        val duration = player.duration
        player.reset()
        player.release()
        return duration
    }

}
