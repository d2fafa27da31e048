/*
 * Binds each RcvAddressBean to an address row showing name, phone and full address, with a default
 * tag shown only when isDefault equals 1. The check icon appears only when isSelect is true, and
 * it is selected when the item's ID equals selsectID. Both are mutable properties, so after
 * changing them the caller has to notify the adapter before visible rows update.
 */
package com.dallalor.zenratia.ui.address

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.RcvAddressBean
import kotlinx.android.synthetic.main.adapter_rcv_address.view.*

class RcvAddressAdapter(var isSelect: Boolean, var selsectID: String?) : BaseQuickAdapter<RcvAddressBean, BaseViewHolder>(R.layout.adapter_rcv_address) {

    override fun convert(holder: BaseViewHolder, item: RcvAddressBean) {
        holder.itemView.tv_name.text = item.name
        holder.itemView.tv_phone.text = item.tel
        holder.itemView.tv_address.text = item.addressAll
        if (item.isDefault == 1) {
            holder.itemView.tv_default_address.visibility = View.VISIBLE
        } else {
            holder.itemView.tv_default_address.visibility = View.GONE
        }
        if (isSelect) {
            holder.itemView.iv_check.visibility = View.VISIBLE
            // Only the row whose ID equals selsectID is marked; for example, with selsectID "7",
            // only the item with ID "7" is selected.
            holder.itemView.iv_check.isSelected = item.ID == selsectID
        } else {
            holder.itemView.iv_check.visibility = View.GONE
        }
    }

}
