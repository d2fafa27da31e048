/*
 * Hosts a paged order list in four tabs, in regular or integral mode as chosen by the boolean
 * "arg" extra that start writes. initData builds one OrderListFragment per tab type, binds the
 * pager to the tab strip, and in regular mode adds a title-bar button that reopens this screen in
 * integral mode.
 */
package com.dallalor.zenratia.ui.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.view.PagerSlidingCenterTabStrip
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity

/**
 * HlsApp
 * 订单列表
 */

class OrderListActivity : AppBaseActivity() {
    companion object {
        /**
         * isIntegral defaults to false, so callers that omit it open the regular list.
         */
        fun start(context: Context, isIntegral: Boolean = false) {
            val intent = Intent(context, OrderListActivity::class.java)
            intent.putExtra("arg", isIntegral)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_tab_viewpager
    }

    override fun initData() {
        super.initData()
        val isIntegral = intent.getBooleanExtra("arg", false)
        if (isIntegral) {
            findViewById<TitleBar>(R.id.titlebar).setTitle("积分订单")
        } else {
            findViewById<TitleBar>(R.id.titlebar).setTitle("我的订单")
        }
        val fragments = ArrayList<Fragment>()
        // titles and typeList are matched by index: the first tab gets type "0" and the last gets
        // "3".
        val titles = arrayListOf("全部","待支付", "已完成", "已关闭")
        val typeList = arrayListOf("0", "1", "2" ,"3")
        typeList.forEach {
            val fragment = OrderListFragment()
            val bundle = Bundle()
            bundle.putString("arg", it)
            fragment.arguments = bundle
            // "arg1" is written only in integral mode, so regular pages carry no "arg1" key.
            if (isIntegral)
                bundle.putBoolean("arg1", isIntegral)
            fragments.add(fragment)
        }
        val mAdapter = CommonFragmentPagerAdapter(fragments, supportFragmentManager)
        mAdapter.setPageTitles(titles)
        findViewById<ViewPager>(R.id.view_pager).adapter = mAdapter
        val screenWidth = resources.displayMetrics.widthPixels

        // Two fifths of the screen width, e.g. 432 px on a 1080 px screen, set on the strip before
        // it is bound to the pager.
        val scrollOffset = screenWidth * 2 / 5
        findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setScrollOffset(scrollOffset)

        findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setViewPager(findViewById<ViewPager>(R.id.view_pager))
        // Only the regular list shows this button, so the integral screen it opens offers no
        // further one.
        if (!isIntegral) {
            findViewById<TitleBar>(R.id.titlebar).tv_right.text = "积分订单"
            findViewById<TitleBar>(R.id.titlebar).tv_right.visibility = View.VISIBLE
            findViewById<TitleBar>(R.id.titlebar).tv_right.setTextColor(HlsApp.getMainColor())
            findViewById<TitleBar>(R.id.titlebar).tv_right.setOnClickListener {
                OrderListActivity.start(mThis, true)
            }
        }
    }
}
