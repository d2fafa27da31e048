package com.dallalor.zenratia.ui.exercise.main

import android.media.MediaPlayer
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.data.disablePaperWaterMark
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.AliOssBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.report.ExerciseReportActivity
import com.dallalor.zenratia.ui.exercise.sheet.ExerciseCardSheetDialog
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.widget.WaterMarkBg
import java.io.File
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ExerciseMainActivity : SelectImageBaseActivity(), TextWatcher {

    companion object {
    }

    lateinit var param: ExerciseMainParamBean

    //图片上传
    private val pathUrlMap = HashMap<String, String>()
    /**
     * True while an upload chain is running; every branch that ends the chain, whether on success,
     * failure or the placeholder, resets it to false.
     */
    internal var uploading = false
    /**
     * countSuccess counts the images already uploaded from the start of imageDatas, and it is also
     * the index of the next image to upload.
     */
    private var imgCount = 0
    private var countSuccess = 0

    /**
     * 答题卡
     */
    private var mCardSheetDialog: ExerciseCardSheetDialog? = null
    private var mPaperArrList: ArrayList<ExerciseIntro>? = null
    private var mPaperInfo: PaperQuestionInfo? = null


    private fun gotoAnswerSheet() {
        // With no questions there is nothing to show, so no dialog is created.
        if (null == mPaperArrList || mPaperArrList!!.isEmpty()) {
            return
        }
        // The dialog is built once and reused. Later opens refresh its data only while doType is
        // 0.
        if (null == mCardSheetDialog) {
            mCardSheetDialog = ExerciseCardSheetDialog(mThis, param)
            mCardSheetDialog?.setData(mPaperArrList!!, mPaperInfo)
            mCardSheetDialog?.setOnItemClickListener(object : ExerciseCardSheetDialog.OnItemClickListener {
                override fun clickItem(position: Int) {
                    tryGotoPosition(position)
                }

            })
        } else {
            if (doType == 0) {
                mCardSheetDialog?.notifyDataChanged()
            }
        }
        mCardSheetDialog?.show()
    }

    private var hasShowedReport = false

    /**
     * 是否已经提交
     */
    var hasSubmitted = false

    private var doType = 0

    private fun gotoExerciseReport() {
        // hasShowedReport makes this fire at most once per activity.
        if (hasSubmitted && (param.tryDo == 1 || param.serviceType == 0 ||
                        param.serviceType == 1 || param.serviceType == 5) &&
                param.doType == 0 && !hasShowedReport) {
            hasShowedReport = true
            // param.doType is set before the report starts, so the report receives doType 1.
            param.doType = 1
            ExerciseReportActivity.start(mThis, param, mPaperArrList, mPaperInfo)
        }
    }

    private fun updateCollectView() {
        if (getCurPaperQuestion().isCollection == 1) {
            findViewById<ImageView>(R.id.iv_collect_exercise).setImageResource(R.drawable.icon_collected_20)
        } else {
            findViewById<ImageView>(R.id.iv_collect_exercise).setImageResource(R.drawable.icon_collect_nor_20)
        }
    }

    private fun updateErrPercentView() {
        if (getCurPaperQuestion().isObjective && getCurPaperQuestion().extraInfo != null) {
            findViewById<TextView>(R.id.tv_ex_do_count).text = getCurPaperQuestion().extraInfo?.total.toString()
            if (StringUtil.isEmpty(getCurPaperQuestion().extraInfo?.percent)) {
                findViewById<TextView>(R.id.tv_ex_rate).text = ""
            } else {
                findViewById<TextView>(R.id.tv_ex_rate).text = getCurPaperQuestion().extraInfo?.percent
            }
        }
    }

    /**
     * 图片上传
     * @param index
     */
    internal fun uploadPic(index: Int) {
        // Uploads run one at a time: each success increments countSuccess and calls this again
        // with the next index.
        if (index < imageDatas.size) {
            val imageBean = imageDatas[index]
            val fileUrl = pathUrlMap[imageBean.compressPath]
            // The compressed path was already uploaded, so the cached URL is reused and nothing is
            // sent again.
            if (!fileUrl.isNullOrEmpty()) {
                imageBean.fileUrl = fileUrl
                countSuccess++
                imageBean.uploadIng = 0
                if (countSuccess < imgCount) {
                    uploadPic(countSuccess)
                } else {
                    uploading = false
                }
            } else if ("empty_add" == imageBean.localPath) {
                uploading = false
            } else {
                if (!imageBean.compressPath.isNullOrEmpty()) {
                    imageBean.uploadIng = 1
                    FileUploadManager.uploadFile(productsViewModel.aliossSignLiveData.value as AliOssBean,
                            imageBean.compressPath!!, object : FileUploaderListener {
                        override fun complete(fileUrl: String) {
                            imageBean.fileUrl = fileUrl
                            pathUrlMap[imageBean.compressPath!!] = fileUrl
                            countSuccess++
                            imageBean.uploadIng = 0
                            if (countSuccess < imgCount) {
                                uploadPic(countSuccess)
                            } else {
                                uploading = false
                            }
                        }

                        override fun fail() {
                            // uploadIng 2 marks a failure. countSuccess is left unchanged, so the
                            // next attempt restarts at this same image.
                            imageBean.uploadIng = 2
                            uploading = false
                        }

                    })
                } else {
                    // No compressed file exists yet, so compress first and then upload the result.
                    GlobalScope.launch(Dispatchers.Main) {
                        val localPath = imageBean.localPath
                        if (localPath.isNullOrEmpty()) {
                            uploading = false
                            return@launch
                        }
                        val file = File(AppFileUtil.getThumbnailPath(File(localPath)))
                        // The output is bounded by the screen size and by 2 * 1024 * 1024 =
                        // 2,097,152 bytes.
                        BitmapUtils.compressPicToFile(File(localPath), file, HlsApp.instance.screenWidth, HlsApp.instance.screenHeight, 2 * 1024 * 1024)
                        imageBean.compressPath = file.absolutePath
                        // If compression produced no file, the chain stops here without an upload.
                        if (file.exists()) {
                            imageBean.uploadIng = 1
                            FileUploadManager.uploadFile(productsViewModel.aliossSignLiveData.value as AliOssBean,
                                    imageBean.compressPath!!, object : FileUploaderListener {
                                override fun complete(fileUrl: String) {
                                    imageBean.fileUrl = fileUrl
                                    pathUrlMap[imageBean.compressPath!!] = fileUrl
                                    countSuccess++
                                    imageBean.uploadIng = 0
                                    if (countSuccess < imgCount) {
                                        uploadPic(countSuccess)
                                    } else {
                                        uploading = false
                                    }
                                }

                                override fun fail() {
                                    imageBean.uploadIng = 2
                                    uploading = false
                                }

                            }
                            )
                        } else {
                            uploading = false
                        }
                    }
                }
            }
        } else {
            uploading = false
        }
    }

    /**
     * 压缩全部图片
     */
    private fun compressAllPic() {
        // Holding the class lock stops two runs of this loop from overlapping on the same
        // thumbnails.
        synchronized(ExerciseMainActivity::class.java) {
            for (imgBean in imageDatas) {
                if ("empty_add" != imgBean.localPath && (imgBean.fileUrl.isNullOrEmpty())) {
                    val localPath = imgBean.localPath
                    if (localPath.isNullOrEmpty()) {
                        continue
                    }
                    val tempFile = File(AppFileUtil.getThumbnailPath(File(localPath)))
                    // An existing thumbnail is reused instead of compressing the file again.
                    if (!tempFile.exists()) {
                        BitmapUtils.compressPicToFile(File(localPath), tempFile, HlsApp.instance.screenWidth, HlsApp.instance.screenHeight, 2 * 1024 * 1024)
                    }
                    imgBean.compressPath = tempFile.absolutePath
                }
            }
        }
        tryUploadPic()
        mHandler.sendEmptyMessageDelayed(1, 100)
    }

    /* * 上传图片
     */
    private fun tryUploadPic() {
        // In try mode nothing is uploaded, and uploading is left untouched.
        if (param.tryDo != 0) {
            // 体验模式
            return
        }
        uploading = true
        val aliossSign = productsViewModel.aliossSignLiveData.value as AliOssBean?
        if (aliossSign == null) {
            // uploading stays true while a signature is requested, and no upload is started from
            // here.
            productsViewModel.getAliossSignature("paper")
        } else {
            // 签名已过期时重新获取
            val systemTime = AppUtil.getServerTime() / 1000
            // expire is in seconds, so server time is converted from milliseconds. An expire of 0
            // is treated as never expiring.
            if (aliossSign.expire != 0L && systemTime >= aliossSign.expire) {
                productsViewModel.getAliossSignature("paper")
            } else {
                // Resumes at the first image that has not been uploaded yet.
                uploadPic(countSuccess)
            }
        }
    }

    /********************************************
     * TextWatcher
     * /////////////////////////////////////////////////////////////////////////
     */
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

    }

    override fun afterTextChanged(editable: Editable) {
    }

    /********************************************
     * Audio
     * /////////////////////////////////////////////////////////////////////////
     */
    private var audioDuration = 0
    /**
     * Status 4 is also handled in updateAudioView. Only status 1 shows the pause icon.
     */
    private var audioStatus = 0 // 0 停止 1 播放中 2 播放完成 3 播放出错
    private var audioTimer: CountDownTimer? = null
    var timeDF: DecimalFormat? = null

    private fun updateAudioView() {
        when (audioStatus) {
            0 -> findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_play)
            1 -> findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_pause)
            2 -> findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_play)
            3 -> findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_play)
            4 -> findViewById<ImageView>(R.id.iv_audio).setImageResource(R.drawable.icon_audio_play)
        }
    }

    private var seekbarDrag = false
    private var mediaPlayer: MediaPlayer? = null

    private fun playAudio() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setOnPreparedListener {
                // The duration is known only after prepare. The seek bar max is in milliseconds,
                // which matches currentPosition.
                audioDuration = mediaPlayer!!.duration
                findViewById<AppCompatSeekBar>(R.id.seek_bar_audio).max = audioDuration
                mediaPlayer?.start()
                handleAudioTime(0)
                // 24 * 60 * 60 * 1000 = 86,400,000 ms with a 1 s tick, so the timer runs until it
                // is cancelled.
                startAudioTimer((24 * 60 * 60 * 1000).toLong())
            }
            mediaPlayer!!.setOnCompletionListener {
                // The icon is updated while the status is 2. stopAudio then releases the player
                // and resets the status to 0.
                audioStatus = 2
                cancelAudioTimer()
                updateAudioView()
                stopAudio()
                handleAudioTime(0)
            }
            mediaPlayer!!.setOnErrorListener { _, _, _ ->
                audioStatus = 3
                cancelAudioTimer()
                updateAudioView()
                stopAudio()
                handleAudioTime(0)
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                true
            }
            seekbarDrag = false
            mediaPlayer!!.setOnSeekCompleteListener {
                seekbarDrag = false
            }

        }
        // The status is set before prepare so that stopAudio, which skips when the status is 0,
        // releases the player if setup throws.
        audioStatus = 1
        updateAudioView()
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.setDataSource(getCurPaperQuestion().topic?.audio)
            }
            if (mediaPlayer != null) {
                mediaPlayer?.prepareAsync()
            }
        } catch (e: Exception) {
            stopAudio()
        }
    }

    private fun stopAudio() {
        // stop() can throw in some player states, so stop and release are guarded together. The
        // player is always nulled afterwards, so the next play builds a new one.
        if (audioStatus != 0) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer?.stop()
                }
                mediaPlayer?.release()
            } catch (e: Exception) {
            }

            mediaPlayer = null
            audioStatus = 0
        }
    }

    private fun startAudioTimer(ms: Long) {
        audioTimer?.cancel()
        audioTimer = object : CountDownTimer(ms, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                handleAudioTime(mediaPlayer?.currentPosition ?: 0)
            }

            override fun onFinish() {
            }
        }
        audioTimer?.start()
    }

    private var sb = StringBuilder()
    internal fun handleAudioTime(curPos: Int) {
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }
        // While the user drags the seek bar, its position is not overwritten.
        if (!seekbarDrag) {
            findViewById<AppCompatSeekBar>(R.id.seek_bar_audio).progress = curPos
        }
        // With curPos 125000 and audioDuration 200500 this shows "02:05/03:20".
        var cp = curPos / 1000
        val curPosMin = cp / 60
        val curPosSec = cp % 60
        var duration = audioDuration / 1000
        val durationMin = duration / 60
        val durationSec = duration % 60
        sb.setLength(0)
        sb.append(timeDF!!.format(curPosMin)).append(":")
                .append(timeDF!!.format(curPosSec)).append("/")
                .append(timeDF!!.format(durationMin)).append(":")
                .append(timeDF!!.format(durationSec))
        findViewById<TextView>(R.id.tv_audio_time).text = sb.toString()
    }

    private fun cancelAudioTimer() {
        audioTimer?.cancel()
        audioTimer = null
    }

    private fun addWaterMark() {
        if (disablePaperWaterMark == true) {
            return
        }
        var mobile: String? = null
        if (loginState) {
            mobile = NetDataManager.getUserInfoBean()!!.mobile
        }
        if (StringUtil.isEmpty(mobile)) {
            // Falls back to the app name when not logged in or when the mobile number is empty.
            mobile = HlsApp.instance.appName
        } else if (mobile != null && mobile.isNotEmpty() && mobile.length > 8) {
            mobile = mobile.substring(0, 3) + "****" + mobile.substring(7)
        }
        val arr = java.util.ArrayList<String>()
        arr.add(" " + HlsApp.instance.appName + " ")
        // The second watermark line is added only when logged in, so the app-name fallback above
        // is not added here.
        if (loginState) {
            arr.add(mobile!!)
        }
        findViewById<FrameLayout>(R.id.fl_water_mark).background = WaterMarkBg(mThis, arr, -30, 13)
    }
}
