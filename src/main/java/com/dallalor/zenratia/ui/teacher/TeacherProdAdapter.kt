/*
 * Binds each ProdIntroEntity into an adapter_teacher_prod row, showing the product name, the main
 * image passed through AppUtil.resizeOssUrl, and a price text built from price and priceMore, plus
 * a detail button.
 */
package com.dallalor.zenratia.ui.teacher

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.util.AppUtil

class TeacherProdAdapter : BaseQuickAdapter<ProdIntroEntity, BaseViewHolder>(
    R.layout.adapter_teacher_prod
) {
    override fun convert(holder: BaseViewHolder, item: ProdIntroEntity) {
        holder.run {
            getView<TextView>(R.id.tv_name).text = item.prodName
            ImgLoader.display(
                context,
                AppUtil.resizeOssUrl(item.prodMainDiagram),
                getView(R.id.iv_logo)
            )

            getView<TextView>(R.id.tv_price).text =
                AppUtil.getProdPriceStr(item.price, item.priceMore)
            val view = getView<TextView>(R.id.tv_btn)
            // Visibility and label are set on every bind, so a recycled row always shows the
            // button.
            view.visibility = View.VISIBLE
            view.text = "查看详情"


        }

    }

}
