package com.dallalor.zenratia.ui.collect

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.CollectEntity
import com.dallalor.zenratia.util.AppUtil

/**
 * Rows are bound only when the item has targetNews; the check icon appears only in edit mode.
 */
class CollectProdListAdapter : BaseQuickAdapter<CollectEntity, BaseViewHolder>(R.layout.adapter_collect_prods, null) {
    var sb = StringBuilder()
    var bEdit = false
    override fun convert(helper: BaseViewHolder, item: CollectEntity) {
        // Items without targetNews are left unbound, so a recycled row keeps whatever the previous
        // item showed.
        val target = item.targetNews ?: return
        val trainImg = AppUtil.resizeOssUrl(target.prodMainDiagram)
        ImgLoader.display(context, trainImg, helper.getView(R.id.iv_logo))
        helper.getView<TextView>(R.id.tv_name).text = target.prodName
        helper.getView<TextView>(R.id.tv_desc).text = ""
        val tvPrice = helper.getView<TextView>(R.id.tv_price)
        helper.getView<TextView>(R.id.tv_price_original).visibility = View.INVISIBLE
        tvPrice.text = AppUtil.getProdPriceStr(target.price)

        // bEdit is copied in by the fragment's setEdit; the icon's selected state mirrors
        // item.checked.
        if (bEdit) {
            helper.getView<ImageView>(R.id.iv_check).visibility = View.VISIBLE
            helper.getView<ImageView>(R.id.iv_check).isSelected = item.checked
        } else {
            helper.getView<ImageView>(R.id.iv_check).visibility = View.GONE
        }
    }
}
