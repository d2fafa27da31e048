/*
 * Shows the user's points balance, read from the balance entity cached by NetDataManager, above a
 * three-tab pager of ScoreRecordListFragment pages. initView fills the header text and styling.
 * initData builds one fragment per operate type (0, 1, 2) and passes that type under the "arg"
 * key, which the fragment reads in its own initData. Tabs and fragments are matched by index, so
 * tabNames and operateTypes must keep the same length and order.
 */
package com.dallalor.zenratia.ui.score.record

import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.NetDataManager
import kotlinx.android.synthetic.main.activity_score_record.*

class ScoreRecordActivity : AppBaseActivity() {
    override fun getLayoutResId() = R.layout.activity_score_record

    override fun initView() {
        super.initView()
        val integralBalanceBean = NetDataManager.getIntegralBalanceEntity()
        tv_my_score_label.text = "我的积分 (已使用积分：${integralBalanceBean.useIntegralNum})"
        // A freezeIntegralStatus of 2 puts the freeze icon to the right of the balance and greys
        // the text; any other value uses dark text.
        if (integralBalanceBean.freezeIntegralStatus == 2) {
            tv_score_balance.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.icon_score_freeze,
                0
            )
            tv_score_balance.setTextColor(Color.parseColor("#ffd5d5d5"))
        } else {
            tv_score_balance.setTextColor(Color.parseColor("#ff333333"))
            // Clears any icon set by an earlier frozen state, so the view never keeps a stale
            // freeze icon.
            tv_score_balance.setCompoundDrawables(null, null, null, null)
        }

        tv_score_balance.text = integralBalanceBean.integralNum.toString()
        tv_score_end_time.text = "过期时间: ${integralBalanceBean.clearAt}"
    }

    override fun initData() {
        super.initData()
        val tabNames = arrayListOf("全部记录", "获取记录", "消费记录")
        // The position in this list becomes the fragment's operateType; it must match the tab
        // title at the same index.
        val operateTypes = arrayListOf(0, 1, 2)
        val fragments = ArrayList<Fragment>()
        for (i in operateTypes.indices) {
            val fragment = ScoreRecordListFragment()
            val args = Bundle()
            args.putInt("arg", operateTypes[i])
            fragment.arguments = args
            fragments.add(fragment)
        }

        val adapter = CommonFragmentPagerAdapter(fragments, supportFragmentManager)
        adapter.setPageTitles(tabNames)
        view_pager.adapter = adapter

        // Integer math keeps two fifths of the screen width, e.g. 1080 px gives 432, so the
        // selected tab scrolls to sit that far from the left edge.
        val width = resources.displayMetrics.widthPixels * 2 / 5
        psts.setScrollOffset(width)
        psts.setViewPager(view_pager)
    }
}
