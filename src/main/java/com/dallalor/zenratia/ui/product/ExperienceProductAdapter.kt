/*
 * Binds each ProdIntroEntity to one row of the experience product list. The main image URL goes
 * through AppUtil.resizeOssUrl and is loaded with ImgLoader, and the name is shown as is.
 * ExperienceProductListActivity owns the data and handles clicks.
 */
package com.dallalor.zenratia.ui.product

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.util.AppUtil

class ExperienceProductAdapter :
    BaseQuickAdapter<ProdIntroEntity, BaseViewHolder>(R.layout.adapter_experience_product) {
    val sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: ProdIntroEntity) {
        holder.itemView.apply {
            ImgLoader.display(
                context, AppUtil.resizeOssUrl(item.prodMainDiagram),
                holder.getView<ImageView>(com.zenratia.A6072114656807.R.id.iv_logo)
            )
            findViewById<TextView>(R.id.tv_name).text = item.prodName
            // Cleared on every bind, so a recycled row never keeps text from an earlier item.
            findViewById<TextView>(R.id.tv_desc).text = ""
        }
    }
}
