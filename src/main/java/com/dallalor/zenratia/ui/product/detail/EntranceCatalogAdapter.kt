/*
 * Binds each entrance catalog entry, showing its name and its total score as "总分:" followed by
 * totalPoint.
 */
package com.dallalor.zenratia.ui.product.detail

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.EntrancePaperInfo

class EntranceCatalogAdapter : BaseQuickAdapter<EntrancePaperInfo.EntranceCatalogBean, BaseViewHolder>(R.layout.adapter_entrance_catalog) {

    override fun convert(helper: BaseViewHolder, item: EntrancePaperInfo.EntranceCatalogBean) {
        helper.getView<TextView>(R.id.tv_catalog_name).text = item.name
        helper.getView<TextView>(R.id.tv_catalog_point).text = "总分:${item.totalPoint}"
    }
}
