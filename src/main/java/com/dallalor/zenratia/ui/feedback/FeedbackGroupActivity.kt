/*
 * Hosts three feedback tabs in a pager, with a status filter opened from the title bar. The two
 * list tabs use the same fragment type, told apart by their arg value, and share one status code
 * that the activity also keeps. The question tab keeps its own status with a different numbering,
 * which selectType maps to before refreshing each fragment.
 */
package com.dallalor.zenratia.ui.feedback

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.dialog.FullListItemDialog
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import kotlinx.android.synthetic.main.activity_tab_viewpager.*

//我的反馈
class FeedbackGroupActivity : AppBaseActivity() {
    var paperFragment: FeedbackListFragment ?=null
    var otherFragment: FeedbackListFragment ?=null
    var videoFragment: VideoAskAnsListFragment?=null
    // Null means no filter; otherwise it is the dialog row minus one, so row 3 (解决中) gives 2.
    var feedbackStatus: Int ?=null //筛选 解决状态:0待解决，1已解决、2解决中、3已收到

    override fun getLayoutResId(): Int = R.layout.activity_tab_viewpager
    override fun initData() {
        super.initData()
        val listTitles = arrayListOf("向老师提问", "试题纠错", "使用反馈")
        val fragmentList = ArrayList<Fragment>()
        val b = Bundle()
        videoFragment= VideoAskAnsListFragment()
        fragmentList.add(videoFragment!!)
        paperFragment = FeedbackListFragment()
        b.putString("arg", "exerciseType")
        paperFragment?.arguments = b
        fragmentList.add(paperFragment!!)
        otherFragment = FeedbackListFragment()
        val b2 = Bundle()
        b2.putString("arg", "feedback")
        otherFragment?.arguments = b2
        fragmentList.add(otherFragment!!)
        val adapter = CommonFragmentPagerAdapter(
            fragmentList,
            supportFragmentManager
        )
        view_pager.adapter = adapter
        adapter.setPageTitles(listTitles)
        val width = resources.displayMetrics.widthPixels
        // The tab strip scroll offset is two fifths of the screen width, for example 432 px on a
        // 1080 px screen.
        psts.scrollOffset = width * 2 / 5
        psts.setViewPager(view_pager)
        titlebar.setTitle("我的反馈")
        val rightView = titlebar.tv_right
        rightView.visibility = View.VISIBLE
        rightView.text = "筛选"
        rightView.setOnClickListener {
            selectType()
        }
        //出去可视即和预加载fragment
        view_pager.offscreenPageLimit = 2
    }

    //筛选
    fun selectType() {
        val list = ArrayList<String>()
        list.add("全部")
        list.add("待解决")
        list.add("已解决")

        //公共题库改变的筛选状态ui
        val selectedpos = if (view_pager.currentItem > 0) {
            list.add("解决中")
            (feedbackStatus ?: -1) + 1
        } else {
            when (videoFragment?.status) {
                1 -> 2//已解决
                2 -> 1//待解决
                else -> 0
            }
        }
        val dialog = FullListItemDialog(this, null, list, selectedpos, null) { pos ->
                if(selectedpos == pos) return@FullListItemDialog //未改变

                val status:Int? = if(pos == 0) null else pos - 1
                // This compares against the list tabs' shared status, even when the dialog was
                // opened from the question tab.
                if( feedbackStatus == status) return@FullListItemDialog //被点击但是未改变

                paperFragment!!.apply {
                    feedbackStatus = status
                }
                otherFragment!!.apply {
                    feedbackStatus = status
                }
            this@FeedbackGroupActivity.feedbackStatus = status //提问只需局部变量

                paperFragment!!.filterRefresh()
                otherFragment!!.filterRefresh()
            // Filter codes map to the question tab's codes: null stays null, 0 becomes 2 and 1
            // stays 1. Code 2 (解决中) matches no branch, so that tab keeps its filter and is not
            // refreshed.
            if(videoFragment != null){
                if(status == null) {
                    videoFragment?.apply {
                        this.status = null
                    }
                    videoFragment?.filterRefresh()
                }else if(status == 0) {
                    videoFragment?.apply {
                        this.status = 2//待回复
                    }
                    videoFragment?.filterRefresh()
                }else if(status == 1) {
                    videoFragment?.apply {
                        this.status = 1//已回复
                    }
                    videoFragment?.filterRefresh()
                }
            }

        }
        dialog.show()
    }
}
