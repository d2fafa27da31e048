/*
 * Runs the first-launch guide. Three full-bleed drawables become ImageViews that page through a
 * ViewPager, and a submit button shows only on the last page and routes the user onward. initData
 * fills imgs, then builds views from it, then gives views to the adapter, so that order must hold.
 * The page listener toggles the button by comparing the selected index with the size of views.
 * Back presses go through a confirm dialog.
 */
package com.dallalor.zenratia.ui.guide

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.dallalor.core.adapter.CommonViewPageAdapter
import com.dallalor.core.dialog.IDialog
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.ui.main.HomeAreaSelectActivity
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.util.SharePreferencesUtil

import kotlinx.android.synthetic.main.activity_new_user_guide.*

class NewUserGuideActivity : AppBaseActivity(), ViewPager.OnPageChangeListener {
    val imgs: ArrayList<Int> = ArrayList()
    val views: ArrayList<View> = ArrayList()
    override fun initData() {
        super.initData()
        initImages()
        initViews()
        val adapter = CommonViewPageAdapter(views)
        view_pager.adapter = adapter
        view_pager.addOnPageChangeListener(this)
        // Example: an AREAID of "12" opens MainGroupActivity, while null, "" or "0" open
        // HomeAreaSelectActivity. finish() removes the guide, so back does not return to it.
        tv_submit.setOnClickListener { v ->
            val areaId = SharePreferencesUtil.getString("AREAID")
            if (areaId != null && areaId.length > 0 && "0" != areaId) {
                startActivity(Intent(this, MainGroupActivity::class.java))
            } else {
                startActivity(Intent(this, HomeAreaSelectActivity::class.java))
            }
            finish()
        }
    }

    private fun initImages() {
        imgs.add(R.drawable.guide_01)
        imgs.add(R.drawable.guide_02)
        imgs.add(R.drawable.guide_03)
    }

    private fun initViews() {
        for (imgId in imgs) {
            val imageView = ImageView(mThis)
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            imageView.setImageResource(imgId)
            views.add(imageView)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_new_user_guide
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        // With three pages the button shows only at position 2, and selecting any other page hides
        // it again.
        if (position == views.size - 1) {
            tv_submit.visibility = View.VISIBLE
        } else {
            tv_submit.visibility = View.GONE
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}
    // super is not called, so back closes the screen only when the positive button is chosen.
    override fun onBackPressed() {
        IDialog.getInstance().showChooseDialog(mThis, null, "确定退出软件？", true
        ) { option -> if (DialogInterface.BUTTON_POSITIVE == option) finish() }
    }
}
