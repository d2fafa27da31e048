/*
 * Searches study products by name and lists the results, opening a study or a package's
 * sub-product dialog on tap. search() checks the input, shows the loading page and asks
 * StudyViewModel for the product list. The view model's LiveData observers then refill the shared
 * datas list, update the page state, or show the sub-product dialog. bindEvent uses mAdapter and
 * loadPageHolder, which are lateinit and set in initData, so initData must run first. Rotation or
 * resizing recomputes the column count.
 */
package com.dallalor.zenratia.ui.study.index

import android.content.res.Configuration
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dallalor.core.util.KeyBoardUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.entity.req.ReqUserProdBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.StudyViewModel
import kotlinx.android.synthetic.main.activity_search_common.*

/**
 * @description:课程检索
 */
class StudySearchActivity : AppBaseActivity() {

    // Created on first access and scoped to this activity through ViewModelProvider.
    private val studyViewModel by lazy { ViewModelProvider(this).get(StudyViewModel::class.java) }

    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var mAdapter: StudyProdAdapter
    // Reused across searches; each search overwrites only prodName, so other fields keep their
    // values.
    val reqBean = ReqUserProdBean()
    // Handed to the adapter; the list observer clears and refills it in place and then notifies
    // the adapter.
    var datas = ArrayList<StudyBean>()

    override fun getLayoutResId(): Int {
        return R.layout.activity_search_common
    }

    override fun initData() {
        super.initData()
        loadPageHolder = LoadPageHolder(rl_container)
        loadPageHolder.setEmptyViewImg(R.drawable.icon_empty_search)

        et_input.hint = "请输入课程名称"
        mAdapter = StudyProdAdapter(mThis)
        mAdapter.data = datas
        recycler_view.adapter = mAdapter
        setLayoutManager()

        val margin = resources.getDimensionPixelSize(R.dimen.activity_horizontal_half_margin)
        recycler_view.setPadding(margin, margin, margin, margin)
        recycler_view.setBackgroundResource(R.color.background_gray)
    }

    override fun bindEvent() {
        super.bindEvent()
        iv_back.setOnClickListener(this)
        tv_search.setOnClickListener(this)

        mAdapter.setOnItemClickListener { _, _, position ->
            clickItem(mAdapter.getItem(position))
        }

        // Fires only for child views registered with addChildClickViewIds below.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            clickItemChild(view, datas[position])
        }

        mAdapter.addChildClickViewIds(R.id.tv_last_study)

        et_input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
            }
            // Returning false leaves the editor's default handling of the action in place.
            return@setOnEditorActionListener false
        }

        studyViewModel.errorLiveData.observe(this, androidx.lifecycle.Observer {
            // Errors are told apart by request type. A failed list load shows the empty or error
            // page only when no results are on screen; otherwise the earlier results stay visible.
            if ("getStudyProdList" == it.type) {
                if (datas.isEmpty()) { // 主页面数据为空
                    showEmptyOrError(loadPageHolder, it)
                } else {
                    loadPageHolder.loadState = LoadPageHolder.LoadState.SUCCESS
                }
            } else if ("getStudySubProd" == it.type) {
                // A failed sub-product load only has to close the progress dialog opened in
                // clickItem.
                dismissProgressDialog()
            }
        })

        studyViewModel.studyProdsLiveData.observe(this, androidx.lifecycle.Observer {
            datas.clear()
            // A null response, or null or empty data, leaves datas empty, so the page switches to
            // EMPTY.
            if (it?.data?.isNotEmpty() == true) {
                datas.addAll(it.data)
            }
            mAdapter.notifyDataSetChanged()
            if (datas.isNotEmpty()) {
                loadPageHolder.loadState = LoadPageHolder.LoadState.SUCCESS
            } else {
                loadPageHolder.loadState = LoadPageHolder.LoadState.EMPTY
            }
        })

        studyViewModel.studySubProdLiveData.observe(this, androidx.lifecycle.Observer {
            // Closes the progress dialog from clickItem and opens the sub-product dialog with the
            // returned value.
            dismissProgressDialog()
            StudySubProdDialog(mThis, it).show()
        })
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            R.id.tv_search -> search()
        }
    }

    private fun search() {
        val input = et_input.text.toString().trim()

        if (input.isNotEmpty()) {
            // Input flagged by SystemUtil.containsEmoji is not searched, and the page state stays
            // unchanged.
            if (!SystemUtil.containsEmoji(input, "含有非法字符")) {
                loadPageHolder.loadState = LoadPageHolder.LoadState.LOADING
                reqBean.prodName = input
                studyViewModel.getStudyProdList(reqBean)
                // The keyboard is hidden only after the request has been sent.
                KeyBoardUtil.hideKeyBoard(mThis)
            }
        } else {
            ToastUtil.showToastShort("请输入搜索内容")
        }
    }

    private fun clickItemChild(view: View?, item: StudyBean) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }

        when (view?.id) {
            R.id.tv_last_study -> {
                // For a package, the last-study button acts like tapping the row. Otherwise it
                // resumes from item.lastStudyRecord.
                if (item.prodIsPackage == 1) {
                    clickItem(item)
                } else {
                    AppUtil.gotoStudy(mThis, item, item.lastStudyRecord)
                }
            }
        }
    }

    private fun clickItem(item: StudyBean) {
        if (item.isValid == 1) { // 正常
            if (item.prodIsPackage == 1) { //课程包，展示子课程列表
                // Uses the sub-products already loaded, so no request is made.
                if (item.subGroup != null && item.subGroup.isNotEmpty()) {  //缓存，少一次network链
                    StudySubProdDialog(mThis, item).show()
                } else {
                    showProgressDialog()
                    studyViewModel.getStudySubProd(item)
                }
            } else {
                AppUtil.gotoStudy(mThis, item)
            }
        } else {
            ToastUtil.showToastShort("课程已失效")
        }
    }


    private fun setLayoutManager() {
        if (AppUtil.isFitPadUI()) {
            val display = UIUtil.getDisplayMetrics(this)
            // The width is in dp: 1600 px at density 2.0 gives 800 dp and two columns, while 1400
            // px gives exactly 700 dp, which is not above 700, so one column.
            if (display.widthPixels / display.density > 700) { // 宽度超过700dp时两列显示
                recycler_view.layoutManager = GridLayoutManager(this, 2)
            } else {
                recycler_view.layoutManager = LinearLayoutManager(this)
            }
        } else {
            recycler_view.layoutManager = LinearLayoutManager(this)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The dp width changes on rotation, so the layout manager is rebuilt and the rows are
        // rebound.
        setLayoutManager()
        recycler_view.adapter?.notifyDataSetChanged()
    }
}
