package com.dallalor.zenratia.ui.exercise.main

import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.ui.exercise.adapter.ExerciseAnswerOptionAdapter
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.util.AppUtil
import kotlinx.android.synthetic.main.activity_exercise_main.*

// This file shows part of the ExerciseMainActivity class: the code that fills in the
// answer, option, image, analysis and teacher-comment views for the current question.
// Members used here that the rest of the class declares:
// val curExIntro: ExerciseIntro
// val imageAdapter: ImageAdapter
// val imageDatas: ArrayList<ImageBean>
// val param: ExerciseMainParamBean
// private fun changePicCount()
// private fun showImageAdapter(recyclerView: RecyclerView, images: ArrayList<String>)
// private fun showWebView(webView: WebView, text: String)
// private fun clickOption(item: AnswerOptionBean)
// private fun handleAnswerContainer()
class ExerciseMainActivity: SelectImageBaseActivity(), TextWatcher {

    private var sb = StringBuilder()

    private val MAX_NUMBER: Int //最多选择数量
    lateinit var optionAdapter: ExerciseAnswerOptionAdapter
    lateinit var curPaperQuestion: ExerciseItemBean
    private var doType = 0 //0:进行中的做题
    private var showAnswerStatus = false //是否显示作答状态
    private var ll_teacher_comment_container: ViewGroup? = null
    private var web_view_teacher_comment: WebView? = null
    private var rv_grid_teacher_comment: RecyclerView? = null
    private var attachs: ArrayList<String>? = null

