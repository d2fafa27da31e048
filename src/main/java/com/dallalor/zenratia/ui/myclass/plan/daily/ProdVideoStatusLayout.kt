/*
 * Inflates one per-product row into itself and fills it from a single PlanDailyItemBean, showing
 * the product name, target and actual video counts, video duration and a colored status.
 */
package com.dallalor.zenratia.ui.myclass.plan.daily

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PlanDailyItemBean

class ProdVideoStatusLayout(
    context: Context,
    attributeSet: AttributeSet? = null,
) : LinearLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_plan_daily_video_item, this)
    }

    fun setData(bean: PlanDailyItemBean) {
        findViewById<TextView>(R.id.tv_prod_name).text = bean.prodName
        findViewById<TextView>(R.id.tv_target_num).text = bean.videoNumber
        findViewById<TextView>(R.id.tv_real_num).text = bean.planVideoNumber
        findViewById<TextView>(R.id.tv_video_duration).text = bean.comVideoDuration
        findViewById<TextView>(R.id.tv_video_status).text = bean.videoStatus
        val color = context.resources.getColor(R.color.paper_correct)
        // The status is colored paper_error only when it equals "未完成". Any other value, including
        // null, is colored paper_correct.
        findViewById<TextView>(R.id.tv_video_status).setTextColor(if (bean.videoStatus == "未完成") context.resources.getColor(R.color.paper_error) else color)

    }
}
