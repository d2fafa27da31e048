/*
 * Shows the user's coupons in three pages (usable, used, expired) of a ViewPager, each a
 * CouponListFragment given its status code as an argument. Three header views show counts from
 * NetDataManager and act as tabs. A tap on a header moves the pager, and a page change sets which
 * header is checked, so both stay in step. The title bar's right button opens
 * CouponExchangeDialog, and the get-center icon starts CouponGetCenterActivity and reports the
 * click.
 */
package com.dallalor.zenratia.ui.coupon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.coupon.getcenter.CouponGetCenterActivity

import kotlinx.android.synthetic.main.activity_coupon_group.*

/**
 * 优惠卷
 */
class CouponGroupActivity : AppBaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_coupon_group

    override fun initData() {
        super.initData()
        // The header counts come from NetDataManager's bean when initData runs.
        val couponCountBean = NetDataManager.getUserCouponCountBean()
        //可使用
        csv_usable.setData("可使用", couponCountBean.usableNum)
        // Only the first header starts checked, which matches the pager's starting page 0.
        csv_usable.isChecked = true
        //已使用
        csv_used.setData("已使用", couponCountBean.hasUsedNum)
        csv_used.isChecked = false
        //已失效
        csv_invalid.setData("已失效", couponCountBean.expiredNum)
        csv_invalid.isChecked = false
        // List order sets page order: position 0 gets "1", position 1 gets "2" and position 2 gets
        // "3". This order must match the header indices used in updateTabView and onClick.
        val datas = arrayListOf("1", "2", "3")
        val mFragments = ArrayList<Fragment>()
        for (status in datas) {
            val couponFragment = CouponListFragment()
            val bundle = Bundle()
            // Each fragment receives its status string under the "arg" key.
            bundle.putString("arg", status)
            couponFragment.arguments = bundle
            mFragments.add(couponFragment)
        }
        view_pager.adapter = CommonFragmentPagerAdapter(mFragments, supportFragmentManager)

    }

    override fun bindEvent() {
        super.bindEvent()
        val tvRight = titlebar.tv_right
        tvRight.text = "券码兑换"
        tvRight.visibility = View.VISIBLE
        tvRight.setOnClickListener {
            // A new dialog is built and shown on each tap.
            CouponExchangeDialog(mThis).show()
        }
        iv_coupon_get_center.setOnClickListener(this)
        csv_usable.setOnClickListener(this)
        csv_used.setOnClickListener(this)
        csv_invalid.setOnClickListener(this)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // This keeps the checked header in step with the page when the user swipes.
            override fun onPageSelected(position: Int) {
                //切换tab样式
                updateTabView(position)
            }
        })
    }

    // For positions 0 to 2, exactly one header ends up checked. Any other position leaves all
    // three unchanged.
    private fun updateTabView(position: Int) {
        when (position) {
            0 -> {
                csv_usable.isChecked = true
                csv_used.isChecked = false
                csv_invalid.isChecked = false
            }
            1 -> {
                csv_usable.isChecked = false
                csv_used.isChecked = true
                csv_invalid.isChecked = false
            }
            2 -> {
                csv_usable.isChecked = false
                csv_used.isChecked = false
                csv_invalid.isChecked = true
            }
        }
    }

    override fun onClick(v: View?) {
        // The base class gets the click first, then the ids below are handled.
        super.onClick(v)
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.iv_coupon_get_center -> {
                val context: Context = this
                val intent = Intent(context, CouponGetCenterActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                // The click is reported with a page label and an action label after the activity
                // is started.
                GlobalScopeNetManager.submitPointData("个人中心/优惠券", "去领券中心")
            }
            com.zenratia.A6072114656807.R.id.csv_usable -> {
                // Passing false jumps to the page without smooth scrolling. If the page changes,
                // the pager still calls onPageSelected, which updates the checked header.
                view_pager.setCurrentItem(0, false)
            }
            com.zenratia.A6072114656807.R.id.csv_used -> {
                view_pager.setCurrentItem(1, false)
            }
            com.zenratia.A6072114656807.R.id.csv_invalid -> {
                view_pager.setCurrentItem(2, false)
            }
        }
    }

}
