/*
 * Shows a confirmation dialog before one or more exam papers are submitted, listing each paper's
 * title, question total and unanswered count. onCreate fills the list from the items passed in. It
 * shows the paper-count line and row dividers only when there is more than one paper, and it fixes
 * the list height for larger sets. Confirm dismisses the dialog and calls fn(true) only if at
 * least one paper has answers. Cancel just dismisses it without calling fn.
 */
package com.dallalor.zenratia.ui.kaoshi

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.KaoShiAnswerStatisticInfo
import com.dallalor.zenratia.util.AppUtil

/**
 * fn receives the submit decision; in this class it is only ever invoked with true.
 */
class PaperSubmitConfirmDialog(val mContext: Context, val items: ArrayList<KaoShiAnswerStatisticInfo>, var fn: (Boolean) -> Unit) : Dialog(mContext, R.style.DimBgDialog), View.OnClickListener {

    private lateinit var adapter: ItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_exam_paper_submit_confirm)
        // Back presses and outside taps are both disabled, so the dialog closes only through its
        // two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.tv_choose_ok).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_choose_cancel).setOnClickListener(this)

        // A single paper needs no count line, so it is hidden; with 3 items the line reports a
        // combined set of 3 papers.
        if (items.size > 1) {
            findViewById<TextView>(R.id.tv_paper_number_desc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_paper_number_desc).text = "本套合卷共包含${items.size}张试卷"
        } else {
            findViewById<TextView>(R.id.tv_paper_number_desc).visibility = View.GONE
        }

        this.adapter = ItemAdapter()
        // The adapter gets the same list as items, so the rows and the answered check in onClick
        // read the same data.
        this.adapter.data = items
        findViewById<RecyclerView>(R.id.rv_dialog_item).adapter = adapter

        if (items.size > 1) {
            val thickness = mContext.resources.getDimensionPixelSize(R.dimen.divider)
            val divider = RecyclerViewItemDecoration.Builder(mContext)
                .color(Color.parseColor("#f0f3f5")).thickness(thickness).create()
            findViewById<RecyclerView>(R.id.rv_dialog_item).addItemDecoration(divider)
        }

        // On pad layouts the content width follows the shorter screen side minus 60dp, so the
        // width stays the same in either orientation. For example, 1200x1920px at density 2 gives
        // 1200 - 120 = 1080px.
        if (AppUtil.isFitPadUI()) {
            findViewById<LinearLayout>(R.id.ll_content_item).layoutParams.width = Math.min(HlsApp.getInstance().screenWidth, HlsApp.getInstance().screenHeight) - UIUtil.dp2px(mContext, 60f)
        }

        // Up to 3 rows (4 on pad) keep the layout's own height; longer lists get a fixed height
        // and scroll. On pad that is 300dp for 5 rows and 330dp for 6 or more; on phone it is 200,
        // 250 and 300dp for 4, 5 and 6 or more.
        if (items.size > 3) {
            val lp = findViewById<RecyclerView>(R.id.rv_dialog_item).layoutParams
            if (AppUtil.isFitPadUI()) {
                if (items.size > 4) {
                    if (items.size == 5) {
                        lp.height = UIUtil.dp2px(mContext, 300f)
                    }else {
                        lp.height = UIUtil.dp2px(mContext, 330f)
                    }
                }
            }else {
                if (items.size == 4) {
                    lp.height = UIUtil.dp2px(mContext, 200f)
                }else  if (items.size == 5) {
                    lp.height = UIUtil.dp2px(mContext, 250f)
                }else {
                    lp.height = UIUtil.dp2px(mContext, 300f)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_choose_cancel -> {
                dismiss()
            }

            R.id.tv_choose_ok -> {
                // Submission is allowed when any paper has at least one answered question; a null
                // statistic counts as unanswered.
                var answered = false
                for (item in items) {
                    if (item.statistic != null && item.statistic.answerQusertionTotal > 0) {
                        answered = true
                    }
                }
                if (answered) {
                    dismiss()
                    this.fn(true)
                }else {
                    ToastUtil.showToastShort("请作答试题后再交卷")
                }
            }
        }
    }

    private inner class ItemAdapter : BaseQuickAdapter<KaoShiAnswerStatisticInfo, BaseViewHolder>(R.layout.adapter_paper_answer_confirm) {

        override fun convert(holder: BaseViewHolder, item: KaoShiAnswerStatisticInfo) {
            holder.getView<TextView>(R.id.tv_paper_name).text = item.title
            // Row numbers are 1-based from the adapter position.
            holder.getView<TextView>(R.id.tv_index).text = (holder.layoutPosition+1).toString()
            holder.getView<TextView>(R.id.tv_answer_number_total).text = "共" + (item.statistic?.paperQusertionTotal ?: 0) + "题目"
            val notDo = holder.getView<TextView>(R.id.tv_answer_number_notdo)
            // The unanswered count is total minus answered, floored at 0, so 10 total and 12
            // answered shows 0. A null statistic makes the access throw, and the row falls back to
            // "0".
            try {
                val notDoNum = Math.max(0, item.statistic.paperQusertionTotal - item.statistic.answerQusertionTotal)
                notDo.text = notDoNum.toString()
            } catch (e: Exception) {
                notDo.text = "0"
            }
        }
    }
}