    @SuppressLint("SetTextI18n")
    private fun updateAnswer() {
        // Returns with no view changes until a question has been assigned.
        if (!::curPaperQuestion.isInitialized) return
        val showAnswer = doType == 1 && curPaperQuestion.isObjective() && showAnswerStatus
        if (showAnswer) {
            iv_do_status.visibility = View.VISIBLE
            // Answer precedence: the temporary answer, then the question's own answer, then
            // beforeAnswer as the last fallback.
            val answerTmp: PaperAnswerBean? = if (curExIntro.tmpAnswer == null) {
                curPaperQuestion.answer
            } else {
                curExIntro.tmpAnswer
            }
            val finalAnswer = answerTmp ?: curExIntro.beforeAnswer
            val status = finalAnswer?.answerStatus
            // Status 0 shows the error seal, 1 the correct seal, and any other value, including a
            // missing answer, the not-done seal.
            if (status == null || status != 0) { //0是错误的
                if (status == null || status != 1) {
                    iv_do_status.setImageResource(R.drawable.icon_paper_seal_notdo)
                } else {
                    iv_do_status.setImageResource(R.drawable.icon_paper_seal_corret)
                }
            } else {
                iv_do_status.setImageResource(R.drawable.icon_paper_seal_error)
            }

            // With the status seal shown, the question web view's top margin is 0; otherwise it is
            // 5dp. Params that are not MarginLayoutParams are left unchanged.
            val newWebMarginTop = 0
            web_view_question.layoutParams.let { p ->
                (p as? ViewGroup.MarginLayoutParams)?.topMargin = newWebMarginTop
            }
        } else {
            iv_do_status.visibility = View.GONE

            //设置webview的间距
            val newWebMarginTop = resources.getDimensionPixelSize(R.dimen.d_5dp)
            web_view_question.layoutParams.let { p ->
                (p as? ViewGroup.MarginLayoutParams)?.topMargin = newWebMarginTop
            }
        }
        // Same precedence as the seal, but the middle fallback is curExIntro.exItem.answer rather
        // than curPaperQuestion.answer.
        val answer = (if (curExIntro.tmpAnswer != null) curExIntro.tmpAnswer else curExIntro.exItem.answer)
            ?: curExIntro.beforeAnswer
        if (curPaperQuestion.isObjective()) {
            // 客观题
            val selectAnswer = answer?.answer1
            val option = curPaperQuestion.options
            // An option is checked only when its index appears in answer1. With no answer, every
            // option is unchecked.
            option?.forEachIndexed { index, item ->
                item.isCheck = selectAnswer?.contains(index) == true
            }

            // A new adapter is built on every call. Options stay clickable only while doType is 0;
            // otherwise show type 1 is set and no listener is attached.
            optionAdapter = ExerciseAnswerOptionAdapter()
            optionAdapter.setTranparent(true)
            optionAdapter.data = option
            if (doType == 0) {
                optionAdapter.setOnItemClickListener { _, _, position ->
                    clickOption(option[position])
                }
            } else {
                optionAdapter.setShowType(1)
            }
            rv_answer_option.adapter = optionAdapter
            rv_answer_option.visibility = View.VISIBLE

            ll_et_pic_conainer.visibility = View.GONE
            ll_objective_answer_container.visibility = View.VISIBLE
            ll_subjective_answer_container.visibility = View.GONE

            if (doType != 0) {
                // 客观题的标准答案
                var standardAnswer = ""
                var myAnswer = ""
                try {
                    when (curPaperQuestion.questionType) {
                        1, 3 -> {
                            //单选、判断
                            try {
                                // The first reference entry is a zero-based index into this letter
                                // table, e.g. "2" gives "C". A null reference, a non-numeric entry
                                // or an out-of-range index is caught, leaving standardAnswer
                                // empty.
                                standardAnswer = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[curPaperQuestion.reference!![0].toInt()].toString()
                                if (doType != 0 && !selectAnswer.isNullOrEmpty()) {
                                    myAnswer = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[selectAnswer[0]].toString()
                                }
                            } catch (e: Exception) { }
                        }
                        2 -> {
                            //多选
                            sb.setLength(0)
                            try {
                                curPaperQuestion.reference!!.forEach {
                                    sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[Integer.parseInt(it)]).append(",")
                                }
                                // Drops the trailing comma, e.g. ["0","2"] becomes "A,C". An empty
                                // reference makes this throw, which is caught.
                                sb.deleteCharAt(sb.length - 1)
                            } catch (e: Exception) { }
                            standardAnswer = sb.toString()
                            if (selectAnswer != null && selectAnswer.isNotEmpty()) {
                                // Cleared again so the selected letters do not append to the
                                // reference letters.
                                sb.setLength(0)
                                try {
                                    selectAnswer.forEach {
                                        sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[it]).append(",")
                                    }
                                    sb.deleteCharAt(sb.length - 1)
                                } catch (e: Exception) { }
                                myAnswer = sb.toString()
                            }
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.writeDebug("异常了:$e")
                }

                var standardAnswerStr = SpannableString("正确答案: $standardAnswer")
                // The color runs from offset 5 to the end, so the "正确答案:" label keeps the default
                // color.
                standardAnswerStr.setSpan(ForegroundColorSpan(resources.getColor(R.color.exercise_sheet_text_yes)), 5, standardAnswerStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv_standard_answer.text = standardAnswerStr

                if (showAnswerStatus) {
                    //我的答案
                    tv_objective_my_answer.visibility = View.VISIBLE
                    if (myAnswer.isEmpty()) {
                        tv_objective_my_answer.text = "我的答案: 未作答"
                    } else {
                        val myAnswerStr = SpannableString("我的答案: $myAnswer")
                        var color = resources.getColor(R.color.exercise_sheet_text_yes)
                        val questionState = answer?.answerStatus
                        // Only status 1 keeps the correct color. A missing answer or any other
                        // status turns the user's letters to the wrong color.
                        if (answer == null || questionState == null || questionState != 1) { //1是正确的
                            color = resources.getColor(R.color.exercise_sheet_text_no)
                        }
                        myAnswerStr.setSpan(ForegroundColorSpan(color), 5, myAnswerStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        tv_objective_my_answer.text = myAnswerStr
                    }
                } else {
                    tv_objective_my_answer.visibility = View.GONE
                }
            }
        } else {
            // 主观题, 使用富文本显示, 图片
            ll_objective_answer_container.visibility = View.GONE
            ll_subjective_answer_container.visibility = View.VISIBLE
            ll_et_pic_conainer.visibility = View.VISIBLE
            rv_answer_option.visibility = View.GONE

            val reference1 = curPaperQuestion.reference
            // Only the first reference entry is shown. "无" replaces a missing or empty reference.
            val reference2 = if (reference1.isNullOrEmpty()) null else curPaperQuestion.reference?.get(0)
            var standardAnswer = if (StringUtil.isEmpty(reference2)) "无" else reference2

            // 我的答案
            if (doType == 0) {
                et_answer.setText(answer?.answer2)
            }
            showWebView(web_view_standard_answer, standardAnswer!!)

            imageDatas.clear()
            attachs = answer?.imgs
            if (attachs != null) {
                for (item in attachs!!) {
                    // Null or empty image paths are skipped. When tryDo is nonzero, the path is
                    // also used as the local path.
                    if (item != null && item.length > 0) {
                        val itemBean = ImageBean()
                        itemBean.fileUrl = item
                        if (param.tryDo != 0) {
                            itemBean.localPath = item
                            itemBean.tryDo = param.tryDo
                        }
                        imageDatas.add(itemBean)
                    }
                }
            }
            if (doType == 0) {
                //只有doType=0时才加添加图片的占位项
                if (imageDatas.size < MAX_NUMBER) {
                    val itemBean = ImageBean()
                    itemBean.localPath = "empty_add"
                    imageDatas.add(itemBean)
                }
            }
            imageAdapter.notifyDataSetChanged()

            // Runs after imageDatas is rebuilt, so the count reflects the list including any
            // placeholder.
            changePicCount()

            tv_web_answer_title.visibility = View.VISIBLE
            if (doType != 0) {
                // 我的答案
                ll_et_pic_conainer.visibility = View.GONE

                // The user's subjective answer is shown only for doType 1 with showAnswerStatus
                // set. For other nonzero doType values the title, text and grid are all hidden.
                if (doType == 1 && showAnswerStatus) {
                    tv_my_answer_title.visibility = View.VISIBLE

                    if (!attachs.isNullOrEmpty()) {
                        rv_grid_answer.visibility = View.VISIBLE
                        showImageAdapter(rv_grid_answer, attachs!!)
                    } else {
                        rv_grid_answer.visibility = View.GONE
                    }
                    // "未作答" appears only when there is neither text nor images. Images alone leave
                    // the text hidden.
                    if(answer?.answer2.isNullOrEmpty() && attachs.isNullOrEmpty()) {
                        tv_my_answer.text = "未作答"
                        tv_my_answer.visibility = View.VISIBLE
                    } else {
                        answer?.answer2.let {
                            if (!it.isNullOrEmpty()) {
                                tv_my_answer.visibility = View.VISIBLE
                                tv_my_answer.text = it
                            } else {
                                tv_my_answer.visibility = View.GONE
                            }
                        }
                    }
                } else {
                    tv_my_answer.visibility = View.GONE
                    tv_my_answer_title.visibility = View.GONE
                    rv_grid_answer.visibility = View.GONE
                }
            }
        }
        if (doType > 0) {
            // 点评
            if (param.serviceType == 2) {
                // The ViewStub can be inflated only once. The inflated container and its child
                // views are cached in fields and reused on later calls.
                if (ll_teacher_comment_container == null) {
                    ll_teacher_comment_container = vs_teacher_comment.inflate() as ViewGroup
                    web_view_teacher_comment = ll_teacher_comment_container?.findViewById(R.id.web_view_teacher_comment)
                    rv_grid_teacher_comment = ll_teacher_comment_container?.findViewById(R.id.rv_grid_teacher_comment)

                    // The grid uses 6 columns on the pad layout and 3 otherwise.
                    val columnCount = if (AppUtil.isFitPadUI()) { 6 } else { 3 }
                    rv_grid_teacher_comment?.layoutManager = GridLayoutManager(mThis, columnCount)
                }
                // The comment block is hidden only when there is neither a comment nor a
                // correction image.
                if (answer?.comment.isNullOrEmpty() && answer?.correctImg.isNullOrEmpty()) {
                    ll_teacher_comment_container?.visibility = View.GONE
                } else {
                    ll_teacher_comment_container?.visibility = View.VISIBLE
                }

                if (answer?.comment.isNullOrEmpty()) {
                    web_view_teacher_comment!!.visibility = View.GONE
                } else {
                    showWebView(web_view_teacher_comment!!, answer!!.comment!!)
                }
                if (answer?.correctImg.isNullOrEmpty()) {
                    rv_grid_teacher_comment?.visibility = View.GONE
                } else {
                    rv_grid_teacher_comment?.visibility = View.VISIBLE
                    showImageAdapter(rv_grid_teacher_comment!!, answer!!.correctImg!!)
                }
            }
        }

        // 解析
        if (!curPaperQuestion.parse.isNullOrEmpty()) {
            showWebView(web_view_analyze, curPaperQuestion.parse!!)
            tv_analyze.visibility = View.GONE
        } else {
            web_view_analyze.visibility = View.GONE
            tv_analyze.visibility = View.VISIBLE
            tv_analyze.text = "暂无解析"
        }
        handleAnswerContainer()
    }

}
