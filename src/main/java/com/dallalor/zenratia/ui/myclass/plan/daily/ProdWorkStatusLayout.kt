/*
 * Shows one daily plan entry as a row: the view inflates its item layout into itself when it is
 * built, and setData then fills in the product name and work status and picks the colour of the
 * status text.
 */
package com.dallalor.zenratia.ui.myclass.plan.daily

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PlanDailyItemBean
import kotlinx.android.synthetic.main.layout_plan_daily_work_item.view.*

class ProdWorkStatusLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_plan_daily_work_item, this)
    }

    // Every text and colour this sets is overwritten on each call, so the same row can be rebound
    // to another bean.
    fun setData(bean: PlanDailyItemBean) {
        tv_prod_name.setText(bean.prodName)
        tv_work_status.setText(bean.workStatus)
        val correctColor = context.resources.getColor(R.color.paper_correct);
        // Only a workStatus equal to "未完成" selects paper_error. Any other value, null included,
        // shows workStatus in paper_correct.
        val color = if (bean.workStatus == "未完成") context.resources.getColor(R.color.paper_error) else correctColor;
        tv_work_status.setTextColor(color)
    }
}
