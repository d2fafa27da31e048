/*
 * Shows the user's coupons as three tabbed pages, each a CouponListFragment that learns which list
 * to show from an "arg" string, wired into a ViewPager and its tab strip in initData. bindEvent
 * adds a title-bar action that opens an exchange dialog and routes both coupon-center views to
 * onClick. It also hides the progress dialog whenever the coupon view model reports an error.
 * onClick opens the coupon get-center screen and submits a point-data event.
 */
package com.dallalor.zenratia.ui.coupon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.ui.coupon.getcenter.CouponGetCenterActivity
import com.dallalor.zenratia.viewmodel.CouponViewModel

import kotlinx.android.synthetic.main.activity_my_coupon.*

class MyCouponListActivity : AppBaseActivity() {

    // Lazy, so the activity-scoped view model is first built when bindEvent attaches its error
    // observer.
    private val couponViewModel by lazy {
        ViewModelProvider(this).get(CouponViewModel::class.java)
    }

    override fun getLayoutResId() = R.layout.activity_my_coupon

    override fun initData() {
        super.initData()
        val fragmentList = mutableListOf<Fragment>()
        val titles = arrayListOf<String>("可使用", "已使用", "已失效")
        // Each arg is matched to a title by position, so "1" gets the first title; adding a tab
        // means changing both lists together.
        arrayListOf<String>("1", "2", "3").forEach {
            val categoryListFragment = CouponListFragment()
            val bundle = Bundle()
            bundle.putString("arg", it)
            categoryListFragment.arguments = bundle
            fragmentList.add(categoryListFragment)
        }

        val fragmentPageAdapter = CommonFragmentPagerAdapter(fragmentList, supportFragmentManager)
        fragmentPageAdapter.setPageTitles(titles)

        view_pager.adapter = fragmentPageAdapter
        val dm = resources.displayMetrics
        // Integer arithmetic: on a screen 1080 px wide this gives 1080 * 2 / 5 = 432.
        val defaultOffset = dm.widthPixels * 2 / 5
        psts.setScrollOffset(defaultOffset)

        // The adapter is set first, so the strip can read the pages and titles when it is bound.
        psts.setViewPager(view_pager)
    }

    override fun bindEvent() {
        super.bindEvent()

        titlebar.tv_right.apply {
            text = "兑换"
            isVisible = true

            setOnClickListener(View.OnClickListener {
                CouponExchangeDialog(mThis).show()
            })
        }

        tv_coupon_center.setOnClickListener(this)
        // The ?. skips the listener when the inflated layout has no such view.
        tv_coupon_wait?.setOnClickListener(this)

        // Any reported error clears the progress dialog so it does not stay on screen.
        couponViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Both views lead to the same screen.
            com.zenratia.A6072114656807.R.id.tv_coupon_center,
            com.zenratia.A6072114656807.R.id.tv_coupon_wait -> {
                val context: Context = this
                val intent = Intent(context, CouponGetCenterActivity::class.java)
                // A non-activity context needs a new task to start an activity
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
                GlobalScopeNetManager.submitPointData("个人中心/优惠券", "去领券中心")
            }
        }
    }

}
