package com.dallalor.zenratia.ui.exercise.main

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.report.ExerciseReportActivity
import com.dallalor.zenratia.ui.exercise.sheet.ExerciseCardSheetDialog
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.ExerciseSPUtil
import com.dallalor.zenratia.widget.SingleViewPager
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import java.io.File
import java.io.Serializable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExerciseMainActivity : SelectImageBaseActivity(), TextWatcher {

    companion object {
        private var lastTime = 0L
        var sAnswerList: ArrayList<PaperAnswerBean>? = null
        var sPaperArrList: ArrayList<ExerciseIntro>? = null

        fun start(context: Context, param: ExerciseMainParamBean, aAnswerList: ArrayList<PaperAnswerBean>? = null, aPaperArrList: ArrayList<ExerciseIntro>? = null) {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                return
            }
            val now = System.currentTimeMillis()
            // Rejects a second launch within 800 ms. abs() also rejects one if the clock moved
            // back by less than that. A rejected call leaves lastTime unchanged.
            if (Math.abs(now - lastTime) < 800) {
                LogUtil.writeDebug("太快误操作了")
                return
            }
            lastTime = now
            // The answer and paper lists go through static fields, not the Intent. A later start()
            // overwrites them, and onDestroy sets them back to null.
            sAnswerList = aAnswerList
            sPaperArrList = aPaperArrList
            val intent = Intent(context, ExerciseMainActivity::class.java)
            intent.putExtra("arg", param as Serializable)
            context.startActivity(intent)
        }
    }

    private val MAX_NUMBER = 2
    lateinit var param: ExerciseMainParamBean
    private var mPaperInfo: PaperQuestionInfo? = null
    private var mPaperArrList: ArrayList<ExerciseIntro>? = null
    private var curIndex = 0
    private val myNotesMap = HashMap<String, ArrayList<ExerciseNoteBean>>()
    private var mCardSheetDialog: ExerciseCardSheetDialog? = null
    private var attachs: ArrayList<String>? = null
    private var imgCount = 0

    private var countSuccess = 0
    private var hasSubmitted = false
    private var startRecordTime = 0L
    private var doType = 0
    private var mScrollType = 0
    private var answerChange = false
    private var hasShowedReport = false
    private var collectExerciseChange = false
    lateinit var curPaperQuestion: ExerciseItemBean

    @Deprecated("syntax")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 图片选择结果回调
        if (RESULT_OK == resultCode) {
            if (requestCode == 5) {
                val selectList: ArrayList<LocalMedia>? = PictureSelector.obtainSelectorList(data)
                if (!selectList.isNullOrEmpty()) {
                    imageDatas.clear()

                    if (attachs.isNullOrEmpty())
                        countSuccess = 0
                    else {
                        /*已上传的图片*/
                        attachs
                            ?.filter { !it.isNullOrEmpty() }
                            ?.forEach {
                                val imageBean = ImageBean()
                                imageBean.fileUrl = it
                                imageDatas.add(imageBean)
                            }
                        // countSuccess starts at the full attachs size, including any blank
                        // entries that the filter above skipped.
                        countSuccess = attachs!!.size
                    }

                    selectList.forEach {
                        val imageBean = ImageBean()
                        // realPath is preferred, and path is the fallback when realPath is null or
                        // empty.
                        var path: String = if (it.realPath.isNullOrEmpty()) it.path
                        else {
                            if (it.realPath.isNotEmpty()) {
                                it.realPath
                            } else it.path
                        }
                        // A path without a leading "/" is treated as a URI and resolved to a file
                        // path.
                        if (!path.startsWith("/")) path = FileUriUtils(mThis).getFilePathByUri(Uri.parse(path))
                        val file = File(path)
                        if (file.exists()) {
                            if (AppUtil.isWhiteListImgFormat(file.extension)) {
                                imageBean.localPath = path
                                imageBean.localMedia = it
                                imageDatas.add(imageBean)
                            } else {
                                AppUtil.showImgsNotWhiteList(file.name)
                            }
                        } else {
                            // This runs once for each unreadable file, so several missing files
                            // open settings several times.
                            ToastUtil.showToastShort("照片读取失败，请重新开启一下存储权限")
                            SystemUtil.goIntentSetting(this)
                        }
                    }

                    // imgCount counts only real images, before the add tile is appended.
                    imgCount = imageDatas.size
                    // The "empty_add" tile is added only below MAX_NUMBER (2). One image gives two
                    // entries, image plus tile. Two images give no tile.
                    if (imageDatas.size < MAX_NUMBER) {
                        val imgAdd = ImageBean()
                        imgAdd.localPath = "empty_add"
                        imageDatas.add(imgAdd)
                    }
                    imageAdapter.notifyDataSetChanged()
                    changePicCount()

                    // When tryDo is 0, images are compressed off the main thread.
                    if (param.tryDo == 0) {
                        // 批量压缩一下
                        object : Thread() {
                            override fun run() {
                                super.run()
                                compressAllPic()
                            }
                        }.start()
                    } else {
                        // This is the tryDo branch: nothing is uploaded. The add tile and images
                        // that already have a URL are skipped. Each remaining image uses its local
                        // path as fileUrl and counts as successful.
                        imageDatas.filter { it.localPath != "empty_add" && it.fileUrl.isNullOrEmpty() }.forEach {
                            it.fileUrl = it.localPath
                            it.tryDo = 1
                        }
                        countSuccess = imgCount
                    }
                    answerChange = true
                    updateSubmitBtn()
                }
            }
        }
    }

    // mScrollType 非 0 时拦截所有触摸事件
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return if (mScrollType != 0) true else super.dispatchTouchEvent(ev)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // Text changes can arrive before any question is bound.
        if (!this::curPaperQuestion.isInitialized) return
        // For a subjective question while answering, text equal to the saved answer2 does not
        // count as a change.
        if (doType == 0 && !curPaperQuestion.isObjective) {
            if (curPaperQuestion.answer != null && !curPaperQuestion.answer.answer2.isNullOrEmpty() && curPaperQuestion.answer?.answer2 == s.toString()) {
                return
            }
        }
        answerChange = true
        updateSubmitBtn()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun onBackPressed() {
        if (!mPaperArrList.isNullOrEmpty()) {
            if (param.tryDo == 0) {
                if (doType == 0 && param.serviceType == 2) {
                    IDialog.getInstance()
                        .showChooseDialog(mThis, null, "当前未提交试卷，是否继续退出？", true, "继续做题", "我要退出") {
                            // Only a result of -1 closes the page. Any other result keeps the user
                            // on the paper.
                            if (-1 == it) finish()
                        }
                } else {
                    gotoExerciseReport()
                    super.onBackPressed()
                }
            } else {
                // hasShowedReport limits this report launch to one. param.doType is set to 1
                // before it is passed on.
                if (param.doType == 0 && hasSubmitted && !hasShowedReport) {
                    hasShowedReport = true
                    param.doType = 1
                    ExerciseReportActivity.start(mThis, param, mPaperArrList, mPaperInfo)
                }
                super.onBackPressed()
            }
        } else
            super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        if (doType == 0 && !mPaperArrList.isNullOrEmpty())
            // Timing restarts from server time on every resume while answering.
            startRecordTime = AppUtil.getServerTime()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun setLayoutParams() {
        if (!AppUtil.isFitPadUI()) {
            return
        }
        if (mCardSheetDialog != null) mCardSheetDialog!!.updateSpanCount()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutParams()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopAudio()
        cancelAudioTimer()
        if (hasSubmitted) {
            // The event is posted before the report opens.
            EventBus.getDefault().post(EventEntity("exercise_submit_answer_change", null))
            // 退出时展示解析
            gotoExerciseReport()
        }
        if ((param.serviceType == 2 || param.serviceType == 3) && param.doType == 0 && !mPaperArrList.isNullOrEmpty()) {
            // Keyed by paperFlowID so the next session can restore the position for service types
            // 2 and 3 while answering.
            ExerciseSPUtil.saveInteger("paperFlowID${param.paperFlowID}", curIndex)
        }
        sAnswerList = null
        sPaperArrList = null
        // The listener is detached so the pager no longer points at this activity.
        findViewById<SingleViewPager>(R.id.paper_move_pager).setMoveGestureListener(null)
        ExerciseUtil.clearExerciseRecord()
        mHandler.removeCallbacksAndMessages(null)

        if (collectExerciseChange)
            EventBus.getDefault().post(EventEntity("collect_exercise_change", null))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEvent(event: EventEntity) {
        when (event.key) {
            "mistake_exercise_position" -> {
                // event.value must be an Int, or the cast throws.
                tryGotoPosition(event.value as Int)
            }
            "like_exercise_note" -> {
                findViewById<RecyclerView>(R.id.rv_my_note).adapter?.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_other_note).adapter?.notifyDataSetChanged()
            }
            "add_exercise_note" -> {
                // 新建笔记
                paperViewModel.getMyExerciseNotes(curPaperQuestion.ID)
            }
            "update_exercise_note" -> {
                val bean = event.value as ExerciseNoteBean
                // Matches the note by ID and updates the cached copy in place.
                myNotesMap[curPaperQuestion.ID]?.firstOrNull { bean.ID == it.ID }?.let {
                    it.isPublic = bean.isPublic
                    it.content = bean.content
                }
                findViewById<RecyclerView>(R.id.rv_my_note).adapter?.notifyDataSetChanged()
            }
            "delete_exercise_note" -> {
                val bean = event.value as ExerciseNoteBean

                // Removes using the bean's equals, unlike the update, which matches on ID.
                myNotesMap[curPaperQuestion.ID]?.remove(bean)
                findViewById<RecyclerView>(R.id.rv_my_note).adapter?.notifyDataSetChanged()
                // The "my note" header is hidden when the list is empty or there is no entry for
                // this question.
                if (ListUtil.isEmpty(myNotesMap[curPaperQuestion.ID])) findViewById<TextView>(R.id.tv_my_note).visibility = View.GONE
            }
        }
    }
}
