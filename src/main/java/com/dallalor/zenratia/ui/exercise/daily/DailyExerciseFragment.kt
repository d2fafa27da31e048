/*
 * Shows one daily exercise question and lets the user answer it and collect it. refreshData asks
 * EBankViewModel for the question by mDailyExercise.questionID. When the question arrives, the
 * answer already held in mDailyExercise is copied onto it, fillData renders the stem and options,
 * and UserViewModel is asked for the collect status. Option taps change each option's check flag
 * and call the host DailyExerciseActivity's checkSubmit. A "daily_answer_commit" event for this
 * questionID runs updateAnswer, which shows the correct answer, the user's answer, the analysis
 * and a seal. mDailyExercise must be assigned before initData, because refreshData reads it.
 */
package com.dallalor.zenratia.ui.exercise.daily

import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseFragment
import com.dallalor.zenratia.data.getLoginState
import com.dallalor.zenratia.entity.DailyExerciseEntity
import com.dallalor.zenratia.ui.exercise.adapter.ExerciseAnswerOptionAdapter
import com.dallalor.zenratia.ui.paper.AnswerOptionBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.EBankViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @desc 每日一练--View
 */
class DailyExerciseFragment : AppBaseFragment() {

    /**
     * Both ViewModels are scoped to this fragment and are created lazily on first use, in
     * bindEvent or refreshData.
     */
    private val eBankViewModel: EBankViewModel by lazy { ViewModelProvider(this)[EBankViewModel::class.java] }
    private val userViewModel: UserViewModel by lazy { ViewModelProvider(this)[UserViewModel::class.java] }

    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Assigned from outside before initData runs. It carries questionID and the stored answer, and
     * after loading it also holds the fetched question that all collect and answer code reads.
     */
    lateinit var mDailyExercise: DailyExerciseEntity

    /**
     * Recreated on every fillData call; updateAnswer checks isInitialized so that a commit event
     * arriving before any question has loaded returns early.
     */
    private lateinit var optionAdapter: ExerciseAnswerOptionAdapter

    override fun getLayoutResId(): Int {
        return R.layout.fragment_daily_paper
    }

    override fun initData() {
        super.initData()
        // Wraps fl_container so loading, empty, error and success states can be switched over the
        // content.
        loadPageHolder = LoadPageHolder(requireView().findViewById(R.id.fl_container), arrayOf())
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        // 收藏
        requireView().findViewById<ImageView>(R.id.iv_collect_exercise).setOnClickListener(this)

        eBankViewModel.errorLiveData.observe(this) {
            // Only errors tagged "getEBankExercise" change the page state; other request errors
            // from this ViewModel are ignored here.
            if (it.type == "getEBankExercise") {
                //请求题目出错
                showEmptyOrError(loadPageHolder, it)
            }
        }
        eBankViewModel.eBankExerciseLiveData.observe(this) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            // The fetched question may be null; fillData then shows the missing-data empty state,
            // and the safe call skips copying the answer.
            mDailyExercise.question = it
            // Copying the stored answer onto the new question lets fillData and updateAnswer show
            // an answer that was submitted earlier.
            it?.answer = mDailyExercise.answer
            fillData()
            (activity as? DailyExerciseActivity)?.checkSubmit()
            // 获取收藏状态
            userViewModel.getCollectStatus(mDailyExercise.questionID)
        }

