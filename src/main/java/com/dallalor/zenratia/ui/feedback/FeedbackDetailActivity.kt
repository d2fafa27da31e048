/*
 * Shows one feedback entry in an activity: its text, type, time, status, attached images, any
 * reply, and optionally the exercise question it refers to, with a small audio player. The screen
 * starts by asking UserViewModel for the detail by the ID from the intent; the LiveData observers
 * then call fillData and, when a question with an ID is present, fillExercise, which calls
 * updateAnswer. The audio part works as a small state machine: playAudio creates and prepares a
 * MediaPlayer, a CountDownTimer polls its position once a second into handleAudioTime, and
 * stopAudio releases it. The StringBuilder sb is shared scratch space for fillData, updateAnswer
 * and handleAudioTime, and each of them clears it before use.
 */
package com.dallalor.zenratia.ui.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.SeekBar

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.FeedbackDetailBean
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.FileAttach
import com.dallalor.zenratia.ui.ImagePostionAdapter
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.ui.paper.main.PaperAnswerOptionAdapter
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_feedback_detail.*

import java.text.DecimalFormat

class FeedbackDetailActivity : AppBaseActivity() {
    private val userViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var optionAdapter: PaperAnswerOptionAdapter
    var feedbackID: String? = null
    var feedbackDetailBean: FeedbackDetailBean? = null
    var exerciseItemBean: ExerciseItemBean? = null
    /**
     * Shared scratch buffer; every user resets its length to 0 first, so no text carries over
     * between them.
     */
    val sb = StringBuilder()
    // 0 停止，1 播放中，2 播放完成，3 出错
    var audioStatus = 0
    var mediaPlayer: MediaPlayer? = null
    var timeDF: DecimalFormat? = null
    var audioDuration: Int = 0
    /**
     * True while the user holds the seek bar thumb; handleAudioTime then stops writing progress so
     * the thumb is not pulled away from the finger.
     */
    var seekbarDrag = false
    /**
     * Used only as a once-a-second ticker for the playback clock, not for its countdown.
     */
    private var audioTimer: CountDownTimer? = null
    /**
     * URLs of the feedback's own images and of the reply's images, in the same order as the grid
     * items, so a grid position can index them directly.
     */
    val askUrlList = ArrayList<String>()
    val ansUrlList = ArrayList<String>()

