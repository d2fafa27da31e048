/*
 * Shows one homework exercise's results and how it was marked: the work ID arrives in the
 * launching intent, ClassWorkViewModel is asked for the details, and the LoadPageHolder over
 * fl_container shows a loading page until a result or an error arrives. When workExDetailLiveData
 * delivers, the bean is stored in workExDetailBean and fillData binds every view from it. onClick
 * reads that same field, so the three clickable rows do nothing until the first result has
 * arrived. The observers are registered in bindEvent, and fillData can run again on every later
 * emission.
 */
package com.dallalor.zenratia.ui.myclass.work

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.WorkExDetailBean
import com.dallalor.zenratia.ui.myclass.paper.WorkPaperInfoActivity
import com.dallalor.zenratia.ui.player.PolyvPlayerActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ClassWorkViewModel
import kotlinx.android.synthetic.main.activity_work_detail.*

/**
 * 作业习题详情界面，可查看作业的批改情况
 */
class WorkDetailActivity : BaseActivity(), View.OnClickListener {
    // Created on first access and scoped to this activity, so the observers in bindEvent and the
    // request in initData use the same instance.
    private val classWorkViewModel: ClassWorkViewModel by lazy {
        ViewModelProvider(this).get(ClassWorkViewModel::class.java)
    }
    // Read from the "arg" extra and passed unchanged to the detail request and to
    // WorkPaperInfoActivity.
    var prodWorkID: String? = null
    // Holds the latest detail result; it stays null until the observer in bindEvent assigns it.
    var workExDetailBean: WorkExDetailBean? = null
    private lateinit var loadPageHolder: LoadPageHolder

    override fun initData() {
        super.initData()
        // The activity must be launched with a non-null "arg" string extra, because the request
        // below dereferences it with !!.
        prodWorkID = intent.getStringExtra("arg")
        // An empty array is passed as the holder's second argument; background clicks are turned
        // off so the loading page cannot be tapped away.
        loadPageHolder = LoadPageHolder(fl_container as ViewGroup, arrayOf())
        loadPageHolder.setBackgroundClickEnable(false)
        classWorkViewModel.getWorkExerciseDetail(prodWorkID!!)
        // The request is started before the state is set to LOADING, so a result that is delivered
        // synchronously could later be covered by the loading page.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
    }

    override fun bindEvent() {
        super.bindEvent()
        classWorkViewModel.errorLiveData.observe(this) {
            // Any error replaces the content with the holder's empty or error page, and
            // workExDetailBean keeps its earlier value.
            showEmptyOrError(loadPageHolder)
        }
        classWorkViewModel.workExDetailLiveData.observe(this) {
            // The page is switched to SUCCESS before binding, so a failure inside fillData still
            // leaves the content area visible.
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            workExDetailBean = it
            fillData()
        }
        tv_submit.setOnClickListener(this)
        tv_course_name.setOnClickListener(this)
        tv_video_name.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Before the first result, this early return drops every click.
        val bean = workExDetailBean ?: return
        when (v.id) {
            R.id.tv_submit -> {
                // Opens the paper using the work ID rather than anything from the bean.
                WorkPaperInfoActivity.start(mThis, prodWorkID!!)
            }

            R.id.tv_course_name -> {
                // prodID must be non-null here or the !! throws.
                ProductDetailActivity.start(mThis, bean.prodID!!, false)

            }

            R.id.tv_video_name -> {
                PolyvPlayerActivity.startActivity(
                    mThis,
                    bean.videoID,
                    bean.videoName,
                    bean.prodID
                )

            }
        }
    }

