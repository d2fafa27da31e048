/*
 * Renders each catalog group as a row with an optional header and a nested RecyclerView holding
 * the group's entries. In convert, the group's name decides whether the header shows. The group's
 * fold flag decides whether the nested list is filled. isProd picks one of two child adapters:
 * SubProductAdapter, or ProductCatalogAdapter with a divider decoration. Both child adapters
 * receive the shared prod, and a tap on any entry is passed to lis.
 */
package com.dallalor.zenratia.ui.product.detail

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.util.LogUtil
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.entity.ProdDetailInfo
import kotlinx.android.synthetic.main.adapter_product_catalog_group.view.*

/**
 * 商品课程目录
 */
class ProductCatalogGroupAdapter(var prod: ProdDetailInfo, var isProd: Boolean, var lis: (CatalogContentBean) -> Unit) :
    BaseQuickAdapter<CatalogGroupBean, BaseViewHolder>(R.layout.adapter_product_catalog_group) {
    // Called for every bind, including rebinds of recycled views, so each branch resets
    // visibility, adapter and padding rather than trusting the view's earlier state.
    override fun convert(holder: BaseViewHolder, item: CatalogGroupBean) {
        holder.itemView.apply {
            var defDivider = false
            // Groups with no name, or with the literal uncategorized label, hide their header.
            // They are forced open by writing isFold back into the bean, because without a header
            // there is nothing to tap to unfold them.
            if (item.groupName.isNullOrEmpty() || item.groupName == "未分类") {
                tv_group.visibility = View.GONE
                item.isFold = false
                defDivider = true
            } else {
                tv_group.visibility = View.VISIBLE
                tv_group.text = item.groupName
            }
            // A folded group drops its child adapter, so a recycled row cannot keep showing
            // another group's entries.
            if (item.isFold) {
                rv_catalog.visibility = View.GONE
                rv_catalog.adapter = null
                //折叠图标
                if (tv_group.visibility == View.VISIBLE) tv_group.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.icon_arrow_right,
                    0
                )
            } else {
                //展开图标
                if (tv_group.visibility == View.VISIBLE) tv_group.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.icon_prod_arrow_down,
                    0
                )
                if (!item.content.isNullOrEmpty()) {
                    if (isProd) {
                        // A recycled row may already hold a SubProductAdapter; it is reused and
                        // only its data is swapped.
                        val adapter = if (rv_catalog.adapter is SubProductAdapter) rv_catalog.adapter as SubProductAdapter else SubProductAdapter(prod, lis)
                        // The non-null assertion rests on the isNullOrEmpty check above.
                        adapter.data = item.content!!
                        // Forwards the tapped child entry to the same callback the adapter was
                        // built with.
                        adapter.setOnItemClickListener { adapterT, view, i ->
                            lis(adapter.getItem(i))
                        }
                        rv_catalog.adapter = adapter
                        // Headerless groups get padding above and below, while titled groups get
                        // it only at the bottom, below their header.
                        if (defDivider) {
                            val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
                            rv_catalog.setPadding(0, padding, 0, padding)
                        } else {
                            val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
                            rv_catalog.setPadding(0, 0, 0, padding)
                        }
                    } else {
                        // Same reuse rule as the SubProductAdapter branch, keyed on the adapter
                        // type currently attached.
                        val adapter =
                            if (rv_catalog.adapter is ProductCatalogAdapter) rv_catalog.adapter as ProductCatalogAdapter else {
                                ProductCatalogAdapter(prod)
                            }
                        run {
                                    // The decoration is rebuilt on every bind, so its first-line
                                    // setting follows the group bound now.
                                    val divider = resources.getDimensionPixelSize(R.dimen.divider)
                                    val itemDecoration = RecyclerViewItemDecoration.Builder(holder.itemView.context)
                                        .color(resources.getColor(R.color.divider))
                                        .thickness(divider)
                                        .firstLineVisible(!defDivider)
                                        .lastLineVisible(false)
                                        .create()
                                    // Existing decorations are removed before the new one is
                                    // added, so repeated binds of a recycled row do not stack
                                    // dividers.
                                    val itemDecorationCount = rv_catalog.itemDecorationCount
                                    LogUtil.writeDebug("itemDecorationCount:$itemDecorationCount")
                                    if (itemDecorationCount > 0) {
                                        // Removing from the highest index down keeps the lower
                                        // indices valid while the list shrinks.
                                        for (i in itemDecorationCount - 1 downTo 0) {
                                            rv_catalog.removeItemDecorationAt(i)
                                        }
                                    }
                                    rv_catalog.addItemDecoration(itemDecoration)
                        }
                        adapter.data = item.content!!
                        adapter.setOnItemClickListener { adapterT, view, i ->
                            lis(adapter.getItem(i))
                        }
                        rv_catalog.adapter = adapter
                        // Resets any padding left by the SubProductAdapter branch on a recycled
                        // row.
                        rv_catalog.setPadding(0, 0, 0, 0)
                    }
                    rv_catalog.visibility = View.VISIBLE
                    // With nested scrolling off, the outer list handles scroll gestures over the
                    // child list.
                    rv_catalog.isNestedScrollingEnabled = false
                } else {
                    //子数据为空。。。
                    LogUtil.writeDebug("子数据为空。。。")
                    // An open group with no entries is hidden like a folded one and releases its
                    // adapter.
                    rv_catalog.visibility = View.GONE
                    rv_catalog.adapter = null
                }
            }
        }
    }

}