    companion object {
        fun start(context: Context, feedbackID: String?) {
            // Null or empty IDs are turned away here with a toast, so an activity opened through
            // this method always has a non-empty "arg" extra for refreshData.
            if (feedbackID.isNullOrEmpty()) {
                ToastUtil.showToastShort("ID为空")
                return
            }
            val intent = Intent(context, FeedbackDetailActivity::class.java)
            intent.putExtra("arg", feedbackID)
            // Starting an activity from a non-Activity context such as the application needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_feedback_detail
    }

    override fun initData() {
        super.initData()
        feedbackID = intent.getStringExtra("arg")

        loadPageHolder = LoadPageHolder(fl_container)
        loadPageHolder.setBackgroundClickEnable(false)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        iv_audio.setOnClickListener(this)
        seek_bar_audio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (!seekBar.isSelected()) {
                    seekBar.setSelected(true)
                }
                seekbarDrag = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (seekBar.isSelected()) {
                    seekBar.setSelected(false)
                }
                seekbarDrag = false
                // The seek bar max is set to the duration in milliseconds, so progress is already
                // a millisecond position that seekTo accepts as is.
                mediaPlayer?.seekTo(seekBar.progress)
            }
        })

        userViewModel.errorLiveData.observe(this) {
            showEmptyOrError(loadPageHolder, it)
        }
        userViewModel.feedbackDetailLiveData.observe(this) {
            feedbackDetailBean = it
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            fillData()

            // The exercise section is only filled when the question has a non-empty ID; otherwise
            // its views keep their layout defaults.
            if (it.question?.ID != null && it.question?.ID!!.isNotEmpty()) {
                exerciseItemBean = it.question
                fillExercise()
            }

        }

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.iv_audio -> {
                playAudio()
            }
        }
    }

    fun fillData() {
        val data = feedbackDetailBean ?: return
        tv_content.text = data.feedbackContent
        // The span offsets depend on the prefix lengths: "类型：" is 3 characters and "反馈时间：" is 5,
        // so only the appended value gets the colour. A null value is appended as the text "null"
        // by StringBuilder.
        sb.setLength(0)
        sb.append("类型：").append(data.questionName)
        val spanType = SpannableString(sb.toString())
        spanType.setSpan(ForegroundColorSpan(HlsApp.mainColor), 3, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_type.text = spanType
        sb.setLength(0)
        sb.append("反馈时间：").append(data.createdAt)
        val spanTime = SpannableString(sb.toString())
        spanTime.setSpan(ForegroundColorSpan(resources.getColor(R.color.gray9)), 5, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_time.text = spanTime
        // Status values other than "0", "1" and "2" leave the background as it was; the label text
        // is still set below.
        when (data.feedbackStatus) {
            "0" -> {
                tv_status.setBackgroundResource(R.drawable.ic_bg_status_gray)
            }
            "1" -> {
                tv_status.setBackgroundResource(R.drawable.ic_bg_work_checked)
            }
            "2" -> {
                tv_status.setBackgroundResource(R.drawable.ic_bg_work_readed)
            }
        }
        tv_status.text = data.feedbackStatusTxt
        //问题的图片
        showImageAdapter(rv_grid_image, data.attachs, true)
        //回复的内容与图片
        if ((data.reply.isNullOrEmpty()) && data.replyAttachs.isNullOrEmpty()) {
            cl_reply.visibility = View.GONE
            return
        } else {
            cl_reply.visibility = View.VISIBLE
        }
        if (data.reply != null && data.reply!!.isNotEmpty()) {
            tv_reply.visibility = View.VISIBLE
            tv_reply.text = data.reply
        } else {
            tv_reply.visibility = View.GONE
        }
        //回复问题的图片
        showImageAdapter(rv_reply_image, data.replyAttachs, false)
    }

    private fun showImageAdapter(
        recyclerView: RecyclerView,
        images: ArrayList<FileAttach>?,
        isAsk: Boolean
    ) {
        // The URL list for this grid is cleared first, so a reload does not leave URLs from the
        // previous data behind.
        if (isAsk) {
            askUrlList.clear()
        } else {
            ansUrlList.clear()
        }
        if ((images.isNullOrEmpty())) {
            recyclerView.visibility = View.GONE
            return
        }

        val adapter = ImagePostionAdapter(object :
            ImagePostionAdapter.ImagePositionClickListener {
            // The listener reads the list when the tap happens, so it always sees the URLs from
            // the latest call for the same grid.
            override fun clickPic(bean: ImageBean, postion: Int) {
                if (isAsk) {
                    showLargeImage(askUrlList, postion)
                } else {
                    showLargeImage(ansUrlList, postion)
                }
            }

            override fun delPic(bean: ImageBean, postion: Int) {}
        }, false)

        val webList = ArrayList<ImageBean>()
        // Items and URLs are added in the same loop, so the adapter position of an image equals
        // its index in the URL list.
        for (file in images) {
            val imageBean = ImageBean()
            imageBean.fileAttach = file
            webList.add(imageBean)
            if (isAsk) {
                askUrlList.add(file.fileUrl)
            } else {
                ansUrlList.add(file.fileUrl)
            }
        }
        adapter.data = webList
        recyclerView.adapter = adapter
        // Six columns on the pad layout, three otherwise.
        val count = if (AppUtil.isFitPadUI()) 6 else 3
        val layoutManager = GridLayoutManager(this, count)
        recyclerView.layoutManager = layoutManager
        recyclerView.visibility = View.VISIBLE
    }

    fun showLargeImage(urlList: ArrayList<String>, position: Int) {
        // The last argument is true only when the list holds 0 or 1 URL.
        ImagePagerActivity.showActivity(mThis, urlList, position, urlList.size < 2)
    }

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        // The result arrives through feedbackDetailLiveData or errorLiveData, which bindEvent
        // observes.
        userViewModel.getFeedbackDetail(feedbackID!!)
    }

    private fun fillExercise() {
        // The empty note is shown only when the stem, reference and parse are all null or empty; a
        // bean with any one of them goes on to be rendered.
        if ((exerciseItemBean == null) ||
            ((exerciseItemBean!!.stem.isNullOrEmpty()) &&
                    (exerciseItemBean!!.reference.isNullOrEmpty()) &&
                    (exerciseItemBean!!.parse.isNullOrEmpty()))
        ) {
            tv_exercise_empty.visibility = View.VISIBLE
            return
        }
        val bean = exerciseItemBean!!
        ll_exercise_container.visibility = View.VISIBLE
        if (StringUtil.isEmpty(bean.topic?.topic)) {
            web_view_subject.visibility = View.GONE
        } else {
            web_view_subject.visibility = View.VISIBLE
            AppUtil.setWebView(web_view_subject)
            // Returning true consumes the long press, so the web view's own long-press handling
            // does not run.
            web_view_subject.setOnLongClickListener {
                return@setOnLongClickListener true
            }
            web_view_subject.isLongClickable = false
            web_view_subject.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(bean.topic?.topic),
                "text/html",
                "utf-8",
                null
            )

        }
        //音频
        if (StringUtil.isEmpty(bean.topic?.audio)) {
            ll_audio_container.visibility = View.GONE
        } else {
            ll_audio_container.visibility = View.VISIBLE
            // Releases any player from a previous load and resets audioStatus to 0, so the icon
            // shown next is the play icon.
            stopAudio()
            updateAudioView()
        }
        tv_question_types.text = AppUtil.getExerciseTypeText(bean.questionType)
        AppUtil.setWebView(web_view_question)
        web_view_question.setOnLongClickListener {
            return@setOnLongClickListener true
        }
        web_view_question.isLongClickable = false
        web_view_question.visibility = View.VISIBLE
        web_view_question.loadDataWithBaseURL(
            null,
            AppUtil.getPaperHtmlData(bean.stem),
            "text/html",
            "utf-8",
            null
        )
        //绑定解析
        updateAnswer()
    }

    /**
     * 解析答案
     */
    private fun updateAnswer() {
        val item = exerciseItemBean!!
        // Objective answers are shown as option letters; subjective ones are loaded as HTML from
        // the first reference entry.
        if (item.isObjective) {
            optionAdapter = PaperAnswerOptionAdapter()
            optionAdapter.data = item.options
            rv_answer_option.adapter = optionAdapter
            rv_answer_option.visibility = View.VISIBLE
            ll_objective_standard.visibility = View.VISIBLE
            web_view_standard_answer.visibility = View.GONE
            tv_web_answer_title.visibility = View.GONE
            var data = ""
            try {
                // Reference entries are index strings: "0" maps to 'A' and "27" to 'b'. For type
                // 2, ["0","2"] gives "A,C". An empty list in type 2 makes deleteCharAt(-1) throw,
                // and a non-numeric or out-of-range index throws too; the catch then leaves data
                // empty, so the label reads "参考答案: ". Question types other than 1, 2 and 3 also
                // leave it empty.
                when (item.questionType) {
                    1, 3 -> {
                        //单选 判断
                        if (!item.reference.isNullOrEmpty()) {
                            val selectIndex = item.reference[0]
                            data = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[selectIndex.toInt()].toString()
                        }
                    }
                    2 -> {
                        //多选
                        sb.setLength(0)
                        for (selectIndex in item.reference) {
                            sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[selectIndex.toInt()]).append(",")
                        }
                        sb.deleteCharAt(sb.length - 1)
                        data = sb.toString()
                    }
                }
            } catch (e: Exception) {
                LogUtil.writeDebug("异常了:$e")
            }
            tv_standard_answer.text = "参考答案: $data"

        } else {
            //主观题
            ll_objective_standard.visibility = View.GONE
            val referenceEssay =
                if (item.reference.isNullOrEmpty()) "" else item.reference[0]
            //参考答案
            val data = if (StringUtil.isEmpty(referenceEssay)) {
                "无"
            } else referenceEssay
            web_view_standard_answer.visibility = View.VISIBLE
            AppUtil.setWebView(web_view_standard_answer)
            web_view_standard_answer.setOnLongClickListener {
                return@setOnLongClickListener true
            }
            web_view_standard_answer.isLongClickable = false
            web_view_standard_answer.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(data),
                "text/html",
                "utf-8",
                null
            )
            rv_answer_option.visibility = View.GONE
            tv_web_answer_title.visibility = View.VISIBLE
        }
        // With a parse, it is shown as HTML and the plain text view is hidden; without one, the
        // text view shows "暂无解析" instead.
        if (!item.parse.isNullOrEmpty() && item.parse!!.isNotEmpty()) {
            AppUtil.setWebView(web_view_analyze)
            web_view_analyze.setOnLongClickListener {
                return@setOnLongClickListener true
            }
            web_view_analyze.isLongClickable = false
            //答案解析
            tv_analyze.visibility = View.GONE
            web_view_analyze.visibility = View.VISIBLE
            web_view_analyze.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(item.parse),
                "text/html",
                "utf-8",
                null
            )
        } else {
            web_view_analyze.visibility = View.GONE
            tv_analyze.visibility = View.VISIBLE
            tv_analyze.text = "暂无解析"
        }

        ll_answer_container.visibility = View.VISIBLE
    }

    private fun updateAudioView() {
        when (audioStatus) {
            0 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_play)
            }
            1 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_pause)
            }
            // States 2 and 3 show the play icon, like 0, so finished or failed audio can be played
            // again.
            2, 3, 4 -> {
                iv_audio.setImageResource(R.drawable.icon_audio_play)
            }
        }
    }

    private fun playAudio() {
        // The listeners are attached only when a new player is created; stopAudio sets mediaPlayer
        // to null, so each play after a stop builds a fresh player.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setOnPreparedListener { mp ->
                audioDuration = mediaPlayer!!.duration
                seek_bar_audio.max = audioDuration
                mediaPlayer?.start()
                handleAudioTime(0)
                startAudioTimer((60 * 60 * 24 * 1000).toLong())
            }
            mediaPlayer!!.setOnCompletionListener { mp ->
                audioStatus = 2
                cancelAudioTimer()
                updateAudioView()
                stopAudio()
                handleAudioTime(0)
            }
            mediaPlayer!!.setOnErrorListener { mp, what, extra ->
                audioStatus = 3
                cancelAudioTimer()
                updateAudioView()
                stopAudio()
                handleAudioTime(0)
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return@setOnErrorListener true
            }
            seekbarDrag = false
            mediaPlayer!!.setOnSeekCompleteListener { mp -> seekbarDrag = false }
        }
        // MediaPlayer accepts setDataSource only in its idle state. A tap while a player is
        // already prepared therefore throws here, and the catch releases the player, which is how
        // a second tap ends playback.
        audioStatus = 1
        updateAudioView()
        try {
            mediaPlayer?.setDataSource(exerciseItemBean?.topic?.audio)
            mediaPlayer?.prepareAsync()

        } catch (e: Exception) {
            stopAudio()
            cancelAudioTimer()
            updateAudioView()
        }
    }

    private fun stopAudio() {
        // In state 0 there is nothing to release. stop() can throw when the player was never
        // prepared, so it is wrapped, and release still runs afterwards.
        if (audioStatus != 0) {
            try {
                mediaPlayer?.stop()
            } catch (ee: Exception) {
            }
            mediaPlayer?.release()
            mediaPlayer = null
            audioStatus = 0
        }
    }

    private fun startAudioTimer(millis: Long) {
        if (audioTimer != null) {
            audioTimer!!.cancel()
        }
        audioTimer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (mediaPlayer != null) {
                    val curPos = mediaPlayer!!.currentPosition
                    // A position of 0 is skipped, so the clock set to 0 by the prepared listener
                    // is not rewritten.
                    if (curPos > 0) {
                        handleAudioTime(curPos)
                    }
                }
            }

            override fun onFinish() {}
        }
        audioTimer!!.start()
    }

    fun handleAudioTime(curPos: Int) {
        if (timeDF == null) {
            timeDF = DecimalFormat("00")
        }

        if (!seekbarDrag) {
            seek_bar_audio.progress = curPos
        }

        // Example: curPos 125400 ms gives 125 s, that is 2 min 5 s, and audioDuration 3723000
        // gives 62 min 3 s, so the label reads "02:05/62:03". The "00" pattern pads to two digits
        // but does not cap minutes.
        val curSecond = curPos / 1000 // 秒
        val curMin = curSecond / 60 // 分
        val curS = curSecond % 60
        val maxSecond = audioDuration / 1000 // 秒
        val maxMin = maxSecond / 60 // 分
        val maxS = maxSecond % 60
        sb.setLength(0)
        sb
            .append(timeDF!!.format(curMin.toLong()))
            .append(":")
            .append(timeDF!!.format(curS.toLong()))
            .append("/")
            .append(timeDF!!.format(maxMin.toLong()))
            .append(":")
            .append(timeDF!!.format(maxS.toLong()))
        tv_audio_time.text = sb.toString()
    }

    private fun cancelAudioTimer() {
        if (audioTimer != null) {
            audioTimer!!.cancel()
        }
        audioTimer = null
    }

    /**
     * Releasing the player and cancelling the timer here stops ticks and callbacks from touching
     * the views after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopAudio()
        cancelAudioTimer()
    }
}
