/*
 * Shows catalog groups as headers, each with a nested RecyclerView that holds the group's items.
 * When a group is expanded, its list is bound to a child adapter: SubProdAdapter when isProd is
 * true, otherwise CatalogAdapter. The adapter already attached to the row is reused when its type
 * matches, and folding detaches it. Clicks on child rows pass the clicked CatalogBean to lis. The
 * fold state lives in each CatalogGroupBean's isFold; convert reads it but writes it only for the
 * "未分类" group.
 */
package com.dallalor.zenratia.ui.product.detail

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogBean
import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.bean.ProductDetailBean

/**
 * 课程列表
 */
class CatalogGroupAdapter(
        var prod: ProductDetailBean,   //当前课程数据
        var isProd: Boolean, //是否组合课列表
        var lis: (catalog: CatalogBean) -> Unit, //点击事件
        var isStudy: Boolean
) :
        BaseQuickAdapter<CatalogGroupBean, BaseViewHolder>(R.layout.adapter_catalog_group) {

    // 直接替换子适配器的数据列表，需要访问库内部的 data setter
    @Suppress("INVISIBLE_SETTER")
    override fun convert(holder: BaseViewHolder, item: CatalogGroupBean) {
        val itemView = holder.itemView
        // The "未分类" group uses tv_no_group instead of the named header and is forced open, so it
        // never shows as folded.
        if ("未分类" == item.groupName) {
            itemView.findViewById<TextView>(R.id.tv_no_group).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_group).visibility = View.GONE
            item.isFold = false
        } else {
            itemView.findViewById<TextView>(R.id.tv_no_group).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_group).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_group).text = item.groupName
        }
        if (item.isFold) {
            //显示向下的箭头
            itemView.findViewById<RecyclerView>(R.id.rv_catalog).visibility = View.GONE
            // The child adapter is detached when folded, so the next expand finds null and builds
            // a new one.
            itemView.findViewById<RecyclerView>(R.id.rv_catalog).adapter = null
            // Only the named header carries the arrow; the "未分类" header has none.
            if (itemView.findViewById<TextView>(R.id.tv_group).visibility == View.VISIBLE) {
                // 右侧箭头图标
                itemView.findViewById<TextView>(R.id.tv_group)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
            }
        } else {
            if (itemView.findViewById<TextView>(R.id.tv_group).visibility == View.VISIBLE) {
                itemView.findViewById<TextView>(R.id.tv_group)
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0);
            }
            if (isProd) {  //组合课产品列表
                // Reuses the child adapter when the recycled row already has one of this type. A
                // reused adapter keeps the prod (and lis) it was built with.
                val childAdapter = itemView.findViewById<RecyclerView>(R.id.rv_catalog).adapter as? SubProdAdapter ?: SubProdAdapter(prod, lis)
                childAdapter.data = item.list
                // The listener is set again on every bind, and it forwards the item at the clicked
                // position.
                childAdapter.setOnItemClickListener { adapter, view, i ->
                    lis(childAdapter.getItem(i))
                }
                itemView.findViewById<RecyclerView>(R.id.rv_catalog).adapter = childAdapter
            } else {
                // A reused CatalogAdapter keeps the prod and isStudy it was built with.
                val childAdapter = itemView.findViewById<RecyclerView>(R.id.rv_catalog).adapter as? CatalogAdapter ?: CatalogAdapter(prod, isStudy)
                childAdapter.data = item.list
                childAdapter.setOnItemClickListener { adapter, view, i ->
                    lis(childAdapter.getItem(i))
                }
                itemView.findViewById<RecyclerView>(R.id.rv_catalog).adapter = childAdapter
            }
            //展开子列表
            itemView.findViewById<RecyclerView>(R.id.rv_catalog).visibility = View.VISIBLE
        }
    }
}
