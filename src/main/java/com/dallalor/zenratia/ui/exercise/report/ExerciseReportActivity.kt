/*
 * Shows the result report after an exercise session: counts of right, wrong, subjective and undone
 * questions, plus an answer sheet that opens per-question analysis or starts another round. The
 * caller hands over the question list (and optionally a paper structure) through companion fields
 * before launching, while the intent carries only the parameter bean. initData reads both, picks a
 * grid sheet or a paper-structure sheet, and then calls setLayoutManager and fillData, which read
 * those companion fields. Clicks on the sheet, the error-analysis button and the continue button
 * all end in ExerciseMainActivity with a bean built from param.
 */
package com.dallalor.zenratia.ui.exercise.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.ui.exercise.adapter.ExerciseAnswerSheetAdapter
import com.dallalor.zenratia.ui.exercise.adapter.PaperSheetAdapter
import com.dallalor.zenratia.ui.exercise.data.ExerciseCountBean
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainActivity
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.EBankViewModel

/**
 * Report screen; sExIntroList must be set before it is created, since initData and fillData read
 * it directly.
 */
class ExerciseReportActivity : AppBaseActivity() {

    /**
     * Created lazily on first use in bindEvent, so observers attach to a view model scoped to this
     * activity.
     */
    private val eBankViewModel: EBankViewModel by lazy { ViewModelProvider(this)[EBankViewModel::class.java] }

