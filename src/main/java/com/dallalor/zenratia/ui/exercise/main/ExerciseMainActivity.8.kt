package com.dallalor.zenratia.ui.exercise.main

import android.media.MediaPlayer
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenratia.A6072114656807.R
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.ui.ImagePostionAdapter
import com.dallalor.zenratia.ui.ai.AiChatBottomActivity
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.exercise.data.ExerciseCountBean
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.sheet.ExerciseCardSheetDialog
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.ui.login.LoginByWechatActivity
import com.dallalor.zenratia.ui.notes.ExerciseNotesActivity
import com.dallalor.zenratia.ui.paper.AnswerOptionBean
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.ui.paper.main.ExerciseFeedbackActivity
import com.dallalor.zenratia.util.AppUtil

class ExerciseMainActivity : SelectImageBaseActivity(), TextWatcher {
    //试题列表
    private var mPaperArrList: ArrayList<ExerciseIntro>? = null
    lateinit var curPaperQuestion: ExerciseItemBean
    private var wantSubmitPaper = false
    private var hasSubmitted = false
    private var answerChange = false
    private var collectExerciseChange = false
    private var submitPaperIng = false
    private var isCloseTipSubmitPaper = false
    private var mScrollType = 0

    var mCardSheetDialog: ExerciseCardSheetDialog? = null

    private var smAnswerList: ArrayList<PaperAnswerBean>? = null

    private var doType = -1// doType=0,做题模式

    private var mediaPlayer: MediaPlayer? = null
    private var audioStatus = 0
    private var autoNextEx = false
    private val myNotesMap = hashMapOf<String, ArrayList<ExerciseNoteBean>?>()

    var ll_teacher_comment_container: ViewGroup? = null
    var web_view_teacher_comment: WebView? = null
    var rv_grid_teacher_comment: RecyclerView? = null

    private fun showImageAdapter(rv_grid: RecyclerView, urls: ArrayList<String>) {
        if (urls.isNotEmpty()) {
            val imageAdapter =
                    ImagePostionAdapter(object : ImagePostionAdapter.ImagePositionClickListener {
                        override fun clickPic(bean: ImageBean, postion: Int) {
                            showLargeImage(urls, postion)
                        }

                        override fun delPic(bean: ImageBean, postion: Int) {

                        }
                    }, false)

            val imageBeans = arrayListOf<ImageBean>()
            for (imageUrl in urls) {
                // Null and empty URLs are dropped, but the click listener above still passes the
                // full urls list to the pager.
                if (imageUrl?.isNotEmpty() == true) {
                    imageBeans.add(ImageBean().apply { fileUrl = imageUrl })
                }
            }
            imageAdapter.data = imageBeans
            rv_grid.adapter = imageAdapter
            // Six columns on the pad layout, three otherwise.
            val size: Int = if (AppUtil.isFitPadUI()) {
                6
            } else 3
            rv_grid.layoutManager = GridLayoutManager(this, size)
            rv_grid.visibility = View.VISIBLE
        } else {
            rv_grid.visibility = View.GONE
        }
    }

    private fun showLargeImage(urlList: ArrayList<String>, position: Int) {
        // The last argument is true when there are fewer than two images.
        ImagePagerActivity.showActivity(mThis, urlList, position, urlList.size < 2)
    }

