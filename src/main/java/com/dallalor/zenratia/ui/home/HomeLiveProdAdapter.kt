/*
 * Binds each live-course entry to a row of the home list: logo, title, a comma-joined lecturer
 * line, and either a live-now block or a footer with type and start time. One StringBuilder is
 * shared by all rows and cleared before every bind.
 */
package com.dallalor.zenratia.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.ProdLiveBean
import com.dallalor.zenratia.util.AppUtil

/**
 * 直播商品列表
 */
class HomeLiveProdAdapter : BaseQuickAdapter<ProdLiveBean, BaseViewHolder>(
    R.layout.adapter_home_live_product, null
) {
    /**
     * Reused by every convert call so no builder is allocated per row; it carries nothing between
     * rows because it is reset first.
     */
    val sb = StringBuilder()
    override fun convert(holder: BaseViewHolder, item: ProdLiveBean) {
        ImgLoader.display(context,item.logo,holder.getView<ImageView>(R.id.iv_logo))
        holder.getView<TextView>(R.id.tv_name).text = item.liveName
        sb.setLength(0)
        // For lecturers ["A", "B"] the builder holds "A,B," after this loop, and the trailing
        // comma is then removed to give "A,B".
        for (s in item.mainLecturer){
            sb.append(s).append(",")
        }
        // drop the trailing separator
        if (sb.isNotEmpty()) {
            sb.delete(sb.length-1, sb.length)
        }
        holder.getView<TextView>(R.id.tv_teacher).text = "主讲老师:$sb"
        // Both branches set both containers' visibility because rows are recycled and could still
        // show the previous item's state.
        if (1 == item.livingStatus){
            holder.getView<View>(R.id.rl_bottom).visibility=View.GONE
            holder.getView<View>(R.id.cl_living).visibility=View.VISIBLE
            holder.getView<TextView>(R.id.tv_status_type).text = item.liveType
            AppUtil.showLivingImg(holder.getView<ImageView>(R.id.iv_live))
        } else {
            holder.getView<View>(R.id.rl_bottom).visibility=View.VISIBLE
            holder.getView<View>(R.id.cl_living).visibility=View.GONE
            holder.getView<TextView>(R.id.tv_live_type).text = item.liveType
            holder.getView<TextView>(R.id.tv_live_time).text = item.beginHourTime
        }
    }
}