    companion object {
        /**
         * Shared state set by start and cleared in onDestroy only when the activity is finishing,
         * so a recreated instance still finds the same list.
         */
        var sExIntroList: ArrayList<ExerciseIntro>? = null
        /**
         * When non-null, the sheet is shown by section with PaperSheetAdapter instead of as a flat
         * grid.
         */
        var sPaperInfo: PaperQuestionInfo? = null

        /**
         * Launches the report; with a null or empty exIntros nothing is stored and no activity
         * starts.
         */
        fun start(
            context: Activity, param: ExerciseMainParamBean,
            exIntros: ArrayList<ExerciseIntro>?, paperInfo: PaperQuestionInfo? = null
        ) {
            // Bail out early so the static fields keep whatever they held before.
            if (exIntros.isNullOrEmpty()) {
                return
            }
            // Stored statically rather than in the intent; only the parameter bean is serialized
            // as "arg".
            sExIntroList = exIntros
            sPaperInfo = paperInfo
            val intent = Intent(context, ExerciseReportActivity::class.java)
            intent.putExtra("arg", param)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in initData from the intent extra; every later method reads it and
     * gotoExerciseAnalysis mutates it before passing it on.
     */
    lateinit var param: ExerciseMainParamBean
    var mAdapter: ExerciseAnswerSheetAdapter? = null
    /**
     * Result of ExerciseUtil.computeNumber, filled by fillData and read by gotoExerciseAnalysis
     * for the all-correct and no-error checks.
     */
    var mCountBean: ExerciseCountBean? = null
    var mPaperAdapter: PaperSheetAdapter? = null


    /** 是否从接口中获取学习参数  */
    var reqIngStudyParam = false

    /**
     * selfStatusBarColor is set before super.onCreate so the base class sees it during its own
     * setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_exercise_report
    }

    override fun initData() {
        super.initData()
        // Throws if the extra is missing or of another type, so start is the expected entry point.
        val param: ExerciseMainParamBean = intent.getSerializableExtra("arg") as ExerciseMainParamBean
        this.param = param
        if (!ExerciseReportActivity.sExIntroList.isNullOrEmpty()) {
            if (ExerciseReportActivity.sPaperInfo == null) {
                // The second argument true is passed to both adapters.
                mAdapter = ExerciseAnswerSheetAdapter(this.param, true)
                mAdapter!!.data = sExIntroList!!
                findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
            } else {
                // The paper sheet uses a vertical list; setLayoutManager leaves this manager in
                // place and only refreshes the adapter.
                findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(mThis)
                // The number the sheet's callback passes is reduced by one and used as the index
                // into sExIntroList.
                mPaperAdapter = PaperSheetAdapter(this.param, true){clickItem(it - 1)}
                mPaperAdapter!!.data = sPaperInfo!!.structure
                findViewById<RecyclerView>(R.id.recycler_view).adapter = mPaperAdapter
            }
            // Trial runs and favourites hide the continue button; chapter study relabels it as
            // returning to the catalog, which onClick handles by simply finishing.
            if (this.param.tryDo == 1 || this.param.serviceType == ExerciseMainParamBean.serviceTypeFromCollect) {
                findViewById<TextView>(R.id.tv_continue_do).visibility = View.GONE
            } else if (this.param.studyType == ExerciseMainParamBean.studyTypeChapter) {
                // Only affects the grid adapter; in paper mode mAdapter is null and this does
                // nothing.
                mAdapter?.showThisTime = true
                findViewById<TextView>(R.id.tv_continue_do).text = "返回目录"
            }
        }
        // Runs after the adapters exist so the paper branch can refresh mPaperAdapter.
        setLayoutManager()
        fillData()
        // In mistake review the whole bottom bar and its shadow are hidden, which also removes the
        // error-analysis and continue buttons.
        if (this.param.serviceType == ExerciseMainParamBean.serviceTypeMistake) {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
            findViewById<View>(R.id.view_shadow).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
            findViewById<View>(R.id.view_shadow).visibility = View.VISIBLE
        }
    }

    /**
     * Fills the header and the four count labels from param and a fresh count of sExIntroList.
     */
    private fun fillData() {
        // The header row is shown only when there is a paper name; the type label inside it is
        // further hidden when paperType is empty.
        if (this.param.paperName.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_exercise_type_name).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_exercise_type_name).visibility = View.VISIBLE
            if (this.param.paperType.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_exercise_label).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_exercise_label).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_exercise_label).text = this.param.paperType
            }
            findViewById<TextView>(R.id.tv_exercise_name).text = this.param.paperName
        }
        val sb = StringBuilder()
        // The true flag is passed to computeNumber; the result is kept in mCountBean for later
        // button checks.
        mCountBean = ExerciseUtil.computeNumber(ExerciseReportActivity.sExIntroList, true)
        val countBean = mCountBean
            // One builder is reused for every label, so each use starts by clearing it.
            sb.setLength(0)
            sb.append("正确").append("(").append(countBean!!.correctCount).append(")")
            findViewById<TextView>(R.id.tv_correct_count).text = sb.toString()
            sb.setLength(0)
            sb.append("错误").append("(").append(countBean.errorCount).append(")")
            findViewById<TextView>(R.id.tv_error_count).text = sb.toString()
            // Mistake review hides the subjective count, both in the legend here and in the
            // summary below.
            if (this.param.serviceType == ExerciseMainParamBean.serviceTypeMistake) {
                findViewById<View>(R.id.view_dot_unknown).visibility = View.GONE
                findViewById<TextView>(R.id.tv_unknown_count).visibility = View.GONE
            } else {
                findViewById<View>(R.id.view_dot_unknown).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_unknown_count).visibility = View.VISIBLE
                sb.setLength(0)
                sb.append("主观题").append("(").append(countBean.unknownCount).append(")")
                findViewById<TextView>(R.id.tv_unknown_count).text = sb.toString()
            }
            sb.setLength(0)
            sb.append("未做").append("(").append(countBean.notDoneCount).append(")")
            findViewById<TextView>(R.id.tv_not_done_count).text = sb.toString()
            // One span instance is applied to several strings; it enlarges only the number part of
            // each summary.
            val sp = AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.d_19dp))
            sb.setLength(0)
            sb.append("答对: ").append(countBean.correctCount).append("题")
            val ssgood = SpannableString(sb.toString())
            // The prefix "答对: " is four characters, so the span runs from index 4 to just before
            // the trailing "题"; with 12 correct the text is "答对: 12题" (length 7) and the span
            // covers indices 4 to 6, the digits "12".
            ssgood.setSpan(sp, 4, sb.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.tv_do_yes).text = ssgood
            sb.setLength(0)
            sb.append("答错: ").append(countBean.errorCount).append("题")
            val sserr = SpannableString(sb.toString())
            sserr.setSpan(sp, 4, sb.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.tv_do_err).text = sserr
            if (this.param.serviceType == ExerciseMainParamBean.serviceTypeMistake) {
                findViewById<TextView>(R.id.tv_do_subjective).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_do_subjective).visibility = View.VISIBLE
                sb.setLength(0)
                sb.append("主观题: ").append(countBean.unknownCount).append("题")
                val ssunknown = SpannableString(sb.toString())
                // The prefix "主观题: " is five characters long, so the span starts at 5 here instead
                // of 4.
                ssunknown.setSpan(sp, 5, sb.length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_do_subjective).text = ssunknown
            }
    }

    /**
     * Wires the two buttons, the grid item clicks and the view model callbacks; the activity
     * itself is the click listener and dispatches in onClick.
     */
    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_err_analysis).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_continue_do).setOnClickListener(this)
        // Only the grid adapter is wired here; the paper adapter received its click lambda in its
        // constructor.
        mAdapter?.setOnItemClickListener { adapter, view, position ->
            clickItem(position)
        }
        // Failures of the two study-parameter requests clear the in-flight flag and the progress
        // dialog; other error types are ignored.
        eBankViewModel.errorLiveData.observe(this) {
            when (it.type) {
                "getStudyExercises", "getExerciseStructure" -> {
                    reqIngStudyParam = false
                    dismissProgressDialog()
                }
                else -> {}
            }
        }
        //获取到练习参数后，跳转至练习页面
        eBankViewModel.studyExercisesLiveData.observe(this) { data ->
            reqIngStudyParam = false
            // Paper identifiers from the current param are copied onto the received bean before
            // the practice screen opens, and the report then closes.
            dismissProgressDialog()
            data.paperID = param.paperID
            data.paperFlowID = param.paperFlowID
            ExerciseMainActivity.start(mThis, data)
            finish()
        }
    }

    /**
     * Opens the analysis of every answered question, positioned at the tapped one.
     */
    private fun clickItem(position: Int) {
        // Prefers the session's temporary answer, then the item's stored answer, then the earlier
        // answer; if all are null the tap does nothing.
        val answer = sExIntroList?.get(position)?.tmpAnswer
            ?: sExIntroList?.get(position)?.exItem?.answer
            ?: sExIntroList?.get(position)?.beforeAnswer
        answer?.let {
            gotoExerciseAnalysis(false, it.exerciseID)
        }
    }

    /**
     * Handles the error-analysis and continue buttons registered in bindEvent.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.tv_err_analysis -> {
                gotoExerciseAnalysis(true)
            }

            com.zenratia.A6072114656807.R.id.tv_continue_do -> {
                // Without a network only a toast is shown; nothing finishes or starts.
                if (NetworkUtil.isNetworkAvailable()) {
                    if (param.studyType == ExerciseMainParamBean.studyTypeChapter) {
                        finish()
                    } else if (param.studyType == ExerciseMainParamBean.studyTypeRandom || param.studyType == ExerciseMainParamBean.studyTypePattern) {
                        if (!ExerciseUtil.curTotalExIDs.isNullOrEmpty()) {
                            // A new bean is built instead of reusing param, so settings such as
                            // gotoIndex and analysisType left by earlier analysis visits are not
                            // carried over; flowContentID takes the paper ID.
                            val tParam = ExerciseMainParamBean()
                            tParam.exerciseIDs = ExerciseUtil.getRandomExercise(ExerciseUtil.curTotalExIDs!!)
                            tParam.doType = 0
                            tParam.studyType = param.studyType
                            tParam.flowContentID = param.paperID
                            tParam.flowContentType = param.flowContentType
                            tParam.paperName = param.paperName
                            tParam.structureID = param.structureID
                            tParam.subjectID = param.subjectID
                            tParam.paperID = param.paperID
                            tParam.paperFlowID = param.paperFlowID
                            ExerciseMainActivity.start(mThis, tParam)
                            finish()
                        } else {
                            finish()
                        }
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }

            else -> {}
        }
    }

    /**
     * Starts ExerciseMainActivity in analysis mode with a filtered copy of the questions;
     * exerciseID selects the starting position.
     */
    private fun gotoExerciseAnalysis(isErr: Boolean, exerciseID: String? = null) {
        if (isErr) {
            // Error-only mode stops with a toast when every question is correct or when no
            // question is wrong, so an empty error list is never opened.
            if (mCountBean!!.correctCount == mCountBean!!.allCount) {
                ToastUtil.showToastShort("恭喜您，全做对啦！")
                return
            } else if (mCountBean!!.errorCount < 1) {
                ToastUtil.showToastShort("恭喜您，没有错题!")
                return
            }
        }
        // Reset first, so when no item matches exerciseID, or none is given, analysis opens at the
        // first question.
        param.gotoIndex = 0
        if (!sExIntroList.isNullOrEmpty()) {//有数据
            val paramList: ArrayList<ExerciseIntro> = ArrayList()
            sExIntroList?.forEach {
                // The same answer fallback as clickItem; items with no answer at all are left out
                // in both modes.
                val answer = it.tmpAnswer ?: it.exItem?.answer ?: it.beforeAnswer
                answer?.let { bean ->
                    if (isErr) {
                        // An answerStatus of 0 marks the wrong answers kept in error-only mode.
                        if (bean.answerStatus == 0) {
                            paramList.add(it)
                        }
                    } else {
                        paramList.add(it)
                    }
                }
            }
            param.analysisType = if (isErr) {//只看错题
                0
            } else {//所有题目解析
                1
            }
            if (!exerciseID.isNullOrEmpty()) {
                // The index is within the filtered list, not sExIntroList; e.g. if the tapped
                // question is the third answered one, gotoIndex becomes 2. With repeated IDs the
                // last match wins.
                paramList.forEachIndexed { index, item ->
                    if (item.exerciseID == exerciseID) {
                        param.gotoIndex = index
                    }
                }
            }
            // Passes the mutated param itself, so its gotoIndex and analysisType stay changed for
            // later calls.
            ExerciseMainActivity.start(mThis, param, null, paramList)
        }

    }

    /**
     * Also re-run on configuration changes, so the grid column count follows the new screen width.
     */
    fun setLayoutManager() {
        if (sPaperInfo == null) {
            val grid: GridLayoutManager
            // On pad layouts the column count is the screen width divided by the d_70dp cell size,
            // plus 0.2 and truncated; e.g. 1600 px wide with a 140 px cell gives 11.43 + 0.2 =
            // 11.63, so 11 columns. Otherwise the grid is fixed at 5 columns.
            grid = if (AppUtil.isFitPadUI()) {
                val displayMetrics: DisplayMetrics = UIUtil.getDisplayMetrics(mThis)
                GridLayoutManager(
                    mThis, (1.0 * displayMetrics.widthPixels
                            / mThis.resources.getDimensionPixelSize(R.dimen.d_70dp) + 0.2).toInt()
                )
            } else {
                GridLayoutManager(mThis, 5)
            }
            findViewById<RecyclerView>(R.id.recycler_view).layoutManager = grid
        } else {
            // The paper sheet keeps its linear manager; only its rows are redrawn.
            mPaperAdapter?.notifyDataSetChanged()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutManager()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Static data is cleared only when the activity is really leaving, not when it is
        // destroyed for recreation.
        if (isFinishing) {
            sExIntroList = null
            sPaperInfo = null
        }
    }
}
