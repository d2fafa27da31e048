/*
 * Shows the items of one study plan in a list with divider lines. A caller puts the plan into the
 * shared detailBean before opening this screen. initData reads it once and passes its planItem
 * list to a PlanItemDetailAdapter. onDestroy clears it only when the screen is finishing for good.
 */
package com.dallalor.zenratia.ui.myclass.plan

import androidx.recyclerview.widget.RecyclerView

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.StudyPlanDetailBean

class PlanItemDetailActivity : BaseActivity() {
    companion object{
        /**
         * This is a shared static that a caller must set before launch. If it is null, the list
         * stays empty.
         */
        var detailBean: StudyPlanDetailBean? = null
    }
    override fun getLayoutResId(): Int {
        UIUtil.setOrginalDensity(mThis)
        return R.layout.activity_plan_item_detail
    }

    // The adapter's data setter is internal to the BRVAH module
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    override fun initData() {
        super.initData()
        var dp = resources.getDimensionPixelSize(R.dimen.d_1dp)
        // The divider is 1dp thick and drawn only between rows, never above the first row or below
        // the last.
        var dec = RecyclerViewItemDecoration.Builder(mThis)
            .color(resources.getColor(R.color.divider)).thickness(dp).firstLineVisible(false)
            .lastLineVisible(false).create()
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(dec);
        val adapter = PlanItemDetailAdapter()
        detailBean?.let{
            adapter.data = it.planItem
        }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // The bean is cleared only on a real finish, so a screen that is recreated can still read
        // it.
        if (isFinishing) {
            detailBean = null
        }
    }
}
