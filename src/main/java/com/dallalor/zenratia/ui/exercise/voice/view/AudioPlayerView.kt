/*
 * Plays one audio file with a toggle button, a seek bar and two mm:ss labels. setPlayPath stores
 * the path, shows the duration from MediaHelper and binds the listeners. Clicks then drive the
 * status codes in audioStatus. playAudio prepares a new MediaPlayer asynchronously, and its
 * prepared callback sizes the seek bar and starts a one-second timer that copies the player
 * position into the seek bar and the progress label. Completion, errors and stopAudio release the
 * player and cancel the timer, so the next play builds a fresh one.
 */
package com.dallalor.zenratia.ui.exercise.voice.view

import android.content.Context
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.util.MediaHelper

import java.text.DecimalFormat

class AudioPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), View.OnClickListener {

    /**
     * Set only once the player is prepared, and cleared on stop, so onClick uses it to tell
     * whether pause or start may reach the player.
     */
    private var audioTimer: CountDownTimer? = null
    var mediaPlayer: MediaPlayer? = null
    var audioDuration = 0
    /**
     * Codes as used here: 0 stopped, 1 playing or preparing, 2 completed, 3 error, 4 paused;
     * stopAudio turns 2 and 3 back into 0 right after they are set.
     */
    var audioStatus = 0
    /**
     * While true, timer ticks leave the seek bar alone so the thumb is not pulled from under the
     * finger.
     */
    var seekbarDrag = false       // 是否是用户拖动播放进度
    var mPlayPath: String? = null
    /**
     * Pads to at least two digits, so 5 prints "05", while 100 prints in full.
     */
    val timeDF = DecimalFormat("00")
    val sb = StringBuilder()

    lateinit var iv_audio: ImageView
    lateinit var seek_bar_audio: SeekBar
    lateinit var tv_audio_progress: TextView
    lateinit var tv_audio_duration: TextView

    init {
        gravity = Gravity.CENTER_VERTICAL

        val view = LayoutInflater.from(context).inflate(R.layout.layout_exercise_audio_player, this)
        iv_audio = view.findViewById(R.id.iv_audio)
        seek_bar_audio = view.findViewById(R.id.seek_bar_audio)
        tv_audio_progress = view.findViewById(R.id.tv_audio_progress)
        tv_audio_duration = view.findViewById(R.id.tv_audio_duration)
    }

    private fun bindEvent() {
        iv_audio.setOnClickListener(this)
        seek_bar_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seek: SeekBar) {
                if (!seek.isSelected) seek.isSelected = true
                seekbarDrag = true
            }

            // Seeking only on release issues one seekTo per drag, and progress is in milliseconds
            // because the max is audioDuration.
            override fun onStopTrackingTouch(seek: SeekBar) {
                if (seek.isSelected) seek.isSelected = false
                seekbarDrag = false
                // 更新播放位置
                mediaPlayer?.seekTo(seek.progress)
            }