        userViewModel.errorLiveData.observe(this) {

        }
        // 取消收藏
        userViewModel.delCollectLiveData.observe(this) {
            // After a delete the flag is set to 2 and after a collect it is set to 1;
            // updateCollectView tests only for 1.
            mDailyExercise.question.isCollection = 2
            updateCollectView()
        }
        // 收藏
        userViewModel.collectLiveData.observe(this) {
            mDailyExercise.question.isCollection = 1
            updateCollectView()
        }
        // 收藏状态
        userViewModel.collectStatusLiveData.observe(this) {
            // A null status result leaves the flag and icon unchanged.
            if (it != null) {
                mDailyExercise.question.isCollection = it.collectStatus
                updateCollectView()
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.iv_collect_exercise -> {
                //收藏
                if (NetworkUtil.isNetworkAvailable()) {
                    mDailyExercise.question.run {
                        // A flag of 1 means collected, so a tap removes it; any other value
                        // collects the question.
                        if (isCollection == 1) {
                            userViewModel.delCollect(ID, 5)
                        } else {
                            userViewModel.collectExercise(ID, subjectID)
                        }
                    }
                } else ToastUtil.showNetUnAvailableToast()
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        // Without a network no request is sent and the page goes straight to the error state.
        if (NetworkUtil.isNetworkAvailable()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
            eBankViewModel.getEBankExercise(mDailyExercise.questionID)
        } else {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
        }
    }

    private fun updateCollectView() {
        if (mDailyExercise.question.isCollection == 1) {
            requireView().findViewById<ImageView>(R.id.iv_collect_exercise).setImageResource(R.drawable.icon_collected_20)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_collect_exercise).setImageResource(R.drawable.icon_collect_nor_20)
        }
    }

    private fun fillData() {
        val exerciseData = mDailyExercise.question
        optionAdapter = ExerciseAnswerOptionAdapter()
        // The listener reads options from mDailyExercise.question when the click happens, and
        // position indexes that list.
        optionAdapter.setOnItemClickListener { adapter, view, position ->
            clickOption(mDailyExercise.question.options[position])
        }
        // When the question is missing, the empty state shows its ID. The two unsupported branches
        // also show the empty state with their text, and the content is hidden at the end.
        if (exerciseData == null) {
            //题目丢失
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            loadPageHolder.setEmptyViewText("试题数据丢失 ID:${mDailyExercise.questionID}")
        } else if (!exerciseData.isObjective()) {
            //非客观题
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            loadPageHolder.setEmptyViewText("不支持的题型 ID:${mDailyExercise.questionID}")
        } else if (!exerciseData.topic?.topic.isNullOrEmpty() || !exerciseData.topic?.audio.isNullOrEmpty()) {
            //不是文字题目
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            loadPageHolder.setEmptyViewText("不支持的题型 ID:${mDailyExercise.questionID}")
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
            //单选 多选 判断
            requireView().findViewById<TextView>(R.id.tv_question_types).text = AppUtil.getExerciseTypeText(exerciseData.questionType)

            AppUtil.setWebView(requireView().findViewById(R.id.web_view_question))
            // The long click is consumed and disabled, so a long press on the question does
            // nothing.
            requireView().findViewById<WebView>(R.id.web_view_question).setOnLongClickListener {
                true
            }
            requireView().findViewById<WebView>(R.id.web_view_question).isLongClickable = false
            requireView().findViewById<WebView>(R.id.web_view_question).visibility = View.VISIBLE
            requireView().findViewById<WebView>(R.id.web_view_question)
                .loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(exerciseData.stem), "text/html", "utf-8", null)
            // Fills the option list and any existing answer; the return skips the hiding of
            // ll_content below.
            updateAnswer()
            return
        }
        requireView().findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
    }

