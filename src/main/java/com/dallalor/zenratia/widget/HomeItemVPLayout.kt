/*
 * Lays out the given items in pages of three, or six on a pad layout wider than 700 dp, each page
 * view built by the delegate. A single page is added directly; several pages go into an inflated
 * ViewPager with one dot per page, and a page-change listener marks the current page's dot as
 * selected. setOnPageViewDelegate must be called before setData, since the lateinit delegate is
 * read for every page. Each setData call removes all earlier views first.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.dallalor.core.adapter.CommonViewPageAdapter
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.util.AppUtil

/**
 * 首页主打课程选项，分页显示
 */
class HomeItemVPLayout(aContext: Context, attrs: AttributeSet? = null) : LinearLayout(aContext, attrs) {
    var aContext: Context = aContext
    var dot_view: ArrayList<View>? = null
    /**
     * Reading this before setOnPageViewDelegate throws, so the delegate must be set before
     * setData.
     */
    lateinit var mOnPageViewDelegate: OnPageViewDelegate

    init {
        orientation = VERTICAL
        initView()
    }

    fun initView() {
        setPadding(0, 0, 0, aContext.resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin))
    }


    fun setData(datas: ArrayList<ProdIntroEntity>) {
        removeAllViews()
        val size = datas.size
        val oneScreenCount: Int

        // widthPixels divided by density is the screen width in dp.
        if (AppUtil.isFitPadUI() &&
            UIUtil.getDisplayMetrics(aContext).let { metrics -> metrics.widthPixels / metrics.density } > 700f
        ) {
            oneScreenCount = 6
        } else {
            oneScreenCount = 3
        }
        // Ceiling division: 7 items at 3 per page give (7-1)/3+1 = 3 pages; an empty list gives
        // (0-1)/3+1 = 1 page, so the delegate gets an empty list.
        val pageCount = (size - 1) / oneScreenCount + 1

        if (pageCount == 1) {
            addView(createPageView(datas))
        } else {
            val viewList: MutableList<View> = ArrayList()
            for (j in 0 until pageCount) {
                // Page j covers items j*n up to min(size, (j+1)*n); with 7 items and n = 3, page 2
                // holds only item 6.
                val list = datas.subList(
                    j * oneScreenCount,
                    Math.min(size, (j + 1) * oneScreenCount)
                )

                viewList.add(createPageView(list))
            }

            val commonViewPageAdapter = CommonViewPageAdapter(viewList)
            // Inflating with this as root attaches the layout, which is why the pager and
            // indicator can be found on this view next.
            LayoutInflater.from(aContext).inflate(R.layout.layout_home_item_view_pager, this)
            val pager: ViewPager = findViewById(R.id.vp_home_item)
            pager.adapter = commonViewPageAdapter
            val indicateLayout: LinearLayout = findViewById(R.id.ll_home_indicate)

            // A new dot list is built for each multi-page setData, one dot per page.
            dot_view = ArrayList()
            for (i in viewList.indices) {
                val dotView = View(aContext)
                dotView.setBackgroundResource(R.drawable.selector_home_dot)
                val dimension = resources.getDimension(R.dimen.d_4dp).toInt()
                val margin = resources.getDimension(R.dimen.d_8dp).toInt()

                val layoutParams: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(dimension, dimension)
                layoutParams.rightMargin = margin

                dot_view?.add(dotView)
                indicateLayout.addView(dotView, layoutParams)

                // Only the first dot starts selected, matching the pager's initial page 0.
                dotView.isSelected = i == 0
            }
            initViewPager(pager)
        }
    }

    fun initViewPager(viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (dot_view.isNullOrEmpty()) {
                    return
                }
                dot_view!!.forEachIndexed { index, v ->
                    v.isSelected = index == position
                }
            }

        })
    }

    fun createPageView(datas: List<ProdIntroEntity>): View {
        return mOnPageViewDelegate.createPageView(datas)
    }

    fun setOnPageViewDelegate(aDelegate: OnPageViewDelegate) {
        mOnPageViewDelegate = aDelegate
    }

    interface OnPageViewDelegate {
        fun createPageView(datas: List<ProdIntroEntity>): View
    }


}
