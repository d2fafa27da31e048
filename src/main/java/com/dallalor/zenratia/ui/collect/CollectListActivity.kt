/*
 * Hosts a five-page swipeable list of collected items and the bottom edit bar that manages them.
 * initData builds the pages in title order, connects them to the pager and tab strip, then leaves
 * edit mode; bindEvent wires the title bar's right button, the check-all and submit buttons, and
 * page changes. Edit mode is tracked by isEdit and applies only to the page on screen, which must
 * implement EditAble and report canEdit. Bottom-bar actions go to that page alone, and any page
 * change or cancel calls resetView to clear edit state on all pages.
 */
package com.dallalor.zenratia.ui.collect

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import kotlinx.android.synthetic.main.activity_collect_list.*

class CollectListActivity : AppBaseActivity() {

    lateinit var productFragment: CollectProdListFragment
    lateinit var videoFragment: CollectProContentsFragment
    lateinit var paperFragment: CollectProContentsFragment
    lateinit var documentFragment: CollectProContentsFragment
    // Pages in pager order; a page's index equals its pager position, so startManage and onClick
    // find the current page through view_pager.currentItem.
    val fragments = ArrayList<Fragment>()
    // True only between a successful startManage and the next resetView.
    var isEdit = false
    lateinit var tv_right: TextView
    override fun getLayoutResId(): Int {
        return R.layout.activity_collect_list
    }

    override fun initData() {
        super.initData()
        tv_right = findViewById<TitleBar>(R.id.titlebar).tv_right
        // Five titles, one per page added below, in the same order.
        val titles = arrayListOf<String>("产品", "视频", "试卷", "资料","试题")
        productFragment = CollectProdListFragment()
        fragments.add(productFragment)
        videoFragment = CollectProContentsFragment().apply {
            // The arg values 2, 3 and 4 are the same numbers that CollectProContentAdapter's type
            // switches on.
            arguments = Bundle().apply { putInt("arg", 2) }
        }
        fragments.add(videoFragment)
        paperFragment = CollectProContentsFragment().apply {
            arguments = Bundle().apply { putInt("arg", 3) }
        }
        fragments.add(paperFragment)
        documentFragment = CollectProContentsFragment().apply {
            arguments = Bundle().apply { putInt("arg", 4) }
        }
        fragments.add(documentFragment)
        // Fifth page, at position 4; onPageSelected hides the manage button for it.
        fragments.add(CollectExerciseSubjectFragment())
        val adapter = CommonFragmentPagerAdapter(fragments, supportFragmentManager)
        adapter.setPageTitles(titles)
        view_pager.adapter = adapter

        view_pager.noScroll = false
        val screenWidth = resources.displayMetrics.widthPixels

        // Keeps the selected tab two fifths of the screen from the left edge while the strip
        // scrolls, e.g. 432 px on a 1080 px wide screen.
        psts.scrollOffset = screenWidth * 2 / 5
        psts.setViewPager(view_pager)
        // Called after tv_right is bound and the pager has its adapter, since resetView touches
        // both and every page.
        resetView()
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_check_all.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        // One button toggles: it cancels edit mode when on, otherwise tries to start it.
        tv_right.setOnClickListener {
            if(isEdit){
                resetView()
            }else{
                startManage()
            }
        }
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Any page change leaves edit mode on every fragment, so a selection never
                // carries over to another page. Page 4 hides the manage button.
                resetView()
                if (position == 4) {
                    tv_right.visibility = View.GONE
                }
            }
        })
    }


    // Leaves edit mode: restores the manage label, hides the bottom bar, unlocks swiping, clears
    // check-all and turns editing off on every EditAble page, not just the current one.
    fun resetView() {
        isEdit = false
        tv_right.visibility = View.VISIBLE
        if (isEdit) {
            tv_right.setText("取消")
            ll_bottom.visibility = View.VISIBLE
            view_pager.noScroll = true
        } else {
            tv_right.setText("管理")
            ll_bottom.visibility = View.GONE
            view_pager.noScroll = false
        }
        tv_check_all.isSelected = false
        for (fragment in fragments) {
            if (fragment is EditAble) {
                fragment.setEdit(false)
            }
        }
    }

    // Enters edit mode only if the current page is EditAble and canEdit; otherwise nothing changes
    // and isEdit stays false.
    private fun startManage() {
        val curPage = view_pager.currentItem
        var curFragment = fragments[curPage]
        if (curFragment is EditAble && curFragment.canEdit()) {
            isEdit = true
            tv_right.setText("取消")
            ll_bottom.visibility = View.VISIBLE
            // Swiping is locked while editing so the checked items stay on the page being edited.
            view_pager.noScroll = true
            curFragment.setEdit(true)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val curPage = view_pager.currentItem
        var curFragment = fragments[curPage]
        // Both bottom buttons act only on the current page, and only when it is EditAble and
        // canEdit.
        if (curFragment is EditAble && curFragment.canEdit()) {
            if (v == tv_check_all) {
                tv_check_all.isSelected = !tv_check_all.isSelected
                curFragment.checkAll(tv_check_all.isSelected)
            } else if (v == tv_submit) {
                // Deletion is requested only when a network is available; otherwise a toast is
                // shown and nothing is deleted.
                if (NetworkUtil.isNetworkAvailable()) {
                    curFragment.delCollect()
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }

        }
    }

    // Sets only the button state; unlike a click, it does not call checkAll on the page.
    fun checkAll(check: Boolean) {
        tv_check_all.isSelected = check
    }

}
