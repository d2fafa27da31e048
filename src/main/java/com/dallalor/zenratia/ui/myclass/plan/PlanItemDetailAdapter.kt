/*
 * Binds each PlanItemBean to one row: a name cell plus date-range, day-count, video-count and
 * daily-video cells. An item with no product name becomes a stage header on a gray background; any
 * other item uses the normal background. One StringBuilder is shared by both texts it builds and
 * is cleared before each one.
 */
package com.dallalor.zenratia.ui.myclass.plan

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PlanItemBean

class PlanItemDetailAdapter :
    BaseQuickAdapter<PlanItemBean, BaseViewHolder>(R.layout.adapter_plan_item_detail) {
    /**
     * This buffer is reused for every row. Leaving out setLength(0) would add new text onto the
     * previous row's text.
     */
    val sb = StringBuilder()
    var colorGray = 0
    var colorNormal = 0;
    /**
     * The two colors are read once from the application's resources, not looked up again for each
     * row.
     */
    init {
        val res = HlsApp.getInstance().resources
        colorGray = res.getColor(R.color.background_gray)
        colorNormal = res.getColor(R.color.background)
    }
    override fun convert(holder: BaseViewHolder, item: PlanItemBean) {
        holder.itemView.apply {
            // The color is reset on every bind because row views are reused; otherwise a reused
            // header row would keep its gray cells.
            var color = colorNormal
            // Items without a product name are stage headers, shown on a gray background
            if (item.prodName.isNullOrEmpty()){
                sb.setLength(0)
                // A planCycle of 2 gives the header text "第2阶段".
                sb.append("第").append(item.planCycle).append("阶段")
                findViewById<TextView>(R.id.tv_item_name).text = sb.toString()
                color = colorGray
            }else{
                findViewById<TextView>(R.id.tv_item_name).text = item.prodName
            }
            findViewById<TextView>(R.id.tv_date).setBackgroundColor(color);
            findViewById<TextView>(R.id.tv_day_num).setBackgroundColor(color);
            findViewById<TextView>(R.id.tv_video_num).setBackgroundColor(color);
            findViewById<TextView>(R.id.tv_daily_video_num).setBackgroundColor(color);
            sb.setLength(0)
            // A startTime "A" and endTime "B" give "A至B".
            sb.append(item.startTime).append("至").append(item.endTime)
            findViewById<TextView>(R.id.tv_date).text = sb.toString()
            findViewById<TextView>(R.id.tv_day_num).text = item.totalDay
            findViewById<TextView>(R.id.tv_video_num).text = item.totalVideoNum
            findViewById<TextView>(R.id.tv_daily_video_num).text = item.everyDayVideo
        }
    }
}
