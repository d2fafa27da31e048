/*
 * Shows an exam answer sheet as a bottom dialog, with the questions split into the paper's
 * structure groups and each group drawn as a grid of cells by KaoShiSheetGroupAdapter. The
 * constructor picks which count row to show from param.doType, where 0 means the exam is still in
 * progress. setData must run before updateSpanCount, which dereferences mPaperInfo. setData also
 * fills the counts and sizes the list. Tapping a cell turns the chosen item into its index in the
 * flat data list, passes that index to itemClickListener and closes the dialog.
 */
package com.dallalor.zenratia.ui.kaoshi.card

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.ui.exercise.data.ExerciseCountBean
import com.dallalor.zenratia.ui.kaoshi.KaoShiMainBean
import com.dallalor.zenratia.util.AppUtil

import kotlin.math.min

class KaoShiCardSheetDialog(
    var aActivity: BaseActivity,
    var param: KaoShiMainBean
) : Dialog(aActivity, R.style.bottomDialog), View.OnClickListener {

    var mPaperInfo: PaperQuestionInfo? = null

    /**
     * Flat list of the questions across every group; both the click positions and the answer
     * counts refer to it.
     */
    var mDatas: ArrayList<ExerciseItemBean>? = null

    var itemClickListener: OnItemClickListener? = null

    var mPaperAdapter: KaoShiSheetGroupAdapter? = null

    init {
        val window = window
        if (window != null) {
            // Lets the transparent status bar colour take effect while the dialog is shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.dialog_exercise_card)
        // A doType of 0 shows the done/not-done row used during the exam; any other value shows
        // the correct/error/not-done/subjective row of a submitted paper.
        if (param.doType == 0) {
            //考试中
            findViewById<LinearLayout>(R.id.ll_done_count).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_doing_count).visibility = View.VISIBLE
        } else {
            //浏览已交卷结果
            findViewById<LinearLayout>(R.id.ll_done_count).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_doing_count).visibility = View.GONE
        }
        bindEvent()
    }

    fun bindEvent() {
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
    }

    fun setData(
        datas: java.util.ArrayList<ExerciseItemBean>,
        paperInfo: PaperQuestionInfo? = null
    ) {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(aActivity)
        mDatas = datas
        mPaperInfo = paperInfo
        mPaperAdapter = KaoShiSheetGroupAdapter(param.doType) {
            // indexOf matches by equals, so the first equal item wins, and an item missing from
            // datas gives -1.
            val position = datas.indexOf(it)
            itemClickListener?.clickItem(position)
            dismiss()
        }
        mPaperAdapter?.examing = param.doType == 0
        // paperInfo must be non-null here despite its default, because the !! throws on null.
        mPaperAdapter?.data = paperInfo!!.structure
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mPaperAdapter
        notifyDataChanged()
        updateSpanCount()
    }

    fun updateSpanCount() {
        // Pads fit as many 70dp cells as the width allows, rounding up from a fraction of .8: with
        // a 1600px width and 70dp = 140px, 11.43 + 0.2 truncates to 11 columns.
        val spanCount = if (AppUtil.isFitPadUI()) {
            val ratio =
                UIUtil.getDisplayMetrics(context).widthPixels * 1.0 / context.resources.getDimensionPixelSize(
                    R.dimen.d_70dp
                )
            (ratio + 0.2).toInt()
        } else {
            5
        }
        // Ceiling division that counts the rows needed if all questions sat in one grid: 23
        // questions over 5 columns give 22 / 5 + 1 = 5.
        val questionCount = if (mDatas.isNullOrEmpty()) {
            0
        } else {
            (mDatas!!.size - 1) / spanCount + 1
        }
        val groupCount = mPaperInfo!!.structure.size
        val headerHeight = aActivity.resources.getDimensionPixelSize(R.dimen.d_60dp)
        // Each row and each group header counts as 60dp, so 5 rows and 2 groups estimate 420dp,
        // which the 360dp cap cuts down.
        val questionHeight = (questionCount + groupCount) * headerHeight
        mPaperAdapter?.notifyDataSetChanged()
        //列表高度最多为360dp
        val heightLimit = UIUtil.dp2px(aActivity, 360f)
        val layoutParams = findViewById<RecyclerView>(R.id.recycler_view).layoutParams
        layoutParams.height = min(questionHeight, heightLimit)
        findViewById<RecyclerView>(R.id.recycler_view).layoutParams = layoutParams
    }

    fun notifyDataChanged() {
        // The guard also keeps computeNumber away from a null list, which it dereferences.
        if (!mDatas.isNullOrEmpty()) {
            val spanText = StringBuilder()
            val numberBean = computeNumber()
            spanText.setLength(0)
            spanText.append("正确(").append(numberBean.correctCount).append(")")
            findViewById<TextView>(R.id.tv_correct_count).text = spanText.toString()
            spanText.setLength(0)
            spanText.append("错误(").append(numberBean.errorCount).append(")")
            findViewById<TextView>(R.id.tv_error_count).text = spanText.toString()
            spanText.setLength(0)
            spanText.append("未做(").append(numberBean.notDoneCount).append(")")
            findViewById<TextView>(R.id.tv_not_done_count).text = spanText.toString()
            // The not-done text also fills the in-exam row, so both rows stay current whichever
            // one is visible.
            findViewById<TextView>(R.id.tv_exercise_not_done).text = spanText.toString()
            spanText.setLength(0)
            spanText.append("主观题(").append(numberBean.unknownCount).append(")")
            findViewById<TextView>(R.id.tv_unknown_count).text = spanText.toString()
            spanText.setLength(0)
            spanText.append("已做(").append(numberBean.doneCount).append(")")
            findViewById<TextView>(R.id.tv_exercise_done).text = spanText.toString()
        }
        mPaperAdapter?.notifyDataSetChanged()
    }

    /**
     * A question with no answer counts as not done. Objective questions go by isCorrect, where 1
     * is correct, 2 is an error and any other value goes to the subjective count. Other questions
     * count as subjective if they have answer text or attachments, and as not done otherwise.
     */
    fun computeNumber(): ExerciseCountBean {
        val number = ExerciseCountBean()
        number.allCount = mDatas!!.size
        mDatas?.let {
            for (bean in it) {
                if (bean.answer != null) {
                    if (bean.isObjective()) {
                        when (bean.answer.isCorrect) {
                            1 -> {
                                number.correctCount++
                            }
                            2 -> {
                                number.errorCount++
                            }
                            else -> {
                                number.unknownCount++
                            }
                        }
                    } else {
                        if (bean.answer!!.answer?.isNotEmpty() == true || bean.answer!!.attachs?.isNotEmpty() == true) {
                            number.unknownCount++
                        } else {
                            number.notDoneCount++
                        }
                    }
                } else {
                    number.notDoneCount++
                }
            }
        }
        //总共做了几个
        number.doneCount = number.allCount - number.notDoneCount
        return number
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_root -> {          //点周围可退出dialog
                dismiss()
            }
        }
    }

    /**
     * 点击item接口
     */
    interface OnItemClickListener {
        fun clickItem(position: Int)
    }

    fun setOnItemClickListener(lis: OnItemClickListener?) {
        this.itemClickListener = lis
    }
}