            override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {}
        })
    }

    /**
     * Listeners are bound here, not in init, so the button is inert until a path is set; an empty
     * path is still stored and a later click shows the no-file toast.
     */
    fun setPlayPath(playPath: String?) {
        mPlayPath = playPath
        if (playPath != null && playPath.isNotEmpty()) {
            audioDuration = MediaHelper.getDurationByPath(playPath)
            handleAudioDuration()
            seek_bar_audio.progress = 0
        }
        bindEvent()
    }

    /**
     * 音频更新状态
     */
    private fun updateAudioView() {
        // 更新视图
        when (audioStatus) {
            // Only status 1 shows the pause icon; every other code shows play.
            0 -> iv_audio.setImageResource(R.drawable.icon_voice_exercise_play)
            1 -> iv_audio.setImageResource(R.drawable.icon_voice_exercise_pause)
            2, 3,4 -> iv_audio.setImageResource(R.drawable.icon_voice_exercise_play)
        }
    }

    /**
     * 开始播放音频
     */
    private fun playAudio() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            // Starts only if status is still 1: a click during preparation sets 4, leaving the
            // player prepared but idle until resumed.
            mediaPlayer?.setOnPreparedListener {
                handleAudioDuration()
                seek_bar_audio.max = audioDuration
                if (audioStatus == 1) mediaPlayer?.start()
                handleAudioProgressTime(0)
                // A 24-hour countdown with one-second ticks acts as a repeating ticker until
                // cancelled.
                startAudioTimer((24 * 60 * 60 * 1000).toLong())
            }
            mediaPlayer?.setOnCompletionListener {
                audioStatus = 2
                cancelAudioTimer()
                updateAudioView()
                stopAudio()
                handleAudioProgressTime(0)
            }
            mediaPlayer?.setOnErrorListener { _, _, _ ->
                audioStatus = 3
                cancelAudioTimer()
                updateAudioView()
                stopAudio()
                handleAudioProgressTime(0)
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                true
            }
            seekbarDrag = false

            mediaPlayer?.setOnSeekCompleteListener {
                seekbarDrag = false
            }
        }
        audioStatus = 1
        updateAudioView()
        try {
            // Each stop path nulls mediaPlayer, so the data source is always set on a fresh
            // player; on failure stopAudio still releases it because status is already 1.
            mediaPlayer?.setDataSource(mPlayPath)
            mediaPlayer?.prepareAsync()
        } catch (e: Exception) {
            stopAudio()
            updateAudioView()
            ToastUtil.showToastShort("音频播放失败")
        }

    }

    /**
     * 停止播放
     */
    fun stopAudio() {
        // Calling it while stopped does nothing; stop can throw in some player states, and
        // catching that lets release still run.
        if (audioStatus != 0) {
            try {
                mediaPlayer?.stop()
            } catch (e: Exception) {

            }
            mediaPlayer?.release()
            mediaPlayer = null
            audioStatus = 0
            cancelAudioTimer()
        }
    }

    /**
     * 启动音频播放时间更新计数器
     */
    private fun startAudioTimer(millis: Long) {
        if (audioTimer != null) audioTimer?.cancel()
        audioTimer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (mediaPlayer != null) {
                    val currPos = mediaPlayer!!.currentPosition
                    // Position 0 is skipped, keeping the "00:00" set at preparation.
                    if (currPos > 0) handleAudioProgressTime(currPos)
                }
            }

            override fun onFinish() {}
        }
        audioTimer?.start()
    }

    /**
     * Example: 125000 ms gives sec 125, minute 2, sec 5, shown as "02:05".
     */
    internal fun handleAudioProgressTime(curPos: Int) {
        if (!seekbarDrag) seek_bar_audio.progress = curPos

        var sec = curPos / 1000
        val minute = sec / 60
        sec %= 60

        sb.setLength(0)
        sb.append(timeDF.format(minute.toLong()))
                .append(":")
                .append(timeDF.format(sec.toLong()))
        tv_audio_progress.text = sb.toString()
    }

    /**
     * 处理audio播放时长显示
     */
    private fun handleAudioDuration() {
        tv_audio_progress.text = "00:00"
        var sec = audioDuration / 1000
        val minute = sec / 60
        sec %= 60

        sb.setLength(0)
        sb.append(timeDF.format(minute.toLong()))
                .append(":")
                .append(timeDF.format(sec.toLong()))
        tv_audio_duration.text = sb.toString()
    }

    /**
     * 取消audio计时器
     */
    private fun cancelAudioTimer() {
        audioTimer?.cancel()
        audioTimer = null
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_audio) {
            val playPath = mPlayPath
            if (playPath == null || playPath.isEmpty()) {
                ToastUtil.showToastShort("没有音频文件")
                return
            }
            // 播放音频
            if (audioStatus == 0 || audioStatus == 2 || audioStatus == 3) {
                // 首次播放
                playAudio()
            } else if (audioStatus == 1) {
                // 播放中
                if (audioTimer != null) mediaPlayer?.pause()
                // Status becomes 4 even while still preparing; the prepared callback then skips
                // start, and a later resume starts the player because the timer exists by then.
                audioStatus = 4
                updateAudioView()
            } else if (audioStatus == 4) {
                // 恢复播放
                if (audioTimer != null) mediaPlayer?.start()
                audioStatus = 1
                updateAudioView()
            }
        }
    }
}
