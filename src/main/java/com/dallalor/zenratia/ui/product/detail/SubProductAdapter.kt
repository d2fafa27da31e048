/*
 * Binds each catalog content item into a row that shows only the item's content name, with no
 * click handling, price, image or status shown for it.
 */
package com.dallalor.zenratia.ui.product.detail

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.entity.ProdDetailInfo

class SubProductAdapter(var prod: ProdDetailInfo, var lis: ((CatalogContentBean) -> Unit)) : BaseQuickAdapter<CatalogContentBean, BaseViewHolder>(R.layout.adapter_sub_product) {
    val sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: CatalogContentBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_sub_prod_name).text=item.prodContentName
    }

}
