/*
 * Shows one daily exercise question: the question HTML goes into a web view, the answer list
 * becomes lettered options in a recycler, and once the user has answered, the standard answer, the
 * user's answer and the analysis appear. initData fills the views and calls updateAnswer, which
 * builds the options and creates the adapter. bindEvent reads that lateinit adapter, so it needs
 * initData to have run first. Taps change options only while no answer is recorded, and each tap
 * posts "daily_answer_option". A "daily_answer_commit" event carrying this question's exid
 * rebuilds the options and the answer panel.
 */
package com.dallalor.zenratia.ui.paper.daily

import android.view.View
import android.widget.TextView

import com.dallalor.core.base.BaseFragment
import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.DailyExerciseBean
import com.dallalor.zenratia.ui.paper.AnswerOptionBean
import com.dallalor.zenratia.util.AppUtil

import kotlinx.android.synthetic.main.fragment_daily_paper.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DailyPaperFragment : BaseFragment() {
    /**
     * Must be assigned before initData, since every method reads it.
     */
    lateinit var mPaper: DailyExerciseBean
    /**
     * The adapter's data is this same list, so the click position indexes it directly and check
     * changes show after notifyDataSetChanged.
     */
    val options = ArrayList<AnswerOptionBean>()
    lateinit var optionAdaper: AnswerOptionAdapter

    override fun initData() {
        super.initData()
        requireView().findViewById<TextView>(R.id.tv_question_types).text =
            AppUtil.getQuestionTypeText(mPaper.question.question_types)
        // The plain text view is hidden because the question is rendered as HTML in the web view
        // instead.
        requireView().findViewById<TextView>(R.id.tv_question).visibility = View.GONE

        AppUtil.setWebView(requireView().web_view_question, HlsApp.instance.screenWidth)
        // Returning true consumes long clicks, so no selection or context menu appears on the
        // question.
        requireView().web_view_question.setOnLongClickListener { true }
        requireView().web_view_question.isLongClickable = false
        requireView().web_view_question.visibility = View.VISIBLE
        requireView().web_view_question.loadDataWithBaseURL(
            null,
            AppUtil.getPaperHtmlData(mPaper.question.question),
            "text/html",
            "utf-8",
            null
        )
        updateAnswer()
    }

    private fun updateAnswer() {
        val answer = mPaper.question.answer
        options.clear()
        // True/false question: two fixed options
        if (mPaper.question.question_types == 6) {
            // The first stored answer picks the option: 0 checks A and 1 checks B. For example,
            // [1] checks B and gives it the paper's answerStatus, while A stays unchecked with no
            // status.
            if (mPaper.userAnsList?.isNotEmpty() == true) {
                val it = mPaper.userAnsList
                val optiona = AnswerOptionBean("A", "正确", it[0] == 0)
                if (optiona.check) {
                    optiona.ansStatus = mPaper.answerStatus
                }
                optiona.multiCheck = false
                options.add(optiona)
                val optionb = AnswerOptionBean("B", "错误", it[0] == 1)
                optionb.multiCheck = false
                if (optionb.check) {
                    optionb.ansStatus = mPaper.answerStatus
                }
                options.add(optionb)
            } else{
                // Not yet answered, so both options are unchecked.
                options.add(AnswerOptionBean("A", "正确"))
                options.add(AnswerOptionBean("B", "错误"))
            }

        } else {
            // A null or empty answer list leaves no options for non true/false types.
            if(!answer.isNullOrEmpty()){
                for (index in answer.indices) {
                    // The letter comes from the position, so index 2 gives "C". Any index of 26 or
                    // more would throw.
                    val option = AnswerOptionBean(
                        ("ABCDEFGHIJKLMNOPQRSTUVWXYZ")[index].toString(),
                        answer[index],
                        mPaper.userAnsList?.contains(index) ?: false
                    )
                    if (option.check) {
                        // For type 1, the checked option takes the paper's overall status. For
                        // type 2, each checked option is marked on its own. For example, user
                        // [0,2] against standard [0,1] gives A "1" and C "2". Other types get no
                        // status.
                        if (mPaper.question.question_types == 1) {
                            option.ansStatus = mPaper.answerStatus
                        } else if (mPaper.question.question_types == 2) {
                            option.ansStatus =
                                if (mPaper.standardAnsList.contains(index)) {
                                    "1"
                                } else "2"
                        }
                    }
                    // Only type 2 allows several checked options.
                    option.multiCheck = mPaper.question.question_types == 2
                    options.add(option)
                }
            }

        }
        // Each call builds a new adapter over the rebuilt options list.
        optionAdaper = AnswerOptionAdapter(true)
        optionAdaper.data = options
        requireView().rv_answer_option.adapter = optionAdaper

        // The answer, user answer and analysis panel stays hidden until the user has an answer.
        if (mPaper.userAnsList.isNullOrEmpty()) {
            requireView().ll_answer_container.visibility = View.GONE
        } else {
            requireView().ll_answer_container.visibility = View.VISIBLE
            requireView().tv_standard_answer.text = "正确答案: ${mPaper.standardAnswerText}"
            requireView().tv_user_answer.text = "您的答案: ${mPaper.userAnswerText}"

            if (!mPaper.question.question_analyze.isNullOrEmpty()) {
                AppUtil.setWebView(requireView().web_view_analyze)
                requireView().web_view_analyze.setOnLongClickListener { true }
                requireView().web_view_analyze.isLongClickable = false
                requireView().tv_analyze.visibility = View.GONE
                requireView().web_view_analyze.visibility = View.VISIBLE
                requireView().web_view_analyze.loadDataWithBaseURL(
                    null,
                    AppUtil.getPaperHtmlData(mPaper.question.question_analyze),
                    "text/html",
                    "utf-8",
                    null
                )
            } else {
                // With no analysis HTML, a fixed placeholder text is shown instead.
                requireView().web_view_analyze.visibility = View.GONE
                requireView().tv_analyze.visibility = View.VISIBLE
                requireView().tv_analyze.text = "暂无解析"
            }
        }
    }

    override fun bindEvent() {
        super.bindEvent()
        // The position is used as an index into options, which relies on the adapter holding that
        // list.
        optionAdaper.setOnItemClickListener { adapter, view, position ->
            clickOption(options[position])
        }
    }

    private fun clickOption(item: AnswerOptionBean) {
        // Once an answer is recorded, taps are ignored.
        if(mPaper.userAnsList.isNullOrEmpty()){
            if(mPaper.question.question_types == 2){
                // Type 2 toggles the tapped option. Other types check only the tapped option and
                // clear the rest.
                item.check = !item.check
            }else{
                for(op in options){
                    op.check = item == op
                }
            }
            optionAdaper.notifyDataSetChanged()
            // Posts a notification with a null value.
            EventBus.getDefault().post(EventEntity("daily_answer_option", null))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "daily_answer_commit" -> {
                val value = event.value
                // The event value is compared with exid, so only the fragment for the committed
                // question refreshes.
                if (mPaper.question.exid == value) {
                    updateAnswer()
                }
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_daily_paper
    }
}
