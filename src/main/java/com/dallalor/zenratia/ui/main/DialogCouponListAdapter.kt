/*
 * Binds CouponBean items to rows of the adapter_dialog_coupon layout. A nested TagAdapter fills a
 * FlowLayout with one inflated tag view per string. Every tag that one adapter creates takes its
 * look from the same status string passed to its constructor.
 */
package com.dallalor.zenratia.ui.main

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean

class DialogCouponListAdapter(var inflater: LayoutInflater) :
    BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.adapter_dialog_coupon) {

    var norSize: Int = 0
    var largeSize: Int = 0

    override fun convert(holder: BaseViewHolder, item: CouponBean) {
        if (item.effective != 1) {
            val content = "${item.effectiveBegin} 至 ${item.effectiveEnd}"
        }

        val list = mutableListOf<String>()
    }

    class CouponTagAdapter(
        var inflater: LayoutInflater,
        datas: MutableList<String>?,
        var status: String
    ) :
        TagAdapter<String>(datas) {

        /**
         * Only the exact status "可使用" selects the normal tag layout; any other value, including an
         * empty one, gives the disabled layout. The view is inflated with attachToRoot false so
         * the FlowLayout can add it itself.
         */
        override fun getView(parent: FlowLayout?, position: Int, t: String?): View {
            val layoutId = if (status == "可使用") {
                R.layout.adapter_tag_coupon
            } else {
                R.layout.adapter_tag_coupon_disable
            }
            val view = inflater.inflate(layoutId, parent, false)
            view.findViewById<TextView>(R.id.tv_tag).text = t
            return view
        }
    }
}
