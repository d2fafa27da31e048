/*
 * Hosts two tabs in a view pager, holding the exam catalog list and the paper list, with the psts
 * tab strip bound to the pager. The titles are listed in the same order as the fragments they
 * label.
 */
package com.dallalor.zenratia.ui.kaoshi.group

import androidx.fragment.app.Fragment

import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import kotlinx.android.synthetic.main.activity_tab_viewpager.*

/**
 * 模考分组
 */
class KaoShiGroupListActivity : AppBaseActivity() {
    override fun initData() {
        super.initData()
        titlebar.setTitle("我的模考")

        val fragmentList = arrayListOf<Fragment>()
        val titleList = arrayListOf("我的考场","考试得分")
        fragmentList.add(KaoShiCatalogListFragment())
        fragmentList.add(KaoShiPaperListFragment())
        val pagerAdapter = CommonFragmentPagerAdapter(fragmentList, supportFragmentManager)
        pagerAdapter.pageTitles = titleList

        view_pager.adapter = pagerAdapter

        val wm = resources.displayMetrics
        // Tab scroll offset is two fifths of the screen width, for example 432 px on a 1080 px
        // screen.
        psts.scrollOffset = wm.widthPixels*2/5

        // Bound only after the pager has its adapter, so the strip can read the page titles.
        psts.setViewPager(view_pager)
    }
    override fun getLayoutResId() = R.layout.activity_tab_viewpager
}
