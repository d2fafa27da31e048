/*
 * Runs one voice-answer exercise. It loads a question through EBankViewModel, records the spoken
 * answer with MediaHelper under a countdown, sends the file to QCloudFlashRecognizer, and uploads
 * the take through ProductsViewModel's signature and FileUploadManager. recordStatus (-1, 0, 1, 2)
 * drives which record controls are visible, and isAnswered picks between the question layout and
 * the answer layout in fillExercise and reLayout. The flow is resetExercise, then the exercise
 * LiveData and fillExercise, then record and stop, then submit to the recognizer. The recognizer
 * callback then sets isAnswered and calls tryUploadFile, and the signature LiveData leads to
 * uploadVoiceFile.
 */
package com.dallalor.zenratia.ui.exercise.voice

import android.Manifest
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.lifecycle.ViewModelProvider

import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.AESOperator
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.TencentFlashRecognizerEntity
import com.dallalor.zenratia.entity.UploadRespEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.MediaHelper
import com.dallalor.zenratia.viewmodel.EBankViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFlashRecognizer
import com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFlashRecognizerListener
import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFlashRecognitionParams

import kotlinx.android.synthetic.main.activity_voice_exercise.*

import java.text.DecimalFormat

class VoiceExerciseActivity : AppBaseActivity(), QCloudFlashRecognizerListener {

    private val eBankViewModel: EBankViewModel by lazy {
        ViewModelProvider(this)[EBankViewModel::class.java]
    }
    private val productsViewModel by lazy {
        ViewModelProvider(this)[ProductsViewModel::class.java]
    }
    private lateinit var loadPageHolder: LoadPageHolder


    override fun getLayoutResId(): Int = R.layout.activity_voice_exercise

    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun initView() {
        super.initView()
        vg_status_not_do.visibility = View.VISIBLE
        vg_status_done.visibility = View.GONE
        // LoadPageHolder must exist before reLayout and fillExercise, because the answered path
        // and listenTitleHeight both set its load state.
        loadPageHolder = LoadPageHolder(fl_root_container)
        // isAnswered starts true, so this first pass takes the reLayoutMyAnswer branch and sizes
        // the answer panel before any exercise is loaded.
        reLayout()
        tv_voice_text.movementMethod = ScrollingMovementMethod.getInstance()
        // A drag type of 0 hides the fold button, and any other value shows it again.
        drag_view.setDragTypeLis {
            if (it == 0) {
                iv_answer_fold.visibility = View.GONE
            } else {
                iv_answer_fold.visibility = View.VISIBLE
            }
        }
    }

    var fileFlashRecognizer: QCloudFlashRecognizer? = null
    override fun initData() {
        super.initData()
        // The recognizer is built from three values passed through AESOperator.decrypt, and this
        // activity is registered as its callback before any exercise is loaded.
        val appId = AESOperator.decrypt("pVa0XuQyUCNiHUYja3Iirw==")
        val secretId = AESOperator.decrypt("RZgah2dCzeKfcZ58pXoxiWmJhK8s0pmdzgpGJtT3S8cuVji/5CDxbW9Lo5eeQhFj")
        val Key = AESOperator.decrypt("PfPqeIN66Hmua7V+rQRJH0pVGAnQ7SHFGp+q3YLgDZ5P7SWQYQuaslUUalXk/OC7")
        fileFlashRecognizer = QCloudFlashRecognizer(appId, secretId, Key)
        fileFlashRecognizer?.setCallback(this)

        // resetExercise runs here, after initView, because it changes record controls and the load
        // state that initView set up.
        resetExercise()
    }

