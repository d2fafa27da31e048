/*
 * Shows an exam answer sheet. start() puts the question list and paper structure into companion
 * statics and launches the screen; initData reads them, and handleData counts done and undone
 * questions and fills the two labels. The RecyclerView then lists the paper structure. bindEvent
 * uses those counts to decide whether a submit button appears. Submitting calls KaoShiViewModel,
 * whose LiveData results are observed only once; on success an EventBus event is posted and the
 * screen either opens a report after one second or finishes. onDestroy clears the statics only
 * when the activity is finishing.
 */
package com.dallalor.zenratia.ui.kaoshi.card

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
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

/**
 * 答题卡
 */
class KaoShiCardSheetActivity : AppBaseActivity() {

    /**
     * Tallies filled by handleData. allCount and notDoneCount drive the "未做"/"已做" labels and the
     * submit-button check.
     */
    var allCount = 0    // 一共
    var notDoneCount = 0    // 未完成
    var correctCount = 0    // 做对个数
    var errorCount = 0      // 做错个数
    var unknownCount = 0    // 未判定个数

    /**
     * Set by netDataObserver so the LiveData observers are added only once. Without it, each
     * confirmed submit would add more observers, and one result would dismiss, post and finish
     * several times.
     */
    var isObserver = false

    // 考试数据
    lateinit var kaoshiMainBean: KaoShiMainBean

    private val kaoShiViewModel: KaoShiViewModel by lazy {
        ViewModelProvider(this).get(KaoShiViewModel::class.java)
    }

    override fun initData() {
        super.initData()

        // The statics can be null here, for example after the app's process was recreated; there
        // is then nothing to show.
        if (sPaperArrList == null) {
            finish()
            return
        }

        // Expects the "arg" extra that start() always puts; any other launch path without it fails
        // on this cast.
        kaoshiMainBean = intent.getSerializableExtra("arg") as KaoShiMainBean
        handleData()

        // doType 0 is treated as an exam in progress: it sets examing here and enables submitting
        // in bindEvent. The item click callback does nothing.
        val adapter = KaoShiSheetGroupAdapter(
            kaoshiMainBean.doType
        ) { }
        adapter.examing = kaoshiMainBean.doType == 0
        // Only sPaperArrList was checked above, so this relies on start() having also been given a
        // non-null paper structure.
        adapter.data = sPaperQuestionInfo!!.structure
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = adapter
    }


    override fun getLayoutResId(): Int = R.layout.activity_card_sheet_exam

    override fun bindEvent() {
        super.bindEvent()

        // Uses the counts from handleData; if they were never computed, both are 0 and the button
        // stays hidden. Example: with 10 questions and 0 answered, allCount equals notDoneCount
        // and there is no submit button.
        if (kaoshiMainBean.doType == 0 && allCount != notDoneCount) {
            findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                IDialog.getInstance().showChooseDialog(mThis, null, "确认提交试卷吗?", true,
                    "继续做题", "马上提交"
                ) { which ->
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        if (NetworkUtil.isNetworkAvailable()) {

                            // Observers are registered before the request is sent; netDataObserver
                            // returns at once on later confirmations.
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

    private fun netDataObserver() {
        if (isObserver) {
            return
        }
        isObserver = true
        kaoShiViewModel.errorLiveData.observe(this, Observer {
            dismissProgressDialog()
        })
        // On success, cardID is broadcast. When isShowReport is 1, after 1000 ms the group report
        // (paperType 2) or the plain report opens and this screen finishes; otherwise it finishes
        // at once.
        kaoShiViewModel.finishPaperLiveData.observe(this, Observer {
            dismissProgressDialog()

            EventBus.getDefault().post(EventEntity("kaoshi_sheet_finish_paper", kaoshiMainBean.cardID))

            if (kaoshiMainBean.isShowReport == 1) {
                HlsApp.getInstance().mHandler?.postDelayed({
                    // 跳转报告页面
                    if (kaoshiMainBean.paperType == 2) {
                        // 复合型
                        KaoShiGroupPaperReportActivity.start(mThis, kaoshiMainBean.cardID!!, kaoshiMainBean.examinationID!!)
                    } else {
                        KaoShiPaperReportActivity.start(mThis, kaoshiMainBean.cardID!!, kaoshiMainBean.examinationID!!)
                    }
                    finish()
                }, 1000)
            } else {
                finish()
            }

        })
    }

    /**
     * Counts each question. A missing answer counts as not done. For an objective question,
     * isCorrect 1 is correct, 2 is an error, and null or any other value is unknown. A subjective
     * question with empty text and no attachments is not done; otherwise it is unknown. Example: 5
     * questions, 2 with no answer and 1 empty subjective, gives "未做(3)" and "已做(2)".
     */
    private fun handleData() {
        // With a null or empty list the labels keep their layout text and all counts stay 0.
        if (sPaperArrList == null || sPaperArrList!!.isEmpty()) {
            return
        }
        val arr = sPaperArrList!!
        allCount = arr.size

        val sdf = StringBuilder()
        for (paper in arr) {
            if (paper.answer != null) {
                if (paper.isObjective()) {
                    if (paper.answer.isCorrect == null) {
                        unknownCount = unknownCount + 1
                    } else if (2 == paper.answer.isCorrect) {
                        errorCount++
                    } else if (1 == paper.answer.isCorrect) {
                        correctCount++
                    } else {
                        unknownCount++
                    }
                } else {
                    // 主观题
                    if (paper.answer.answer.isNullOrEmpty()
                        && (paper.answer.attachs == null || paper.answer.attachs.isEmpty())) {
                        notDoneCount++
                    } else {
                        unknownCount++
                    }
                }
            } else {
                notDoneCount++
            }
        }
        // One builder is reused for both labels, so it is emptied before each.
        sdf.setLength(0)
        sdf.append("未做").append('(').append(notDoneCount).append(')')
        findViewById<TextView>(R.id.tv_exercise_not_done).text = sdf.toString()

        // 已做(全部-未完成数)
        sdf.setLength(0)
        sdf.append("已做").append('(').append(allCount - notDoneCount).append(')')
        findViewById<TextView>(R.id.tv_exercise_done).text = sdf.toString()
    }

    override fun onDestroy() {
        super.onDestroy()
        // When the activity is destroyed only to be recreated, the statics are kept so the new
        // instance can read them again.
        if (isFinishing) {
            sPaperArrList = null
            sPaperQuestionInfo = null
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds all rows so they are drawn again for the new configuration.
        val adapter = findViewById<RecyclerView>(R.id.recycler_view).adapter
        adapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * Pass the list and structure to the activity without the Intent. start() sets them,
         * initData and handleData read them, and onDestroy clears them.
         */
        var sPaperArrList: java.util.ArrayList<ExerciseItemBean>? = null
        var sPaperQuestionInfo: PaperQuestionInfo? = null

        fun start(context: Context, kaoshiMainBean: KaoShiMainBean, paperArrList: java.util.ArrayList<ExerciseItemBean>?,
                  paperQuestionInfo: PaperQuestionInfo?) {
            // A null or empty list launches nothing and leaves the statics as they were.
            if (paperArrList.isNullOrEmpty()) {
                return
            }
            sPaperArrList = paperArrList
            sPaperQuestionInfo = paperQuestionInfo
            val intent = Intent(context, KaoShiCardSheetActivity::class.java)
            intent.putExtra("arg", kaoshiMainBean)
            context.startActivity(intent)
        }
    }
}
