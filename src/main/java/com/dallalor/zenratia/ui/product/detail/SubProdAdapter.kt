/*
 * Binds each catalog content item into a row with its name, main image, a price only when not yet
 * bought and a pre-sale badge only when its status is "3". The adapter itself listens for clicks
 * on every row's detail link: convert stores the item in the link's tag, and onClick reads it back
 * to open the detail screen for that item's basic and content IDs.
 */
package com.dallalor.zenratia.ui.product.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CatalogContentBean
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.util.AppUtil

class SubProdAdapter(var prod: ProdDetailInfo, var lis: ((CatalogContentBean) -> Unit)) : BaseQuickAdapter<CatalogContentBean, BaseViewHolder>(R.layout.adapter_sub_prod), View.OnClickListener {
    val sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: CatalogContentBean) {
        val tvSubProdDetail = holder.getView<TextView>(R.id.tv_sub_prod_detail)
        tvSubProdDetail.text = "查看详情>"
        holder.itemView.apply {
            findViewById<TextView>(R.id.tv_sub_prod_name).text = item.prodContentName
            // Both branches set visibility because row views are reused, and INVISIBLE keeps the
            // price's space in the layout.
            if (item.isBuy == 1) {//已购买
                findViewById<TextView>(R.id.tv_price).visibility = View.INVISIBLE
            } else {//未购买
                findViewById<TextView>(R.id.tv_price).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_price).text = "¥" + item.price
            }
            ImgLoader.display(this.context, AppUtil.resizeOssUrl(item.prodMainDiagram), findViewById<ImageView>(R.id.iv_logo))
            if (item.prodStatus == "3")//预售
            {
                findViewById<TextView>(R.id.tv_pre_sale).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_pre_sale).visibility = View.GONE
            }

        }
        // The tag is the only link from this one shared listener back to the row's item.
        tvSubProdDetail.setOnClickListener(this)
        tvSubProdDetail.tag = item
    }

    override fun onClick(v: View?) {

        val tag = v?.tag
        if (tag == null || tag !is CatalogContentBean) return
        // Elvis binds tighter than <=, so a null ID counts as length 0 and, like an empty one,
        // stops the navigation.
        if (tag.prodContentID?.length ?: 0 <= 0) return
        // 跳转到商品内容详情
        ProductDetailActivity.start(this.context, tag.prodBasicID, tag.prodContentID)
    }
}