    // Binds the whole screen from workExDetailBean and returns quietly if it is null; one
    // StringBuilder is cleared with setLength(0) and reused for each labelled line.
    fun fillData() {
        val bean: WorkExDetailBean = workExDetailBean ?: return
        tv_work_title.text = bean.paperName
        val builder = StringBuilder()
        builder.append("对应课程：")
        builder.append(bean.prodName)
        val spannableString = SpannableString(builder.toString())
        // The span starts at 5 because the prefix "对应课程：" is five characters long, so only the
        // course name is tinted. Changing the prefix would need this offset changed too.
        spannableString.setSpan(
            ForegroundColorSpan(HlsApp.mainColor),
            5,
            builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_course_name.text = spannableString

        builder.setLength(0)
        builder.append("对应视频：")
        builder.append(bean.videoName)
        val videoString = SpannableString(builder.toString())
        // The same fixed offset of 5 matches the five-character prefix "对应视频：".
        videoString.setSpan(
            ForegroundColorSpan(HlsApp.mainColor),
            5,
            builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv_video_name.text = videoString
        val appInstance: HlsApp = HlsApp.instance
        val colorGray9: Int = appInstance.resources.getColor(R.color.gray9)
        val colorGray3: Int = appInstance.resources.getColor(R.color.gray3)
        val colorMainGreen: Int = appInstance.resources.getColor(R.color.main_green)
        val colorOrange: Int = appInstance.resources.getColor(R.color.color_orange)
        val mainColor: Int = appInstance.resources.getColor(R.color.main_color)

        //视频学习状态：值为1时显示绿色，否则显示橙色
        tv_video_status.setText(bean.videoStatus?.label)
        // videoStatus must be non-null here, even though the line above reads it with a safe call.
        if (bean.videoStatus!!.value == "1") {
            tv_video_status.setTextColor(colorMainGreen)
        } else {
            tv_video_status.setTextColor(colorOrange)
        }

        //练习题完成状态
        tv_exercise_status.setText(bean.workStatus?.label)
        // When workStatus is "1", the score and the correct count are shown in dark text, and a
        // missing or empty value is shown as "0". Any other status greys out both fields and shows
        // "--".
        if (bean.workStatus!!.value == "1") {
            tv_exercise_status.setTextColor(colorMainGreen)
            tv_score.setTextColor(colorGray3)
            tv_right_number.setTextColor(colorGray3)
            if (bean.fraction == null || bean.fraction!!.isEmpty()) {
                tv_score.text = "0"
            } else {
                tv_score.text = bean.fraction
            }
            if (bean.correctExerciseNumber == null || bean.correctExerciseNumber!!.isEmpty()) {
                tv_right_number.text = "0"
            } else {
                tv_right_number.text = bean.correctExerciseNumber
            }
        } else {
            tv_exercise_status.setTextColor(colorGray9)
            tv_score.setTextColor(colorGray9)
            tv_right_number.setTextColor(colorGray9)
            tv_score.text = "--"
            tv_right_number.text = "--"
        }

        builder.setLength(0)
        builder.append("视频学习完成时间：")
        // An empty or missing time is shown as "--" after the label.
        if (bean.learnTime != null && bean.learnTime!!.length > 0) builder.append(bean.learnTime) else builder.append(
            "--"
        )
        tv_video_time.text = builder.toString()

        builder.setLength(0)
        builder.append("课后作业完成时间：")
        if (bean.inputTime != null && bean.inputTime!!.length > 0) builder.append(bean.inputTime) else builder.append(
            "--"
        )
        tv_work_time.text = builder.toString()

        //作业批改面板
        if (bean.correct == null || bean.correct!!.length == 0) tv_status.setVisibility(
            View.INVISIBLE
        ) else if (bean.commentStatus == null || bean.commentStatus!!.length == 0) tv_status.setVisibility(
            View.INVISIBLE
        ) else {
            // This branch runs only when correct and commentStatus are both non-empty. The checks
            // are tried in order, so for example correct "1" with commentStatus "2" shows "已评价",
            // and correct "2" wins over everything else.
            tv_status.setVisibility(View.VISIBLE)
            if (bean.correct == "2") {
                tv_status.setBackgroundResource(R.drawable.ic_bg_work_checked)
                tv_status.text = "已批改"
            } else if (bean.commentStatus == "2") {
                tv_status.setBackgroundResource(R.drawable.ic_bg_work_checked)
                tv_status.text = "已评价"
            } else if ("1" == bean.correct || "1" == bean.commentStatus) {
                tv_status.setBackgroundResource(R.drawable.ic_bg_work_readed)
                tv_status.text = "已阅"
            } else {
                tv_status.text = "待批改"
                tv_status.setBackgroundResource(R.drawable.ic_bg_status_gray)
            }
        }
        // These fields are assigned as they come, with no "--" or "0" fallback, unlike the score
        // fields above.
        tv_total_number.text = bean.stubExerciseNumber
        tv_objective_number.text = bean.stubObjectiveExerciseNumber
        tv_subjective_number.text = bean.stubSubjectiveExerciseNumber
        tv_total_score.text = bean.stubFraction
        tv_my_total_score.text = bean.fraction
        tv_area_avg_total_score.text = bean.fractionAvg
        tv_my_subjective_score.text = bean.subjectiveFraction
        tv_area_avg_subjective_score.text = bean.subjectiveFractionAvgArea
        tv_my_objective_score.text = bean.objectiveFraction
        tv_area_avg_objective_score.text = bean.objectiveFractionAvgArea

        //region 箭头赋值
        //总分
        if (bean.fraction != null && bean.fraction!!.length > 0) {
            // The first test compares the strings exactly, so equal text hides the arrow. For
            // example, fraction "85" with fractionAvg "90.5" differs as text, and 85 < 90.5 gives
            // the red down arrow.
            if (bean.fraction == bean.fractionAvg) {
                iv_my_total_score_arrow.visibility = View.INVISIBLE
            } else {
                iv_my_total_score_arrow.visibility = View.VISIBLE
                // Reached only when the two scores differ. They are compared as numbers, with a
                // missing fractionAvg counted as 0, while equal values just hide the arrow.
                if (isBelowAverage(bean.fraction!!, bean.fractionAvg)) {
                    iv_my_total_score_arrow.setImageResource(R.drawable.icon_red_down_arrow)
                } else {
                    iv_my_total_score_arrow.setImageResource(R.drawable.icon_green_up_arrow)
                }
            }
        } else {
            iv_my_total_score_arrow.visibility = View.INVISIBLE
        }

        //主观
        if (bean.subjectiveFraction != null && bean.subjectiveFraction!!.length > 0) {
            if (bean.subjectiveFraction == bean.subjectiveFractionAvgArea) {
                iv_my_subjective_score_arrow.visibility = View.INVISIBLE
            } else {
                iv_my_subjective_score_arrow.visibility = View.VISIBLE
                // Same rule as the total score, using the area average. A null average counts as 0
                // once the two values differ.
                if (isBelowAverage(bean.subjectiveFraction!!, bean.subjectiveFractionAvgArea)) {
                    iv_my_subjective_score_arrow.setImageResource(R.drawable.icon_red_down_arrow)
                } else {
                    iv_my_subjective_score_arrow.setImageResource(R.drawable.icon_green_up_arrow)
                }
            }
        } else {
            iv_my_subjective_score_arrow.visibility = View.INVISIBLE
        }

        //客观
        if (bean.objectiveFraction != null && bean.objectiveFraction!!.length > 0) {
            if (bean.objectiveFraction == bean.objectiveFractionAvgArea) {
                iv_my_objective_score_arrow.visibility = View.INVISIBLE
                // Only the objective row also clears the compound drawables on its score text when
                // the values match.
                tv_my_objective_score.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                iv_my_objective_score_arrow.visibility = View.VISIBLE
                // Same rule as the total score, using the objective area average. A null average
                // counts as 0 once the two values differ.
                if (isBelowAverage(bean.objectiveFraction!!, bean.objectiveFractionAvgArea)) {
                    iv_my_objective_score_arrow.setImageResource(R.drawable.icon_red_down_arrow)
                } else {
                    iv_my_objective_score_arrow.setImageResource(R.drawable.icon_green_up_arrow)
                }
            }
        } else {
            iv_my_objective_score_arrow.visibility = View.INVISIBLE
        }
        //endregion
        if (bean.teacherComment == null || bean.teacherComment!!.length == 0) {
            ll_teacher_comment.visibility = View.GONE
        } else {
            ll_teacher_comment.visibility = View.VISIBLE
            AppUtil.setWebView(web_view_teacher_comment)
            // The long-click listener returns true so the press is consumed, and long-click is
            // also turned off on the view.
            web_view_teacher_comment.setOnLongClickListener { true }
            web_view_teacher_comment.isLongClickable = false
            // A null base URL and null history URL are passed, and the markup comes from
            // AppUtil.getPaperHtmlData rather than the raw comment, declared as UTF-8 HTML.
            web_view_teacher_comment.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(bean.teacherComment),
                "text/html",
                "utf-8",
                null
            )
        }

        if (bean.chargeComment == null || bean.chargeComment!!.length == 0) {
            ll_master_comment.visibility = View.GONE
        } else {
            ll_master_comment.visibility = View.VISIBLE
            AppUtil.setWebView(web_view_master_comment)
            web_view_master_comment.setOnLongClickListener { true }
            web_view_master_comment.isLongClickable = false
            web_view_master_comment.loadDataWithBaseURL(
                null,
                AppUtil.getPaperHtmlData(bean.chargeComment),
                "text/html",
                "utf-8",
                null
            )
        }
    }

    // A score or average that cannot be parsed as a number counts as 0.0, so "abc" against "60" is
    // below average, while "70" against null is not.
    private fun isBelowAverage(score: String, average: String?): Boolean =
        (score.toDoubleOrNull() ?: 0.0) < (average?.toDoubleOrNull() ?: 0.0)

    // Supplies the layout that the synthetic view references in this class come from.
    override fun getLayoutResId() = R.layout.activity_work_detail
}
