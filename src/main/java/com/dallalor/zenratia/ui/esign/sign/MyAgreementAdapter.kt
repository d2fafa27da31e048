/*
 * Binds AgreementBean rows into the adapter_agreement layout, showing each agreement's template
 * name and a signed or unsigned status label in green or gray.
 */
package com.dallalor.zenratia.ui.esign.sign

import android.content.Context
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.AgreementBean

class MyAgreementAdapter(aContext: Context) :
    BaseQuickAdapter<AgreementBean, BaseViewHolder>(R.layout.adapter_agreement) {

    var colorGreen: Int = 0
    var colorGray: Int = 0
    var aContext: Context

    /**
     * Both colours are resolved once at construction, so convert does not have to look up
     * resources for each row.
     */
    init {
        aContext.resources!!.let {
            colorGreen = it.getColor(R.color.main_green)
            colorGray = it.getColor(R.color.gray9)
        }
        this.aContext = aContext
    }

    override fun convert(holder: BaseViewHolder, item: AgreementBean) {
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_name).text = item.esignTemplateName
            // Only state 0 counts as unsigned and is shown in gray; every other state value is
            // shown as signed in green.
            if (item.state == 0) {
                findViewById<TextView>(R.id.tv_status).text = "未签署"
                findViewById<TextView>(R.id.tv_status).setTextColor(colorGray)
            } else {
                findViewById<TextView>(R.id.tv_status).text = "已签署"
                findViewById<TextView>(R.id.tv_status).setTextColor(colorGreen)
            }
        }
    }
}
