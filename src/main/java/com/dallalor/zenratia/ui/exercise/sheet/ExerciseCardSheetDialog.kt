/*
 * Shows an answer sheet for a set of exercise questions, with labelled counts of correct, wrong,
 * undone, subjective and done items, and reports the tapped item's position to a listener before
 * closing. setData chooses the layout: with no paper info it shows a grid of ExerciseIntro items,
 * and with paper info it shows a vertical list of the paper's structure. setData then calls
 * notifyDataChanged to fill the count labels and refresh the adapters, and updateSpanCount to size
 * the list. Tapping the root layout closes the dialog.
 */
package com.dallalor.zenratia.ui.exercise.sheet

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.ui.exercise.adapter.ExerciseAnswerSheetAdapter
import com.dallalor.zenratia.ui.exercise.adapter.PaperSheetAdapter
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.main.ExerciseMainParamBean
import com.dallalor.zenratia.ui.exercise.util.ExerciseUtil
import com.dallalor.zenratia.util.AppUtil
import kotlin.math.min

class ExerciseCardSheetDialog(var aActivity: BaseActivity, var param: ExerciseMainParamBean) :
    Dialog(aActivity, R.style.bottomDialog), View.OnClickListener {
    var mDatas: ArrayList<ExerciseIntro>? = null
    var mAdapter: ExerciseAnswerSheetAdapter? = null
    var mPaperAdapter: PaperSheetAdapter? = null
    var mPaperInfo: PaperQuestionInfo? = null
    init {
        window?.apply {
            //状态栏透明
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.dialog_exercise_card)
        // Service types below serviceTypeFromNote show exactly one count row, chosen by doType (0
        // shows the doing row, anything else the done row); other service types hide both rows.
        if (param.serviceType < ExerciseMainParamBean.serviceTypeFromNote) {
            if (param.doType == 0) {
                findViewById<LinearLayout>(R.id.ll_done_count).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_doing_count).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ll_done_count).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_doing_count).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_done_count).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_doing_count).visibility = View.GONE
        }
        bindEvent()
    }
    fun bindEvent() {
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
    }

    /**
     * Forwards the position to the listener, if one is set, and closes the dialog either way.
     */
    private fun clickItem(position: Int) {
        if (itemClickListener != null)
            itemClickListener?.clickItem(position)
        this.dismiss()
    }

    /**
     * In grid mode the layout manager is not set here; updateSpanCount sets it. Call this before
     * expecting the counts or height to be right, since both are derived from mDatas and
     * mPaperInfo stored here.
     */
    fun setData(datas: ArrayList<ExerciseIntro>, paperInfo: PaperQuestionInfo? = null) {
        mDatas = datas
        if (paperInfo == null) {
            mAdapter = ExerciseAnswerSheetAdapter(param)
            mAdapter?.setOnItemClickListener { _, _, position ->
                clickItem(position)
            }
            findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
            mAdapter?.data = datas
        } else {
            findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(aActivity)
            mPaperInfo = paperInfo
            // The paper adapter's value is passed on reduced by one, and the dialog closes after
            // the listener runs.
            mPaperAdapter = PaperSheetAdapter(param, false) {
                itemClickListener?.clickItem(it - 1)
                this.dismiss()
            }
            mPaperAdapter?.data = paperInfo.structure
            findViewById<RecyclerView>(R.id.recycler_view).adapter = mPaperAdapter
        }

        notifyDataChanged()
        updateSpanCount()
    }

    /**
     * Span count on pad layouts is the screen width divided by the 70dp item width, plus 0.2,
     * truncated: 1000px width and 140px items give 7.14 + 0.2 = 7. Other layouts use 5. Rows are
     * rounded up, so 12 items over 5 columns give (12 - 1) / 5 + 1 = 3 rows.
     */
    fun updateSpanCount() {
        val spanCount = if (AppUtil.isFitPadUI()) {
            val itemWidth = context.resources.getDimensionPixelSize(R.dimen.d_70dp)
            ((UIUtil.getDisplayMetrics(context).widthPixels * 1.0 / itemWidth) + 0.2).toInt()
        } else 5
        val count = if (mDatas.isNullOrEmpty()) 0 else (mDatas!!.size - 1) / spanCount + 1
        val itemHeight: Int
        // Grid mode gives each row 60dp of height. Paper mode keeps its linear layout manager and
        // adds one 60dp row per structure entry. This assumes structure is non-null.
        if (mPaperInfo == null) {
            findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(aActivity, spanCount)
            itemHeight = count * aActivity.resources.getDimensionPixelSize(R.dimen.d_60dp)
        } else {
            itemHeight = (count + mPaperInfo!!.structure!!.size) * aActivity.resources.getDimensionPixelSize(R.dimen.d_60dp)
            mPaperAdapter?.notifyDataSetChanged()
        }
        // The list height is capped at 360dp, so longer sheets scroll inside the RecyclerView.
        val maxHeight = UIUtil.dp2px(aActivity, 360f)

        val layoutParams = findViewById<RecyclerView>(R.id.recycler_view).layoutParams
        layoutParams.height = min(itemHeight, maxHeight)
        findViewById<RecyclerView>(R.id.recycler_view).layoutParams = layoutParams
    }

    fun notifyDataChanged() {
        // With null or empty data the labels keep their previous text, but both adapters are still
        // refreshed.
        mDatas?.takeIf { it.isNotEmpty() }?.let {
            val stringBuilder = StringBuilder()
            // One StringBuilder is cleared before each label is built, so no text carries over
            // between labels.
            val countBean = ExerciseUtil.computeNumber(it)
            stringBuilder.setLength(0)
            stringBuilder.append("正确").append("(").append(countBean.correctCount).append(")")
            findViewById<TextView>(R.id.tv_correct_count).text = stringBuilder.toString()
            stringBuilder.setLength(0)
            stringBuilder.append("错误").append("(").append(countBean.errorCount).append(")")
            findViewById<TextView>(R.id.tv_error_count).text = stringBuilder.toString()
            stringBuilder.setLength(0)
            stringBuilder.append("未做").append("(").append(countBean.notDoneCount).append(")")
            findViewById<TextView>(R.id.tv_not_done_count).text = stringBuilder.toString()
            // The undone count is shown in two places, both in its own row and in the
            // exercise-progress row.
            findViewById<TextView>(R.id.tv_exercise_not_done).text = stringBuilder.toString()
            stringBuilder.setLength(0)
            stringBuilder.append("主观题").append("(").append(countBean.unknownCount).append(")")
            findViewById<TextView>(R.id.tv_unknown_count).text = stringBuilder.toString()
            stringBuilder.setLength(0)
            stringBuilder.append("已做").append("(").append(countBean.doneCount).append(")")
            findViewById<TextView>(R.id.tv_exercise_done).text = stringBuilder.toString()
        }
        mAdapter?.notifyDataSetChanged()
        mPaperAdapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the root layout is registered in bindEvent, so a tap outside the list closes
            // the dialog.
            com.zenratia.A6072114656807.R.id.dialog_root -> dismiss()
        }
    }

    /**
     * This listener stays null until one of the two setters is called, and item taps are then only
     * a dismiss.
     */
    private var itemClickListener: OnItemClickListener? = null
    interface OnItemClickListener {
        fun clickItem(position: Int)
    }

    /**
     * This setter has the same effect as setItemClickListener; both replace the current listener.
     */
    fun setOnItemClickListener(lis: OnItemClickListener?) {
        this.itemClickListener = lis
    }
    fun getItemClickListener(): OnItemClickListener? {
        return itemClickListener
    }
    fun setItemClickListener(itemClickListener: OnItemClickListener?) {
        this.itemClickListener = itemClickListener
    }
}
