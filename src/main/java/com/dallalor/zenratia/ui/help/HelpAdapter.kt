package com.dallalor.zenratia.ui.help

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.HelpBean

/**
 * 帮助中心的问题列表: one row a question; HelpActivity opens HelpDetailActivity on a tap.
 */
class HelpAdapter : BaseQuickAdapter<HelpBean, BaseViewHolder>(R.layout.adapter_help) {

    override fun convert(holder: BaseViewHolder, item: HelpBean) {
        holder.setText(R.id.tv_title, item.title)
    }
}
