/*
 * Shows one teacher's profile as a header above a two-page pager: an intro text page and a paged
 * course list. The teacher passed in the launch intent fills the header at once. refreshData then
 * asks ProductsViewModel for the full detail and the first course page. The observers in bindEvent
 * write each reply into teacher or datas and switch two load-state holders: loadPageHolder covers
 * the whole screen and courseEmptyHolder covers only the course page. datas is the same list the
 * course adapter shows, so it is changed in place and the adapter is told to redraw.
 */
package com.dallalor.zenratia.ui.teacher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dallalor.core.adapter.CommonViewPageAdapter
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.PagerSlidingCenterTabStrip
import com.dallalor.core.view.riv.RoundedImageView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.TeacherBean
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.ui.common.ImagePagerActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.ArrayList

class TeacherDetailGroupActivity : AppBaseActivity() {
    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var adapter: TeacherProdAdapter

    private lateinit var courseEmptyHolder: LoadPageHolder
    /**
     * True when the next course reply should replace the list, which refreshData sets; false when
     * it should be appended, which load-more sets.
     */
    private var isRefresh = true
    /**
     * Counts course pages already merged into datas. 0 means none yet, so load-more then asks for
     * PAGE_START.
     */
    private var currentPage = 0
    private var noMore = false
    var datas = arrayListOf<ProdIntroEntity>()
    var tvIntro: TextView? = null
    var recyclerView: RecyclerView? = null
    var refresh_layout: SmartRefreshLayout? = null


    override fun initData() {
        super.initData()
        // The cast throws if the extra is missing or is not a TeacherBean; start only launches
        // with a non-null teacher.
        teacher = intent.getSerializableExtra("arg") as TeacherBean
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        val titles = ArrayList<String>()
        titles.add("简介")
        titles.add("课程")
        val viewLists = ArrayList<View>()
        val inflater = LayoutInflater.from(mThis)
        // The pager is passed only so the page gets matching layout params; attachToRoot is false,
        // so the view is not added here.
        var view =
            inflater.inflate(R.layout.vp_layout_teacher_intro, findViewById<ViewPager>(R.id.view_pager), false)
        tvIntro = view.findViewById(R.id.tv_intro)
        viewLists.add(view)

        view = inflater.inflate(R.layout.fragment_recycler_view, findViewById<ViewPager>(R.id.view_pager), false)
        recyclerView = view.findViewById(R.id.recycler_view)
        refresh_layout = view?.findViewById(R.id.refresh_layout)
        // Both holders look up fl_container, but this lookup is scoped to the course page view, so
        // it finds that page's own container rather than the activity's.
        courseEmptyHolder = LoadPageHolder(view.findViewById<FrameLayout>(R.id.fl_container))
        courseEmptyHolder.setBackgroundClickEnable(true)
        setLayoutManager()
        val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
        recyclerView?.setPadding(padding, padding, padding, padding)

        viewLists.add(view)
        val adapter = CommonViewPageAdapter(viewLists)
        adapter.setPageTitles(titles)
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        // The tab strip scrolls with an offset of two fifths of the screen width, for example 432
        // px on a 1080 px wide screen.
        findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setScrollOffset(resources.displayMetrics.widthPixels * 2 / 5)
        findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setViewPager(findViewById<ViewPager>(R.id.view_pager))
        // The local adapter above is the pager adapter; this.adapter is the course list adapter
        // kept in the field.
        this.adapter = TeacherProdAdapter()
        this.adapter.setOnItemClickListener { adapter, view, position ->
            itemClick(position)
        }
        this.recyclerView?.adapter = this.adapter
        // After this the adapter and the activity share one list, so the observers edit datas and
        // call notifyDataSetChanged instead of setting new data.
        this.adapter.data = datas
        // Fills the header from the intent's teacher so it shows before the detail request
        // returns.
        fillData()
        refreshData()

    }

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        productsViewModel.getTeacherDetail(teacher.ID)