    private fun showWebView(webView: WebView, text: String?) {
        AppUtil.setPaperWebView(webView)

        // Consuming the long press stops the WebView text selection menu from appearing.
        webView.setOnLongClickListener { true }
        webView.isLongClickable = false
        webView.visibility = View.VISIBLE
        webView.loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(text), "text/html", "utf-8", null)
    }

    private fun clickOption(item: AnswerOptionBean) {
        if (doType == 0) {
            // Option taps are ignored while mScrollType is nonzero, as are next taps.
            if (this.mScrollType != 0) return
            // Type 2 toggles each option on its own. Any other type keeps exactly one option
            // checked.
            if (curPaperQuestion.questionType == 2) {
                item.check = !item.check
            } else {
                // Tapping the already checked option returns early, so answerChange stays as it is
                // and autoNext is not scheduled a second time.
                if (item.check) return
                curPaperQuestion.options.forEach {
                    it.check = item == it
                }
                if (autoNextEx) {
                    autoNext()
                }
            }
            answerChange = true
            optionAdapter.notifyDataSetChanged()
            handleAnswerContainer()
            updateSubmitBtn()
        }
    }

    private fun submitAndAnimateToNext() {
        // Cleared so that moving to the next question never also submits the whole paper.
        wantSubmitPaper = false
        submitEx(false, 0, true)
        if (doType == 0) {
            ExerciseUtil.doExerciseRecord(mThis)
        }
    }

    private fun autoNext() {
        // The 100 ms delay lets the refresh below run first. If mHandler is null, nothing is
        // posted and the move to the next question does not happen.
        HlsApp.instance.mHandler?.postDelayed({
            submitAndAnimateToNext()
        }, 100)
    }

    private fun noteItemChildClick(item: ExerciseNoteBean) {
        paperViewModel.likeExerciseNotes(item)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Every branch below reads curPaperQuestion, and the lateinit property would throw before
        // the first question is bound.
        if (!this::curPaperQuestion.isInitialized) return
        when (v?.id) {
            R.id.tv_note -> {
                val findViewById = findViewById<TextView>(com.dallalor.zenratia.R.id.tv_empty_exercise)
                // Notes cannot be opened while the empty-exercise placeholder is showing.
                if (findViewById.visibility == View.VISIBLE) {
                    return
                }
                val data = myNotesMap[curPaperQuestion.ID]
                // The list goes through a static field, not the start arguments. It is null when
                // no notes are cached for this question ID.
                ExerciseNotesActivity.sDatas = data
                ExerciseNotesActivity.start(
                        mThis,
                        null,
                        null,
                        curPaperQuestion.ID,
                        curPaperQuestion.subjectID
                )
            }
            R.id.rl_tip_submit_paper -> {
                isCloseTipSubmitPaper = true
                findViewById<RelativeLayout>(com.dallalor.zenratia.R.id.rl_tip_submit_paper).visibility = View.GONE
            }
            R.id.tv_pre -> submitEx(true)
            R.id.tv_next -> {
                if (mScrollType != 0) return
                submitAndAnimateToNext()
            }
            R.id.tv_share -> {
                share()
            }
            R.id.tv_feedback_err -> {
                if (!loginState) {
                    LoginByWechatActivity.start(mThis)
                    return
                }
                ExerciseFeedbackActivity.start(
                        mThis,
                        curPaperQuestion.ID,
                        curPaperQuestion.subjectID
                )
            }

            R.id.ll_content_container -> {
                KeyBoardUtil.hideKeyBoard(mThis)
            }

            R.id.iv_audio -> {
                // In this handler, 1 means playing and 4 means paused. States 0, 2 and 3 start
                // playback through playAudio.
                when (audioStatus) {
                    0, 2, 3 -> {
                        playAudio()
                    }
                    // playing
                    1 -> {
                        mediaPlayer?.pause()
                        audioStatus = 4
                        updateAudioView()
                    }
                    // paused
                    4 -> {
                        mediaPlayer?.start()
                        audioStatus = 1
                        updateAudioView()
                    }
                }
            }
            R.id.tv_card -> {
                gotoAnswerSheet()
            }
            R.id.iv_act_title_right -> {
                if (doType == 0) {
                    ExerciseUtil.setExerciseNumber(this.mThis)
                } else {
                    share()
                }
            }
            com.dallalor.core.R.id.tv_submit -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }

                if (!this::curPaperQuestion.isInitialized) return
                if (param.tryDo == 0) {
                    // While a paper submission is running, a second tap only schedules message 2
                    // after 8000 ms and never starts another submission.
                    if (submitPaperIng) {
                        mHandler.sendEmptyMessageDelayed(2, 8000)
                        LogUtil.writeDebug("正在提交试卷")
                        return
                    }
                    if (hasSubmitted) {
                        when (curPaperQuestion.isSingleChoiceObjective()) {
                            true -> submitPaper()
                            false -> {
                                // An unsaved answer change is saved through submitEx with
                                // wantSubmitPaper set, instead of calling submitPaper directly.
                                if (answerChange) {
                                    showProgressDialog()
                                    wantSubmitPaper = true
                                    submitEx(false)
                                } else {
                                    submitPaper()
                                }
                            }
                        }
                    } else {
                        when (curPaperQuestion.isSingleChoiceObjective()) {
                            true -> {
                                // Here a single-choice objective paper can be handed in only when
                                // serviceType is 0, studyType is "4" and smAnswerList has at least
                                // one entry.
                                when (param.serviceType == 0 && param.studyType == "4") {
                                    true -> {
                                        if (smAnswerList.isNullOrEmpty()) {
                                            ToastUtil.showToastShort("你还没有作答")
                                        } else {
                                            // hasSubmitted must be set before calling submitPaper,
                                            // which returns without doing anything while it is
                                            // false.
                                            hasSubmitted = true
                                            submitPaper()
                                        }
                                    }
                                    else -> {
                                        ToastUtil.showToastShort("你还没有作答")
                                    }
                                }
                            }
                            false -> {
                                if (answerChange) {
                                    wantSubmitPaper = true
                                    showProgressDialog()
                                    submitEx(false)
                                } else {
                                    ToastUtil.showToastShort("你还没有作答")
                                }
                            }
                        }
                    }
                } else {
                    // In try mode, the report opens only after something was submitted. The
                    // activity then finishes so back does not return here.
                    if (!hasSubmitted) {
                        ToastUtil.showToastShort("你还没有作答")
                    } else {
                        gotoExerciseReport()
                        this.finish()
                    }
                }
            }

            R.id.lav_ai_chat_entry -> {
                AiChatBottomActivity.start(this.mThis)
            }

            R.id.iv_collect_exercise -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    if (curPaperQuestion.isCollection == 1) {
                        // isCollection == 1 means the question is collected, so this tap removes
                        // it (type 5). Only removal sets collectExerciseChange.
                        userViewModel.delCollect(curPaperQuestion.ID, 5)
                        collectExerciseChange = true
                    } else {
                        userViewModel.collectExercise(
                                curPaperQuestion.ID,
                                curPaperQuestion.subjectID
                        )

                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
            else -> {

            }
        }
    }

    private fun submitPaper() {
        val param = param
        // Does nothing unless an answer has already been submitted and param.doType is 0. The
        // local param is read once so the checks below all use the same value.
        if (hasSubmitted && param.doType == 0) {
            if (param.serviceType == 2) {
                // an answer is still being uploaded
                var hasSubmitting = false
                mPaperArrList?.forEach { intro ->
                    if (intro.exItem?.answer == null && intro.tmpAnswer != null && intro.submitStatus == 3) {
                        hasSubmitting = true
                    }
                }
                if (hasSubmitting) {
                    // Clearing the in-progress flag lets a later tap on submit try again once the
                    // uploads finish.
                    submitPaperIng = false
                    ToastUtil.showToastShort("还有答案正在提交，请稍后。。。")
                } else {
                    val bean: ExerciseCountBean = ExerciseUtil.computeNumber(mPaperArrList)
                    if (bean.allCount == bean.doneCount) {
                        submitHomeWork()
                    } else {
                        IDialog.getInstance().showChooseDialog(
                                mThis,
                                null,
                                "剩余" + bean.notDoneCount + "道未填写或者未提交答案，是否继续提交?",
                                true,
                                "取消",
                                "交卷"
                        ) { which ->
                            if (-1 == which) {
                                submitHomeWork()
                            }
                        }
                    }
                }
            } else {
                // Service types other than 2 skip the upload check and open the report directly.
                gotoExerciseReport()
                finish()
            }
        }
    }
}