    override fun bindEvent() {
        super.bindEvent()
        netDataObserver()
        iv_start_voice.setOnClickListener(this)
        tv_stop_voice.setOnClickListener(this)
        tv_submit_voice.setOnClickListener(this)
        tv_voice_retry.setOnClickListener(this)
        iv_answer_fold.setOnClickListener(this)
        tv_exercise_next.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // A tap while recordStatus is 1 (recording) is ignored, so a second recording cannot
            // start on top of the current one.
            com.zenratia.A6072114656807.R.id.iv_start_voice -> {
                // 1：正在录音
                if (recordStatus != 1) {
                    tryStartVoice()
                }
            }
            com.zenratia.A6072114656807.R.id.tv_stop_voice -> {
                stopRecord()
            }
            com.zenratia.A6072114656807.R.id.tv_voice_retry -> {
                // The playback of the previous take is stopped first, because startRecord deletes
                // the audio directory and reuses the file path.
                audio_player_view_record.stopAudio()
                tryStartVoice()
            }

            com.zenratia.A6072114656807.R.id.tv_submit_voice -> {
                startRecognizer()
            }
            com.zenratia.A6072114656807.R.id.iv_answer_fold -> {
                (drag_view.layoutParams as ViewGroup.MarginLayoutParams).topMargin = maxMarginTop
                drag_view.requestLayout()
                iv_answer_fold.visibility = View.GONE
            }
            com.zenratia.A6072114656807.R.id.tv_exercise_next -> {
                resetExercise()
            }
        }
    }

    private fun netDataObserver() {
        eBankViewModel.errorLiveData.observe(this) {
            if (it.type == "getEBankExercise") {
                showEmptyOrError(loadPageHolder, it)
            }
        }
        // The height of ll_not_submit is saved before fillExercise so that listenTitleHeight can
        // subtract the submit area when it caps the title height.
        eBankViewModel.eBankExerciseLiveData.observe(this) {
            exerciseItem = it
            notSubmitHeight = ll_not_submit.height
            fillExercise()
        }

        productsViewModel.errorLiveData.observe(this) {
            if ("getAliossSignature" == it.type) {
            }
        }
        // This is the second half of tryUploadFile: when a signature arrives, the pending take is
        // uploaded.
        productsViewModel.aliossSignLiveData.observe(this) {
            uploadVoiceFile()
        }
    }

    var exerciseItem: ExerciseItemBean? = null

    var exerciseID = "2213779"

    /**
     * recordStatus is set to -1 before updateRecordStatus(0), because that method returns early
     * when the status is unchanged. This way the idle controls are always shown again.
     */
    private fun resetExercise() {
        recordPath = null
        recordStatus = -1
        isAnswered = false
        updateRecordStatus(0)
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        eBankViewModel.getEBankExercise(exerciseID)
    }

    /**
     * This does nothing until an exercise has arrived. The title text is topic.topic, or stem when
     * that is null or empty.
     */
    private fun fillExercise() {
        val item = exerciseItem ?: return
        if (isAnswered) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            vg_status_not_do.visibility = View.GONE
            vg_status_done.visibility = View.VISIBLE

            myanswer_root_container.visibility = View.VISIBLE
            audio_player_view_answer.setPlayPath(fileUrl)
            var text = item.topic?.topic
            if (text.isNullOrEmpty()) {
                text = item.stem
            }
            showWebView(web_view_title_done, text)
            val sb = StringBuilder()
            repeat(31) {
                sb.append("语音转文字语音转文字语音转文字语音转文字")
            }
            tv_voice_text.text = sb.toString()
            showWebView(web_view_answer, text)
        } else {
            vg_status_not_do.visibility = View.VISIBLE
            vg_status_done.visibility = View.GONE

            myanswer_root_container.visibility = View.GONE

            // The height goes back to WRAP_CONTENT so the WebView can measure its full content
            // again before listenTitleHeight decides whether to cap it.
            web_view_title.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            web_view_title.requestLayout()
            AppUtil.setAndListenWebView(web_view_title, ::listenTitleHeight)
            // Consuming the long click keeps the WebView from starting its default text selection.
            web_view_title.setOnLongClickListener {
                true
            }
            web_view_title.isLongClickable = false

            var text = item.topic?.topic
            if (text.isNullOrEmpty()) {
                text = item.stem
            }
            web_view_title.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(text), "text/html", "utf-8", null)
        }
    }

    /**
     * Shared setup for the read-only WebViews in the answered layout: paper styling, long press
     * disabled, and the text wrapped by AppUtil.getPaperHtmlData.
     */
    private fun showWebView(webView: WebView, text: String?) {
        AppUtil.setPaperWebView(webView)
        webView.setOnLongClickListener {
            true
        }
        webView.isLongClickable = false
        webView.visibility = View.VISIBLE
        webView.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(text), "text/html", "utf-8", null)
    }

    /**
     * 时间格式化
     */
    val sb: java.lang.StringBuilder = java.lang.StringBuilder()
    val timeDF = DecimalFormat("00")

    /**
     * Called with the title's content height and caps it to the space left on screen. For example,
     * with a 2000 px display, notSubmitHeight 300, a title top at 400 and 50 dp equal to 150 px,
     * maxHeight is 2000-300-400-150 = 1150. A 1400 px title is clamped to 1150 and gets a scroll
     * bar and scroll tip.
     */
    fun listenTitleHeight(height: Int) {
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        val notSubHeight = notSubmitHeight
        val displayHeight = UIUtil.getDisplayMetrics(mThis).heightPixels
        val posLocation = IntArray(2)
        web_view_title.getLocationOnScreen(posLocation)
        val yTop = posLocation[1]
        val maxHeight = displayHeight - notSubHeight - yTop - UIUtil.dp2px(mThis, 50f)
        LogUtil.writeDebug("displayHeight:$displayHeight,yTop:$yTop,notSubmitHeight:$notSubHeight,maxHeight:$maxHeight,height:$height")
        if (height > maxHeight) {
            web_view_title.layoutParams.height = maxHeight
            web_view_title.requestLayout()
            web_view_title.isVerticalScrollBarEnabled = true
            tv_title_scroll_tip.visibility = View.VISIBLE
        } else {
            web_view_title.isVerticalScrollBarEnabled = false
            tv_title_scroll_tip.visibility = View.GONE
        }
    }


    /**
     * Submitting needs a finished take and a network connection, and each check shows its own
     * toast. The path, m4a format and 16k_zh model are passed to the recognizer, and the result
     * arrives later in recognizeResult.
     */
    private fun startRecognizer() {
        if (recordPath.isNullOrEmpty()) {
            ToastUtil.showToastShort("没有音频文件")
            return
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        val params = QCloudFlashRecognitionParams.defaultRequestParams() as QCloudFlashRecognitionParams
        params.setPath(recordPath)
        params.setVoiceFormat("m4a")
        params.setEngineModelType("16k_zh") //设置模型类型为 16k_zh
        // Exceptions thrown while the request is being sent end up here. Recognition errors
        // reported later come through the callback's exception argument.
        try {
            //调用语音识别
            val taskId = fileFlashRecognizer?.recognize(params)
            LogUtil.writeDebug("识别taskID:$taskId")
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showToastShort("语音识别异常")
        }
    }

    override fun recognizeResult(recognizer: QCloudFlashRecognizer?, result: String?, exception: Exception?) {
        LogUtil.writeDebug("识别回调结果：$result")
        LogUtil.writeDebug("识别回调异常：$exception")
        // The response is parsed only when the callback carries no exception. Its text is shown
        // as the answer (over the sample text fillExercise puts there), and the take is uploaded
        // for the answer's player.
        if (null == exception) {
            val text = getResultText(result)
            runOnUiThread {
                // isAnswered is set before fillExercise so the answered branch is drawn, and the
                // recognized text is written afterwards so that it is the text left showing.
                isAnswered = true
                fillExercise()
                tv_voice_text.text = text
                tryUploadFile()
            }
        } else {
            runOnUiThread { ToastUtil.showToastShort("语音识别异常") }
        }
    }

    /**
     * Record state: -1 before any reset, 0 idle, 1 recording, 2 recorded. See updateRecordStatus.
     */
    var recordStatus: Int = -1

    /**
     * Recording needs storage and microphone permissions. When they are already held, recording
     * starts at once. Otherwise the user confirms a dialog and LivePermissions asks, and a grant
     * starts recording only if the network is available.
     */
    private fun tryStartVoice() {
        val needPermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
        if (AppUtil.hasAllPermission(needPermissions)) {
            startRecord()
        } else {
            IDialog.getInstance().showChooseDialog(mThis, null, "需要打开存储、录音权限，用于背诵答题", true) { which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LivePermissions(this@VoiceExerciseActivity)
                        .requestArray(needPermissions).observe(this@VoiceExerciseActivity, {
                            when (it) {
                                is PermissionResult.Grant -> { //允许权限，开始录音。
                                    if (NetworkUtil.isNetworkAvailable()) {
                                        startRecord()
                                    } else {
                                        ToastUtil.showNetUnAvailableToast()
                                    }
                                }
                                is PermissionResult.Rationale -> { //拒绝了权限，但没有勾选“禁止后不再询问”选项。
                                    ToastUtil.showToastShort("请打开存储权限")
                                }
                                is PermissionResult.Deny -> { //拒绝了权限，并且勾选了“禁止后不再询问”选项。在这里，可以提示用户去到应用管理打开权限
                                    ToastUtil.showToastShort("请打开存储权限")
                                    SystemUtil.goIntentSetting(mThis)
                                }
                            }
                        })
                }
            }
        }
    }

    /**
     * 70000 ms gives a 70-second limit, after which onFinish stops the recording by itself.
     */
    val totalMillis: Long = 70000 //最大录音总时长,毫秒
    var recordPath: String? = null
    private var timer: CountDownTimer? = null

    /**
     * The audio directory is cleared before each take, so only the newest recording stays on disk.
     * The state and timer change only when MediaHelper reports that recording started.
     */
    private fun startRecord() {
        MediaHelper.deleteAudioDir()
        recordPath = MediaHelper.getRecordVoicePath("1")
        if (MediaHelper.startRecord(recordPath!!)) {
            updateRecordStatus(1)
            startTimer(totalMillis)
        } else {
            ToastUtil.showToastShort("录音失败")
        }
    }

    /**
     * Also called by the timer's onFinish and by onStop. After the state changes to 2, the record
     * player is pointed at the take so it can be replayed before submitting.
     */
    fun stopRecord() {
        MediaHelper.stopRecord()
        cancelTimer()
        updateRecordStatus(2)
        audio_player_view_record.setPlayPath(recordPath)
    }

    /**
     * Any running timer is cancelled first, so two countdowns never update tv_left_time at once.
     * Each tick formats the remaining time as mm:ss. For example, 65000 ms left gives 65 s, which
     * is minute 1 and second 5, shown as 01:05.
     */
    private fun startTimer(totalMillis: Long) {
        cancelTimer()
        timer = object : CountDownTimer(totalMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                val minute = seconds / 60
                val second = seconds % 60
                sb.setLength(0)
                sb.append(timeDF.format(minute)).append(":").append(timeDF.format(second))
                tv_left_time.text = sb.toString()
            }

            override fun onFinish() {
                //录音时间到，强制完成录音
                stopRecord()
                tv_left_time.text = "00:00"
            }
        }
        timer?.start()
    }

    private fun cancelTimer() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
    }

    // 0：初始化，未录音；1：正在录音；2：录音完成
    private fun updateRecordStatus(status: Int) {
        // A status equal to the current one is ignored, so repeated calls do not redo the
        // visibility and screen-on changes.
        if (recordStatus == status) return
        recordStatus = status
        when (status) {
            0 -> {
                iv_start_voice.visibility = View.VISIBLE
                ll_voice_recording.visibility = View.INVISIBLE
                ll_record_complete.visibility = View.INVISIBLE
            }
            1 -> {
                iv_start_voice.visibility = View.INVISIBLE
                ll_voice_recording.visibility = View.VISIBLE
                ll_record_complete.visibility = View.INVISIBLE
            }
            2 -> {
                iv_start_voice.visibility = View.INVISIBLE
                ll_voice_recording.visibility = View.INVISIBLE
                ll_record_complete.visibility = View.VISIBLE
            }
        }
        // The screen is kept on only while recording (status 1), and every other status clears
        // that flag.
        if (recordStatus == 1) {
            SystemUtil.setKeepScreenOn(window, true)
        } else {
            SystemUtil.setKeepScreenOn(window, false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Leaving the screen before the exercise is answered stops any take that has a path, so
        // the recorder and timer do not keep running in the background.
        if (recordPath != null && recordPath?.length!! > 0 && !isAnswered) {
            stopRecord()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        audio_player_view_record.stopAudio()
        audio_player_view_answer.stopAudio()
    }

    // 上传录音文件，没有签名时先获取签名
    private fun tryUploadFile() {
        // The upload signature is cached in the LiveData. When it is missing, one is requested and
        // the signature observer finishes the upload when it arrives.
        if (productsViewModel.aliossSignLiveData.value == null) {
            productsViewModel.getAliossSignature("answer/voice")
            return
        }
        uploadVoiceFile()
    }

    /**
     * Uploads the current take with the cached signature, and on success points the answer player
     * at the returned full URL. If the signature or the path is missing, the activity is closed.
     */
    private fun uploadVoiceFile() {
        val ossBean = productsViewModel.aliossSignLiveData.value
        val url = recordPath
        if (ossBean != null && !url.isNullOrEmpty()) {
            val uploadListener = object : FileUploaderListener {
                override fun onSuccess(resp: UploadRespEntity?) {
                    fileUrl = resp?.fullUrl
                    audio_player_view_answer.setPlayPath(fileUrl)
                }

                override fun onFailed(obj: Any?) {
                }
            }
            FileUploadManager.uploadFile(ossBean, url, uploadListener)
        } else {
            finish()
        }
    }

    var notSubmitHeight = 0
    var maxMarginTop = 0
    /**
     * This is also called on configuration changes, so the panel that is currently shown is
     * re-measured for the new screen size.
     */
    private fun reLayout() {
        if (isAnswered) {
            reLayoutMyAnswer()
        } else {
            fillExercise()
        }
    }

    //重新布局我的回答
    //平板界面设置成屏高的 1/2，否则 3/5
    private fun reLayoutMyAnswer() {
        // For example, on a phone with a 2000 px screen the panel is 1200 px, and with 120 dp
        // equal to 360 px, maxMarginTop is 840. The drag view is given that limit and then reset.
        val lp = myanswer_root_container.layoutParams
        val maxH = if (AppUtil.isFitPadUI()) {
            UIUtil.getDisplayMetrics(mThis).heightPixels / 2
        } else {
            (HlsApp.getInstance().screenHeight.toDouble() * 3 / 5).toInt()
        }
        lp.height = maxH
        maxMarginTop = maxH - UIUtil.dp2px(mThis, 120f)
        myanswer_root_container.requestLayout()
        drag_view.maxMarginTop = maxMarginTop
        drag_view.resetLayout()
        iv_answer_fold.visibility = View.VISIBLE
    }

    /**
     * Starts as true so the first reLayout in initView sizes the answer panel. resetExercise then
     * sets it to false before the question loads.
     */
    var isAnswered = true
    var fileUrl: String? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        reLayout()
    }

    /**
     * The response JSON is parsed with the app's Gson, and only the text of the first flash_result
     * entry is used. When that list is missing or empty, the result is null.
     */
    private fun getResultText(result: String?): String? {
        var text: String? = null
        val entity = NetPkgUtil.getGson<TencentFlashRecognizerEntity>().fromJson(result, TencentFlashRecognizerEntity::class.java)
        if (null != entity.flash_result && entity.flash_result.isNotEmpty()) {
            text = entity.flash_result[0].text
            LogUtil.writeDebug("识别结果：$text")
        }
        return text
    }
}