        // Reset before the request so that its reply clears old rows and clears the no-more state.
        isRefresh = true
        noMore = false
        courseEmptyHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        productsViewModel.getTeacherProds(teacher.ID, PAGE_START)


    }

    override fun bindEvent() {
        super.bindEvent()
        // Pull-to-refresh is never turned on here; load-more is turned on only once a non-empty
        // course page arrives.
        refresh_layout?.setEnableRefresh(false)
        refresh_layout?.setEnableLoadMore(false)

        refresh_layout?.setOnLoadMoreListener {
            isRefresh = false
            // For example, after two pages currentPage is 2 and page 3 is requested.
            if (currentPage > 0) {
                productsViewModel.getTeacherProds(teacher.ID, currentPage + 1)
            } else {
                productsViewModel.getTeacherProds(teacher.ID, PAGE_START)
            }
        }

        // Errors are told apart by request type. A detail error goes to the screen holder. A
        // course error only stops the spinners and shows empty if nothing is loaded yet, so rows
        // already shown stay.
        productsViewModel.errorLiveData.observe(this) { t ->
            when (t.type) {
                "getTeacherDetail" -> {
                    showEmptyOrError(loadPageHolder, t)
                }
                "getTeacherProds" -> {
                    refresh_layout?.finishRefresh()
                    refresh_layout?.finishLoadMore()
                    if (datas.isEmpty()) {
                        courseEmptyHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    }
                }
            }
        }


        productsViewModel.teacherProdsLiveData.observe(this) { prodPageBeanData ->
            prodPageBeanData?.data?.let { data ->
                if (!data.isEmpty()) {
                    refresh_layout?.setEnableLoadMore(true)
                    // With a total of 25, noMore turns true once the merged rows reach 25, and the
                    // footer then stops offering more.
                    if (isRefresh) {
                        datas.clear()
                        currentPage = 1
                    } else {
                        currentPage++
                    }
                    datas.addAll(data)
                    adapter.notifyDataSetChanged()
                    LogUtil.writeDebug("总数:" + prodPageBeanData.total + ",当前:" + datas.size)
                    noMore = datas.size >= prodPageBeanData.total
                    refresh_layout?.finishRefresh()
                    refresh_layout?.finishLoadMore()
                    refresh_layout?.setNoMoreData(noMore)
                    if (datas.isNotEmpty()) {
                        courseEmptyHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    } else {
                        courseEmptyHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                    }
                    return@observe
                }
            }

            // A null or empty reply clears the list on refresh; on load-more it keeps the rows and
            // leaves currentPage unchanged.
            if (isRefresh) {
                datas.clear()
                adapter.notifyDataSetChanged()
                refresh_layout?.finishRefresh()
            } else {
                refresh_layout?.finishLoadMore()
            }
            if (datas.isEmpty()) {
                courseEmptyHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }

        }


        // A null detail shows the empty state; otherwise the reply replaces teacher and the header
        // is filled again.
        productsViewModel.teacherDetailLiveData.observe(this) { t ->
            t?.let {
                teacher = it
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                fillData()
            } ?: kotlin.run {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }
        }
    }

    private fun fillData() {
        findViewById<TextView>(R.id.tv_name).text = teacher.teacherName
        // When the subject name is null or empty, the course label keeps whatever text the layout
        // gave it.
        if (teacher.belongSubjectName?.isNotEmpty() == true)
            findViewById<TextView>(R.id.tv_course).text = "主授科目:" + teacher.belongSubjectName
        ImgLoader.displayHead(
            mThis,
            AppUtil.resizeOssUrl(teacher.teacherPhoto, 240),
            findViewById(R.id.iv_head)
        )

        tvIntro?.text = teacher.briefIntroduction

        courseEmptyHolder.setBackgroundClickEnable(true)

        // Each fillData call replaces the earlier listener. It opens the full photo URL, not the
        // resized one used for the thumbnail.
        findViewById<RoundedImageView>(R.id.iv_head).setOnClickListener {
            ImagePagerActivity.showActivity(mThis, teacher.teacherPhoto)
        }
    }

    private fun itemClick(position: Int) {
        // Guards against a click position past the list, for example right after a refresh has
        // cleared it.
        if (position < datas.size) {
            datas[position].let {
                ProductDetailActivity.start(mThis, it.prodBasicID, it.prodDetailID)
            }
        }
    }

    /**
     * Two columns only on pad UI wider than 700 dp. For example, 1600 px at density 2.0 is 800 dp,
     * giving a grid, and 1200 px is 600 dp, giving a list.
     */
    private fun setLayoutManager() {
        if (AppUtil.isFitPadUI()) {
            val dm = UIUtil.getDisplayMetrics(this);
            val screenWidth = dm.widthPixels / dm.density

            if (screenWidth > 700) {
                recyclerView?.layoutManager = GridLayoutManager(this, 2)
            } else {
                recyclerView?.layoutManager = LinearLayoutManager(this)
            }
        } else {
            recyclerView?.layoutManager = LinearLayoutManager(this)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The width may have changed, so the layout manager is chosen again and the rows redrawn
        // under it.
        setLayoutManager()
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    /**
     * Set in initData from the intent, and replaced later by the detail reply; reading it before
     * initData throws.
     */
    private lateinit var teacher: TeacherBean
    override fun getLayoutResId(): Int {
        return R.layout.activity_teacher_detail_group
    }

    companion object {
        /**
         * Does nothing for a null teacher. A non-activity context gets FLAG_ACTIVITY_NEW_TASK
         * because starting an activity from outside one needs a task.
         */
        fun start(context: Context, teacher: TeacherBean?) {
            teacher?.let {
                val intent = Intent(context, TeacherDetailGroupActivity::class.java)
                intent.putExtra("arg", teacher)
                if (context !is Activity) {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                context.startActivity(intent)
            }

        }
    }
}
