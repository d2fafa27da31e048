/*
 * Shows a modal list of strings in which the user picks one entry and confirms it. Tapping a row
 * stores its position in selectIndex and rebinds the list, so the adapter paints only the matching
 * row with the highlight background. Confirm dismisses the dialog and then passes selectIndex to
 * fn, while cancel only dismisses and leaves fn uncalled. Back press and outside touch cannot
 * close it, so one of the two buttons must be used.
 */
package com.dallalor.zenratia.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.util.AppUtil

class ItemConfirmDialog(
    val mContext: Context,
    val title: String,
    val item: ArrayList<String>,
    var selectIndex: Int,
    var fn: (Int) -> Unit
) :
    Dialog(mContext, R.style.DimBgDialog), View.OnClickListener {

    private var adapter: ItemAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_item_confirm)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.tv_dialog_title).text = title
        findViewById<TextView>(R.id.tv_choose_ok).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_choose_cancel).setOnClickListener(this)
        adapter = ItemAdapter()
        adapter?.data = item
        adapter?.setOnItemClickListener { adapterT, view, i -> clickItem(i) }
        findViewById<RecyclerView>(R.id.rv_dialog_item).adapter = adapter
        // On pad layouts the content width is the shorter screen side minus 60dp. For example, an
        // 800 by 1280 pixel screen at density 2 gives 800 - 120 = 680 pixels.
        if (AppUtil.isFitPadUI()) {
            findViewById<LinearLayout>(R.id.ll_content_item).layoutParams.width =
                Math.min(HlsApp.getInstance()?.screenWidth!!, HlsApp.getInstance()?.screenHeight!!) - UIUtil.dp2px(mContext, 60f)
        }

    }


    private fun clickItem(position: Int) {
        selectIndex = position
        // Rebinds every row, so the previous highlight is cleared as the new one is drawn.
        adapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_choose_cancel -> {
                dismiss()
            }
            R.id.tv_choose_ok -> {
                dismiss()
                fn(selectIndex)
            }
        }

    }

    private inner class ItemAdapter() :
        BaseQuickAdapter<String, BaseViewHolder>
            (R.layout.adapter_dialog_item_confirm) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.getView<TextView>(R.id.tv_dialog_item).text = item

            // A selectIndex that matches no position, such as -1, leaves every row with the grey
            // background.
            if (holder.getLayoutPosition() == selectIndex) {
                holder.getView<TextView>(R.id.tv_dialog_item).setBackgroundResource(R.drawable.shape_exam_sub_paper_r_bg)
            } else {
                holder.getView<TextView>(R.id.tv_dialog_item)
                    .setBackgroundResource(R.drawable.shape_real_gray_card_bg)
            }
        }
    }

}
