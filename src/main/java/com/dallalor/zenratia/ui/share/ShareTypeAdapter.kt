/*
 * Binds each share entry's icon resource and label text into adapter_share_type;
 * ShareProdImgActivity supplies the list and handles taps itself.
 */
package com.dallalor.zenratia.ui.share

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R

class ShareTypeAdapter : BaseQuickAdapter<ShareTypeBean, BaseViewHolder>(R.layout.adapter_share_type) {
    override fun convert(holder: BaseViewHolder, item: ShareTypeBean) {
        holder.getView<ImageView>(R.id.iv_type).setImageResource(item.imgRes)
        holder.getView<TextView>(R.id.tv_type).text=item.text
    }

}
