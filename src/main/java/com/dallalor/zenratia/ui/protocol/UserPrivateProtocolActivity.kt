/*
 * Shows the user agreement and the privacy policy as two swipeable pages, each a ProtocolFragment
 * with its own document key, under a tab strip bound to the ViewPager. start encodes the choice as
 * 0 or 1 in "arg". initData uses that number directly as the starting page index, so fragmentList
 * and tabs must keep the agreement first and the policy second.
 */
package com.dallalor.zenratia.ui.protocol

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import kotlinx.android.synthetic.main.activity_tab_viewpager.*

class UserPrivateProtocolActivity : AppBaseActivity() {

    var tabIndex = 0

    override fun initData() {
        super.initData()
        titlebar.setTitle("用户协议与隐私政策")

        // With no extra, the default 0 opens the user agreement page.
        tabIndex = intent.getIntExtra("arg", 0)
        val tabs = arrayListOf(
            "用户协议", "隐私政策"
        )
        val fragmentList = ArrayList<Fragment>()

        val userProtocol = ProtocolFragment()
        val userB = Bundle()
        userB.putString("arg", "P20230630e72bc9") /* 用户协议 */
        userProtocol.arguments = userB
        fragmentList.add(userProtocol)

        val privateProtocol = ProtocolFragment()
        val privateB = Bundle()
        privateB.putString("arg", "P20230630e72bde") /* 隐私政策 */
        privateProtocol.arguments = privateB
        fragmentList.add(privateProtocol)

        // The adapter receives the fragment list in order, and its page titles come from tabs by
        // the same index.
        val adapter = CommonFragmentPagerAdapter(fragmentList, supportFragmentManager)
        view_pager.adapter = adapter
        adapter.setPageTitles(tabs)

        val dm = resources.displayMetrics
        // For example, a 1080-pixel-wide screen passes 432 as the scroll offset.
        psts.setScrollOffset(dm.widthPixels * 2 / 5)
        psts.setViewPager(view_pager)
        // The starting page is selected only after the adapter and tab strip are attached.
        view_pager.currentItem = tabIndex
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_tab_viewpager
    }

    companion object {

        @JvmStatic
        fun start(context: Context, isPrivate: Boolean) {
            val intent = Intent(context, UserPrivateProtocolActivity::class.java)
            intent.putExtra("arg", if (isPrivate) 1 else 0)
            context.startActivity(intent)
        }
    }
}
