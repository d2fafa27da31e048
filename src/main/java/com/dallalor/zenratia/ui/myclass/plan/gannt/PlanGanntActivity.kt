/*
 * Hosts the plan Gantt chart screen and takes its rows from the static ganntData, which must be
 * filled before the activity starts; otherwise initData finishes it at once. initData hands the
 * rows and the floating date row to PlanGanntLayout, then links the floating header scroller and
 * the chart scroller to each other in both directions. onDestroy drops the static list only when
 * the activity is really finishing, so a recreated instance still finds its data.
 */
package com.dallalor.zenratia.ui.myclass.plan.gannt

import android.view.View
import android.widget.TextView

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.PlanGanttChartBean
import com.dallalor.zenratia.widget.SyncHorizontalScrollView

/**
 * 计划任务看板
 */
class PlanGanntActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Shared across instances and read only in initData, so it must be assigned before launch.
         */
        var ganntData: java.util.ArrayList<PlanGanttChartBean>? = null
    }

    override fun getLayoutResId(): Int {
        UIUtil.setOrginalDensity(mThis)
        return R.layout.activity_plan_gannt
    }

    override fun initData() {
        super.initData()
        if(ganntData==null) {
            finish()
            return
        }

        val mLayout = findViewById<PlanGanntLayout>(R.id.plan_gannt)
        mLayout.setData(ganntData!!, findViewById(R.id.ll_time_float))

        val syncFloatScrollView = findViewById<SyncHorizontalScrollView>(R.id.sync_scroll_float)
        val syncContentScrollView = findViewById<SyncHorizontalScrollView>(R.id.sync_scroll_gannt)
        syncFloatScrollView.setScrollView(syncContentScrollView)
        syncContentScrollView.setScrollView(findViewById<SyncHorizontalScrollView>(R.id.sync_scroll_float))
    }

    override fun bindEvent() {
        super.bindEvent()
        val backTv = findViewById<TextView>(R.id.tv_act_back)
        backTv.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            ganntData = null
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.zenratia.A6072114656807.R.id.tv_act_back -> {
                finish()
            }
        }
    }
}
