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
 * Rows without targetNews are cleared instead of bound; the check icon appears only in edit mode.
 */
class CollectProdListAdapter : BaseQuickAdapter<CollectEntity, BaseViewHolder>(R.layout.adapter_collect_prods, null) {
    var sb = StringBuilder()
    var bEdit = false
    override fun convert(helper: BaseViewHolder, item: CollectEntity) {
        // Items without targetNews have their image, name and price cleared, so a recycled row
        // does not keep what the previous item showed.
        val target = item.targetNews
        if (target == null) {
            ImgLoader.display(context, null, helper.getView(R.id.iv_logo))
            helper.getView<TextView>(R.id.tv_name).text = ""
            helper.getView<TextView>(R.id.tv_price).text = ""
        } else {
            val trainImg = AppUtil.resizeOssUrl(target.prodMainDiagram)
            ImgLoader.display(context, trainImg, helper.getView(R.id.iv_logo))
            helper.getView<TextView>(R.id.tv_name).text = target.prodName
            val tvPrice = helper.getView<TextView>(R.id.tv_price)
            tvPrice.text = AppUtil.getProdPriceStr(target.price)
        }
        helper.getView<TextView>(R.id.tv_desc).text = ""
        helper.getView<TextView>(R.id.tv_price_original).visibility = View.INVISIBLE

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
