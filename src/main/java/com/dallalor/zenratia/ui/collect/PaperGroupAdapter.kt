/*
 * Shows collected groups, each row a header with the group's prodName and, when expanded, a nested
 * list of its papers bound by PaperSubAdapter. A group that is folded or has no papers shows only
 * the header, whose right icon is either an invalid seal or a down arrow. Otherwise the nested
 * list, the divider and an up arrow are shown. Tapping a paper passes that paper's paperNews and
 * the group's prodNews to the lis callback. Fold state and data come from each CollectEntity, and
 * the adapter never changes them.
 */
package com.dallalor.zenratia.ui.collect

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.CollectEntity
import com.dallalor.zenratia.entity.CollectPaperEntity
import com.dallalor.zenratia.entity.CollectTargetBean
import kotlinx.android.synthetic.main.adapter_paper_group.view.*
import kotlinx.android.synthetic.main.adapter_paper_sub.view.*

class PaperGroupAdapter(var lis: (paper: CollectTargetBean, group: CollectTargetBean?) -> Unit) :
    BaseQuickAdapter<CollectEntity, BaseViewHolder>(R.layout.adapter_paper_group) {
    override fun convert(holder: BaseViewHolder, item: CollectEntity) {
        holder.itemView.tv_group.text = item.prodNews?.prodName
        // Either flag collapses the row. Every branch sets the nested list, the divider and the
        // drawables explicitly, because a recycled row keeps whatever the previous group left
        // there.
        if (item.isFold || item.paper.isNullOrEmpty()) {
            holder.itemView.rv_paper.visibility = View.GONE
            holder.itemView.line.visibility = View.GONE
            if (item.isValid == 2) {//过期了
                holder.itemView.tv_group.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_catalog_group, 0, R.drawable.icon_seal_invalid, 0)
            } else {//未过期
                holder.itemView.tv_group.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_catalog_group, 0, R.drawable.icon_arrow_down, 0)
            }
        } else {
            // In this branch paper is non-null and non-empty, and the up arrow is used whatever
            // isValid is.
            holder.itemView.tv_group.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_catalog_group,
                0,
                R.drawable.icon_arrow_up,
                0
            )
            holder.itemView.rv_paper.visibility = View.VISIBLE
            holder.itemView.line.visibility = View.VISIBLE
            // A recycled row keeps its nested adapter, so it is reused. The decoration is added
            // only when a new adapter is created, so rebinding never stacks extra decorations.
            // The click listener is set on every bind so it reports the currently bound group.
            val adapter = ((holder.itemView.rv_paper.adapter as? PaperSubAdapter)
                ?: PaperSubAdapter().apply {
                    val dimen = holder.itemView.resources.getDimensionPixelSize(R.dimen.d_10dp)
                    holder.itemView.rv_paper.addItemDecoration(
                        RecyclerViewItemDecoration.Builder(holder.itemView.context)
                            .color((Color.TRANSPARENT)).thickness(dimen)
                            .firstLineVisible(true).create()
                    )
                })
            adapter.data = item.paper
            adapter.setOnItemClickListener { _, _, pos ->
                lis.invoke(adapter.getItem(pos).paperNews, item.prodNews)
            }
            // Assigning the adapter again, even the same instance, makes the nested list refresh
            // from the data just set.
            holder.itemView.rv_paper.adapter = adapter
            val p = holder.itemView.resources.getDimensionPixelSize(R.dimen.d_10dp)
            // Bottom padding depends on the paper count: one paper gets d_3dp, and two or more get
            // activity_horizontal_margin. The sides are d_10dp and the top is 0 in both cases.
            if (item.paper.size == 1) {
                holder.itemView.rv_paper.setPadding(
                    p,
                    0,
                    p,
                    holder.itemView.resources.getDimensionPixelSize(R.dimen.d_3dp)
                )
            } else {
                holder.itemView.rv_paper.setPadding(
                    p,
                    0,
                    p,
                    holder.itemView.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
                )
            }
        }
    }

    // Binds one paper line: its title followed by its question count in brackets, plus a type
    // label when one exists.
    class PaperSubAdapter :
        BaseQuickAdapter<CollectPaperEntity, BaseViewHolder>(R.layout.adapter_paper_sub) {
        override fun convert(holder: BaseViewHolder, item: CollectPaperEntity) {

            // Counts questionIDs. A null paperNews or questionIDs throws at !! and is caught, so
            // the count is 0. Example: 12 IDs give "Title (12)".
            val qCount = try {
                item.paperNews?.questionIDs!!.size
            } catch (e: Exception) {
                0
            }
            holder.itemView.tv_paper_name.text =
                item.paperNews?.title + " (" + qCount + ")"
            // A null or empty paperType hides the label with GONE, so no space is reserved for it.
            if (item.paperNews?.paperType?.isNotEmpty() == true) {
                holder.itemView.tv_paper_type.visibility = View.VISIBLE
                holder.itemView.tv_paper_type.text = item.paperNews?.paperType
            } else {
                holder.itemView.tv_paper_type.visibility = View.GONE
            }
        }
    }
}