    fun updateAnswer() {
        // Guards against a detached view, a missing question, or a call before fillData, for
        // example from an early event.
        if (view == null || mDailyExercise.question == null || !::optionAdapter.isInitialized) return

        val exerciseItem = mDailyExercise.question
        val options = exerciseItem.options
        val answer = exerciseItem.answer
        val userAnswer = answer?.answer1
        if (exerciseItem.isObjective()) {
            // answer1 holds option indexes, so an answer of [0, 2] checks the first and third
            // options and unchecks the rest.
            options?.forEachIndexed { i, bean ->
                bean.check = (userAnswer?.contains(i) == true)
            }
            optionAdapter.data = options
            // showType is 1 once an answerStatus exists and 0 before that.
            if (answer?.answerStatus != null) {
                optionAdapter.showType = 1
            } else optionAdapter.showType = 0

            val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_answer_option)
            // The first call attaches the adapter; later calls only refresh the same adapter.
            if (recyclerView.adapter == null)
                recyclerView.adapter = optionAdapter
            else optionAdapter.notifyDataSetChanged()

        }
        if (userAnswer != null && userAnswer.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_answer_container).visibility = View.VISIBLE
            var standerdAnswer = ""
            var userAnswerText = ""
            // Letter texts are built only for types 1, 2 and 3; for any other type both texts stay
            // empty.
            if (exerciseItem.questionType == 1 || exerciseItem.questionType == 2 || exerciseItem.questionType == 3) {
                var space = 0
                var exceptionE: Exception? = null
                try {
                    val standerBuilder = StringBuilder()
                    val userAnswerBuilder = StringBuilder()
                    if (exerciseItem.questionType == 2) {
                        for (i in exerciseItem.reference) {
                            // Each index is mapped to a letter and the trailing comma is then
                            // removed, so a reference of [0, 2] with a user answer of [1] gives
                            // "A,C" and "B".
                            standerBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[i.toInt()]).append(",")
                        }
                        for (i in userAnswer) {
                            userAnswerBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[i]).append(",")
                        }
                        standerBuilder.deleteCharAt(standerBuilder.length - 1)
                        userAnswerBuilder.deleteCharAt(userAnswerBuilder.length - 1)
                        standerdAnswer = standerBuilder.toString()
                        userAnswerText = userAnswerBuilder.toString()
                    } else {
                        // Single-answer types use only the first user index and the first
                        // reference entry, so an index of 3 becomes "D".
                        space = userAnswer[0]
                        if (exerciseItem.reference != null && exerciseItem.reference.isNotEmpty()) {
                            standerdAnswer =
                                "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[exerciseItem.reference[0].toInt()].toString()
                        }
                        userAnswerText = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[space].toString()
                    }
                } catch (e: Exception) {
                    // Any failure, such as an index past the 52-letter string, is only logged; the
                    // texts keep whatever they held before the failure.
                    exceptionE = e
                }
                if (exceptionE != null) {
                    LogUtil.writeDebug("异常了:$exceptionE")
                }
            }

            val span = SpannableString("正确答案: $standerdAnswer")
            // Colouring starts at index 5, after the four-character label and its colon, so only
            // the space and the answer letters get the colour.
            span.setSpan(ForegroundColorSpan(resources.getColor(R.color.exercise_sheet_text_yes)), 5, span.length, SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.tv_standard_answer).text = span

            var standerBuilder = SpannableString("我的答案: $userAnswerText")
            var userColor = resources.getColor(R.color.exercise_sheet_text_yes)
            // The "yes" colour is kept only when answerStatus is 1; any other value, including
            // null, uses the "no" colour.
            if (exerciseItem.answer?.answerStatus != 1) {
                userColor = resources.getColor(R.color.exercise_sheet_text_no)
            }
            standerBuilder.setSpan(ForegroundColorSpan(userColor), 5, standerBuilder.length, SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.tv_user_answer).text = standerBuilder

            //解析
            if (!exerciseItem.parse.isNullOrEmpty()) {
                AppUtil.setWebView(requireView().findViewById(R.id.web_view_analyze))
                requireView().findViewById<WebView>(R.id.web_view_analyze).setOnLongClickListener {
                    true
                }
                requireView().findViewById<WebView>(R.id.web_view_analyze).isLongClickable = false
                requireView().findViewById<TextView>(R.id.tv_analyze).visibility = View.GONE
                requireView().findViewById<WebView>(R.id.web_view_analyze).visibility = View.VISIBLE
                requireView().findViewById<WebView>(R.id.web_view_analyze)
                    .loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(exerciseItem.parse), "text/html", "utf-8", null)
            } else {
                requireView().findViewById<WebView>(R.id.web_view_analyze).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_analyze).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_analyze).text = "暂无解析"
            }
            // The seal follows the same rule as the colour: correct only when answerStatus is 1.
            if (exerciseItem.answer?.answerStatus == 1)
                requireView().findViewById<ImageView>(R.id.iv_do_status).setImageResource(R.drawable.icon_paper_seal_corret)
            else requireView().findViewById<ImageView>(R.id.iv_do_status).setImageResource(R.drawable.icon_paper_seal_error)

            requireView().findViewById<ImageView>(R.id.iv_do_status).visibility = View.VISIBLE
        } else {
            // With no user answer, both the seal and the answer block are hidden, so views left
            // over from an earlier call are cleared.
            requireView().findViewById<ImageView>(R.id.iv_do_status).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_answer_container).visibility = View.GONE
        }
    }

    private fun clickOption(clickBean: AnswerOptionBean) {
        // Once any answer exists, the options are locked and taps are ignored.
        if (!mDailyExercise.question.answer?.answer1.isNullOrEmpty()) return

        val isLogin = getLoginState()
        // A logged-in user must wait until the activity's reqExerciseCardEnd turns true. If the
        // host is not a DailyExerciseActivity, the result is null rather than false, and the tap
        // goes through.
        if (isLogin && (activity as? DailyExerciseActivity)?.reqExerciseCardEnd == false) {
            //答案还没回来
            LogUtil.writeDebug("答案还没回来")
            return
        }

        val questionItem = mDailyExercise.question
        // Type 2 toggles the tapped option alone; other types keep exactly one option checked.
        if (questionItem.questionType == 2) {
            //多选
            clickBean.check = !clickBean.check
        } else {
            //单选、判断
            for (optionBean in questionItem.options) {
                // Marks only the option equal to the clicked one as checked and clears every other
                // option.
                optionBean.check = clickBean == optionBean
            }
        }
        // The list is redrawn and the activity rechecks whether submitting is now allowed.
        optionAdapter.notifyDataSetChanged()
        (activity as? DailyExerciseActivity)?.checkSubmit()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "daily_answer_commit" -> {
                // Only the fragment whose questionID matches the event value refreshes its answer
                // display.
                if (mDailyExercise.questionID == event.value) {
                    updateAnswer()
                }
            }
        }
    }
}
