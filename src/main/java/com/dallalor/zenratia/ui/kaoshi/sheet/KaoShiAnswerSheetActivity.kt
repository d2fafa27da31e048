/*
 * Shows an exam answer sheet: it tallies each question's answer state, shows the counts, lists the
 * paper structure, and lets the user jump back to a question or submit the paper. start() puts the
 * question list and structure into companion statics and passes only the bean and index as extras.
 * initData reads these, handleData fills the counters, and bindEvent then uses those counters to
 * decide whether submit is offered, so it depends on initData having run first. Tapping a list
 * item posts its position on EventBus and closes the screen. A confirmed submit observes the view
 * model once, posts a finish event, then either opens a report after a delay or just closes.
 */
package com.dallalor.zenratia.ui.kaoshi.sheet

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.ui.kaoshi.KaoShiMainBean
import com.dallalor.zenratia.ui.kaoshi.report.KaoShiGroupPaperReportActivity
import com.dallalor.zenratia.ui.kaoshi.report.KaoShiPaperReportActivity
import com.dallalor.zenratia.viewmodel.KaoShiViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 考试 答题卡
 */
class KaoShiAnswerSheetActivity : AppBaseActivity() {

    /**
     * These statics carry the question list and paper structure into the screen. They are set by
     * start() and cleared in onDestroy() once the screen is finishing, so a fresh instance with no prior start() finds them
     * null.
     */
    companion object {
        var sPaperArrList: ArrayList<ExerciseItemBean>? = null
        var sPaperQuestionInfo: PaperQuestionInfo? = null


        fun start(
            context: Context,
            kaoshiMainBean: KaoShiMainBean,
            curIndex: Int,
            paperArrList: ArrayList<ExerciseItemBean>?,
            paperQuestionInfo: PaperQuestionInfo?
        ) {

            // A null or empty list returns without launching, and the statics keep whatever they
            // held before.
            paperArrList ?: return
            if (paperArrList.isEmpty()) return
            // The list and structure go through statics rather than the Intent; only the bean and
            // the index go as extras, under "arg" and "arg1".
            sPaperArrList = paperArrList;
            sPaperQuestionInfo = paperQuestionInfo;

            val intent = Intent(context, KaoShiAnswerSheetActivity::class.java)
            intent.putExtra("arg", kaoshiMainBean)
            intent.putExtra("arg1", curIndex)
            context.startActivity(intent)
        }
    }

    /**
     * Created lazily on first use, so no view model exists until a submit is confirmed.
     */
    private val kaoShiViewModel by lazy {
        ViewModelProvider(this).get(
            KaoShiViewModel::class.java
        )
    }

    var curIndex = 0

    /**
     * Every question falls into exactly one of correctCount, errorCount, unknownCount or
     * notDoneCount, so together they add up to allCount.
     */
    var allCount = 0
    var correctCount = 0
    var errorCount = 0
    var notDoneCount = 0
    var unknownCount = 0

    lateinit var kaoshiMainBean: KaoShiMainBean

    override fun getLayoutResId(): Int {
        return R.layout.activity_answer_sheet_exam
    }

