/*
 * Shows one teacher's profile and course list, loaded by the ID that start() puts in the launch
 * intent. initData registers observers on a ProductViewModel and then calls refreshData, which
 * requests the teacher detail. Each detail emission is stored and passed to fillData, which builds
 * a new adapter with a header (photo, name, subject, intro) and the course rows. Item and button
 * taps open the video player, the product page or an image viewer. The load holder switches
 * between LOADING, SUCCESS and ERROR around the request.
 */
package com.dallalor.zenratia.ui.teacher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.TeacherDetailBean
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.player.PolyvPlayerActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.viewmodel.ProductViewModel
import com.dallalor.zenratia.widget.ExpandLayoutTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class TeacherDetailActivity : BaseActivity() {

    /**
     * Assigned in initData before refreshData runs, so refreshData must not be called earlier or
     * the lateinit access throws.
     */
    private lateinit var loadPageHolder: LoadPageHolder

    private val productViewModel: ProductViewModel by lazy {
        ViewModelProvider(this).get(ProductViewModel::class.java)
    }

    var mAdapter: TeacherProdAdapter? = null

    var teacherID: String? = null

    /**
     * Stays null until a detail response arrives; the error observer uses this to decide whether
     * to show the error page.
     */
    var teacherDetailBean: TeacherDetailBean? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }

    override fun initData() {
        super.initData()
        findViewById<TitleBar>(R.id.titlebar)!!.setTitle("名师详情")
        // The extra key must match the one set in start(); if it is missing, the !! in refreshData
        // throws.
        teacherID = intent.getStringExtra("teacherID")
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        // An error after content has loaded leaves the loaded page visible instead of replacing it
        // with the error state.
        productViewModel.errorLiveData.observe(this, {
            if (teacherDetailBean == null) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
            }
        })
        productViewModel.teacherDetailLiveData.observe(this, {
            teacherDetailBean = it
            fillData()
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        })
        // The observers are registered first, and then the first request is issued.
        refreshData()
        // Pull-to-refresh and load-more are both off, so the list holds only the courses from the
        // detail response.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
    }

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        productViewModel.getTeacherDetail(teacherID!!)
    }

    // the adapter's data setter is internal to the adapter library
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    private fun fillData() {
        // The local copy is non-null, and the photo click lambda below keeps this response's
        // photo.
        val teacherDetailBean = this.teacherDetailBean ?: return
        // Each response builds a fresh adapter and header, so a second response replaces the list
        // instead of adding another header.
        mAdapter = TeacherProdAdapter()
        val headView =
            LayoutInflater.from(mThis).inflate(
                R.layout.header_teacher_detail,
                findViewById<RecyclerView>(R.id.recycler_view),
                false
            )
        val ivHead = headView.findViewById<ImageView>(R.id.iv_head)
        ImgLoader.displayHead(mThis, teacherDetailBean.photo, ivHead)
        val tvName = headView.findViewById<TextView>(R.id.tv_name)
        tvName.text = teacherDetailBean.teacherName
        val tvCourse = headView.findViewById<TextView>(R.id.tv_course)
        tvCourse.text = "主授科目:" + teacherDetailBean.course
        val etlIntro = headView.findViewById<ExpandLayoutTextView>(R.id.elt_intro)
        etlIntro.setText(teacherDetailBean.intro)
        mAdapter!!.addHeaderView(headView)

        //课程
        mAdapter!!.data = teacherDetailBean.courses
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter

        //点击监听
        mAdapter!!.setOnItemClickListener { _, _, position ->
            ProductDetailActivity.start(mThis!!, mAdapter!!.data[position].prodID)
        }
        mAdapter!!.setOnItemChildClickListener() { _, view, position ->
            itemChildClick(view, position)
        }
        // Only views with these ids send taps to the child click listener above.
        mAdapter!!.addChildClickViewIds(
            R.id.tv_left_btn,
            R.id.tv_right_btn, R.id.tv_single_btn
        )
        // Tapping the avatar opens the same photo URL in a full-screen pager.
        ivHead.setOnClickListener { ImagePagerActivity.showActivity(mThis, teacherDetailBean.photo) }
    }

    private fun itemChildClick(view: View, position: Int) {
        val item = mAdapter!!.getItem(position)
        when (view.id) {
            R.id.tv_left_btn -> {
                // An empty video ID shows a missing-file toast and returns instead of starting the
                // player.
                if (StringUtil.isEmpty(item.videoIDV2)) {
                    ToastUtil.showToastShort("文件丢失")
                    return
                }
                PolyvPlayerActivity.startActivity(mThis, item.videoIDV2, item.videoName)
            }
            R.id.tv_right_btn -> {
                ProductDetailActivity.start(mThis!!, mAdapter!!.data[position].prodID)
            }
            R.id.tv_single_btn -> {
                // The action depends on the button's visible label; all three known labels open
                // the product page, and any other label does nothing.
                val text: CharSequence = (view as TextView).text
                if (text == "前往学习") {
                    ProductDetailActivity.start(mThis!!, mAdapter!!.data[position].prodID)
                } else if (text == "加入学习") {
                    ProductDetailActivity.start(mThis!!, mAdapter!!.data[position].prodID)
                } else if (text == "购课") {
                    ProductDetailActivity.start(mThis!!, mAdapter!!.data[position].prodID)
                }
            }
        }
    }


    companion object {
        fun start(context: Context, teacherID: String) {
            val intent = Intent(context, TeacherDetailActivity::class.java)
            intent.putExtra("teacherID", teacherID)
            // A context that is not an Activity (for example the application context) has no task,
            // so NEW_TASK is needed for startActivity to succeed.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
