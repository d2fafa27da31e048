/*
 * Renders each catalog group as a row with an optional header and a nested list of its contents.
 * The nested list uses a child StudyCatalogAdapter built from the shared prod, and a tap on a
 * child row is passed to lis as the tapped CatalogContentBean. The header is handled before the
 * fold check because an unnamed group has its isFold cleared, so the fold check must read the
 * updated value.
 */
package com.dallalor.zenratia.ui.study.catalog

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.entity.ProdDetailInfo

/**
 * 内容分组
 */
class StudyCatalogGroupAdapter(var prod: ProdDetailInfo,var lis: (CatalogContentBean) -> Unit) :
    BaseQuickAdapter<CatalogGroupBean, BaseViewHolder>(R.layout.adapter_study_catalog_group) {
    override fun convert(holder: BaseViewHolder, item: CatalogGroupBean) {
        val itemview = holder.itemView
        // A null, empty or 未分类 name hides the header. Such a group has no header to show, so it is
        // always shown unfolded.
        if (!item.groupName.isNullOrEmpty() && item.groupName != "未分类") {
            itemview.findViewById<TextView>(R.id.tv_group).visibility = View.VISIBLE
            itemview.findViewById<TextView>(R.id.tv_group).text = item.groupName
        } else{
            itemview.findViewById<TextView>(R.id.tv_group).visibility = View.GONE
            // This writes to the bean itself, so the unfolded state stays in the adapter's data
            // for later binds.
            item.isFold = false
        }
        if (item.isFold) {
            itemview.findViewById<RecyclerView>(R.id.rv_catalog).visibility = View.GONE
            // The child adapter is removed here so a recycled row cannot keep showing another
            // group's children.
            itemview.findViewById<RecyclerView>(R.id.rv_catalog).adapter = null
        } else if (null == item.content||item.content.isEmpty()) {
            LogUtil.writeDebug("子数据为空。。。")
            itemview.findViewById<RecyclerView>(R.id.rv_catalog).visibility = View.GONE
            itemview.findViewById<RecyclerView>(R.id.rv_catalog).adapter = null
        } else {
            val rv = itemview.findViewById<RecyclerView>(R.id.rv_catalog)
            // reuse the child adapter if the recycled view already has one
            val adap = rv.adapter as? StudyCatalogAdapter ?: StudyCatalogAdapter(prod)
            adap.data = item.content
            // The listener is set again on every bind, so a reused child adapter always reports
            // rows from the current group's content list.
            adap.setOnItemClickListener { adapter, view, position ->
                lis(adap.getItem(position))
            }
            rv.adapter = adap
            rv.setPadding(0, 0, 0, 0)
            rv.visibility = View.VISIBLE
            // Nested scrolling is switched off so that the outer list does the scrolling, not the
            // inner one.
            rv.isNestedScrollingEnabled = false
        }

    }

}
