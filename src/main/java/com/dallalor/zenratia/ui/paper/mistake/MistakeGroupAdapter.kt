/*
 * Draws each mistake group as a header showing its product name, with a nested list of its papers.
 * A folded group hides the nested list and shows a down arrow. An unfolded group shows an up arrow
 * and fills the nested list with the group's papers. The nested adapter already attached to a
 * recycled row is reused when there is one. Taps on a paper call lis with that paper and the
 * group's prodID.
 */
package com.dallalor.zenratia.ui.paper.mistake

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MistakeGroupBean
import com.dallalor.zenratia.bean.PaperBean

/**
 * lis gets the tapped paper and the prodID of the group that owns it.
 */
class MistakeGroupAdapter(var lis: (PaperBean, String) -> Unit) :
    BaseQuickAdapter<MistakeGroupBean, BaseViewHolder>(R.layout.adapter_paper_group) {

    override fun convert(holder: BaseViewHolder, item: MistakeGroupBean) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_group).text = item.prodName
        if (item.isFold) {
            itemView.findViewById<RecyclerView>(R.id.rv_paper).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_group)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.icon_arrow_down,
                    0
                )
        } else {
            itemView.findViewById<TextView>(R.id.tv_group)
                .setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.icon_arrow_up,
                    0
                )
            itemView.findViewById<RecyclerView>(R.id.rv_paper).visibility = View.VISIBLE
            // When a recycled row already holds a MistakeSubAdapter, it is kept, so no new adapter
            // is created for that bind.
            val adapter = if (itemView.findViewById<RecyclerView>(R.id.rv_paper).adapter !is MistakeSubAdapter) {
                MistakeSubAdapter()
            } else {
                itemView.findViewById<RecyclerView>(R.id.rv_paper).adapter as MistakeSubAdapter
            }
            // re-bound on every convert so a recycled row reports its current group
            adapter.setOnItemClickListener { _, _, position ->
                lis.invoke(adapter.getItem(position), item.prodID)
            }
            // The papers are replaced on every bind, so a reused adapter never shows the papers of
            // the row's previous group.
            adapter.data = item.papers
            itemView.findViewById<RecyclerView>(R.id.rv_paper).adapter = adapter
        }
    }

    class MistakeSubAdapter : BaseQuickAdapter<PaperBean, BaseViewHolder>(R.layout.adapter_mistake_sub) {

        /**
         * One builder is shared by every bind of this adapter. It is cleared at the start of each
         * convert so text from one row does not run into the next.
         */
        val sb = StringBuilder()

        override fun convert(holder: BaseViewHolder, item: PaperBean) {
            val itemView = holder.itemView
            sb.clear()
            itemView.findViewById<TextView>(R.id.tv_paper_name).text = item.paperName.toString()

            // The unmastered count is the difference of two fields. For example, mistakeCount 10
            // and masteredCount 4 show 6.
            sb.append("错题总数：").append(item.mistakeCount)
                .append("    已掌握：").append(item.masteredCount)
                .append("    未掌握：").append(item.mistakeCount - item.masteredCount)

            itemView.findViewById<TextView>(R.id.tv_mistakes_desc).text = sb.toString()
        }
    }
}