    override fun initData() {
        super.initData()

        // The statics are empty when the screen opens without a prior start() or after they were
        // cleared, so it closes at once.
        if (null == sPaperArrList) {
            finish()
            return
        }

        kaoshiMainBean = intent.getSerializableExtra("arg") as KaoShiMainBean
        curIndex = intent.getIntExtra("arg1", 0)

        handleData()

        // doType 0 shows only the done and not-done row; doType 1 shows the correct, wrong,
        // not-done and subjective row plus the tip; any other value hides all three.
        if (kaoshiMainBean.doType == 0 || kaoshiMainBean.doType == 1) {
            if (kaoshiMainBean.doType == 0) {
                findViewById<LinearLayout>(R.id.ll_examing_count).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_statistics_count).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_statistics_count).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_examing_count).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_examing_count).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_statistics_count).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
        }

        // The callback gets the tapped item and takes its position in the flat list with indexOf,
        // which gives -1 if the item is not there. It posts that position and closes the sheet.
        val adapter1 = AnswerSheetGroupAdapter(kaoshiMainBean.doType) { it1 ->
            sPaperArrList?.let {
                EventBus.getDefault()
                    .post(EventEntity("answer_sheet_position", it.indexOf(it1)))
            }
            finish()

        }
        // The sheet lists the paper's grouped structure, not the flat question list that was used
        // for counting.
        adapter1.examing = kaoshiMainBean.doType == 0
        adapter1.data = sPaperQuestionInfo!!.structure
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter1

    }

    override fun bindEvent() {
        super.bindEvent()

        // Submit is offered only in exam mode and only if at least one question is done; with 5
        // questions and all 5 not done, the button stays hidden.
        if (kaoshiMainBean.doType == 0 && allCount != notDoneCount) {//考试模式才有本次提交功能
            findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                IDialog.getInstance().showChooseDialog(
                    mThis,
                    null,
                    "确认提交试卷吗?",
                    true,
                    "继续做题",
                    "马上提交",
                ) {
                    // Only the callback value -1 sends the paper; any other value leaves the
                    // dialog without submitting.
                    if (-1 == it) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            // Observers are attached before the request is sent, so its result
                            // reaches them.
                            netDataObserver()
                            showProgressDialog()
                            kaoShiViewModel.submitKaoShiPaper(kaoshiMainBean.cardID!!)
                        } else {
                            ToastUtil.showNetUnAvailableToast()
                        }
                    }
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
        }
    }

    /**
     * Set once the observers are attached, so later submit taps do not add a second set.
     */
    var isObserver = false;
    private fun netDataObserver() {
        if (isObserver) return
        isObserver = true

        kaoShiViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }
        // On success the progress dialog is closed and the card ID is posted. If isShowReport is
        // 1, after 1000 ms a group report opens for paperType 2, or a plain report for any other
        // type, and then the sheet closes. Otherwise the sheet closes at once.
        kaoShiViewModel.finishPaperLiveData.observe(this) {
            dismissProgressDialog()

            EventBus.getDefault()
                .post(EventEntity("kaoshi_sheet_finish_paper", kaoshiMainBean.cardID))

            if (1 == kaoshiMainBean.isShowReport) {
                HlsApp.instance.mHandler?.postDelayed(
                    {
                        if (kaoshiMainBean.paperType == 2) {
                            KaoShiGroupPaperReportActivity.start(
                                mThis, kaoshiMainBean.cardID!!, kaoshiMainBean.examinationID!!
                            )

                        } else {
                            KaoShiPaperReportActivity.start(
                                mThis, kaoshiMainBean.cardID!!, kaoshiMainBean.examinationID!!
                            )
                        }
                        finish()
                    }, 1000
                )

            } else {
                finish()
            }
        }
    }

    private fun handleData() {

        sPaperArrList?.let {
            // An empty list leaves every counter at 0 and the labels unchanged.
            if (it.isEmpty()) return
            allCount = it.size

            val buildStr = StringBuilder()
            sPaperArrList?.forEach { it1 ->
                if (null != it1.answer) {
                    // For an objective question, isCorrect 1 counts as correct, 2 as wrong, and
                    // any other value as unknown.
                    if (it1.isObjective) {//客观题
                        when (it1.answer.isCorrect) {
                            1 -> {
                                correctCount++
                            }
                            2 -> {
                                errorCount++
                            }
                            else -> {
                                unknownCount++
                            }
                        }
                    } else {//主观题
                        // A subjective question with either text or attachments goes into
                        // unknownCount, which is shown as the subjective count. One with neither
                        // counts as not done.
                        if (!it1.answer.answer.isNullOrEmpty() || !(it1.answer.attachs.isNullOrEmpty())) {
                            unknownCount++
                        } else {
                            notDoneCount++
                        }
                    }
                } else {
                    notDoneCount++
                }
            }
            // The same builder is reused for each label, so it is cleared before each one is
            // built.
            buildStr.setLength(0)
            findViewById<TextView>(R.id.tv_correct_count).text =
                buildStr.append("正确(").append(correctCount).append(")").toString()

            buildStr.setLength(0)
            findViewById<TextView>(R.id.tv_error_count).text =
                buildStr.append("错误(").append(errorCount).append(")").toString()

            buildStr.setLength(0)
            findViewById<TextView>(R.id.tv_not_done_count).text =
                buildStr.append("未做(").append(notDoneCount).append(")").toString()

            // The builder is not cleared here, so this label gets the same not-done text as the
            // one above.
            findViewById<TextView>(R.id.tv_examing_not_done).text =
                buildStr.toString()

            buildStr.setLength(0)
            findViewById<TextView>(R.id.tv_unknown_count).text =
                buildStr.append("主观题(").append(unknownCount).append(")").toString()

            buildStr.setLength(0)
            // Done is the total minus the not-done count: for 10 questions with 3 not done, this
            // shows 7.
            findViewById<TextView>(R.id.tv_examing_done).text =
                buildStr.append("已做(").append(allCount - notDoneCount).append(")").toString()
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // The statics are cleared only when the screen is really finishing, so a recreated
        // instance, for example after rotation, still finds its data.
        if (isFinishing) {
            sPaperArrList = null;
            sPaperQuestionInfo = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        val key = event.key
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinding every item lets the rows redraw for the new configuration without rebuilding
        // the adapter.
        findViewById<RecyclerView>(R.id.recycler_view).adapter?.notifyDataSetChanged()
    }
}
