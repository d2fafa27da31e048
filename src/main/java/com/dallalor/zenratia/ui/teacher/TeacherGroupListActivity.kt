/*
 * Builds a tabbed pager with one TeacherListFragment per DataEntity, first from JSON cached in
 * preferences and then from the view model's teacherCoursesLiveData. initData fills the tabs from
 * the cache when it parses, then calls refreshData, which asks the view model for the header list.
 * The observer builds tabs only while the fragments list is still empty, so network data never
 * rebuilds tabs already made from the cache. A non-empty network list overwrites the cache for the
 * next launch, and errors go to showEmptyOrError.
 */
package com.dallalor.zenratia.ui.teacher

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.util.LogUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.JsonParse
import com.dallalor.zenratia.util.SPNetDataUtil
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import kotlinx.android.synthetic.main.activity_viewpager_net_tab.*

class TeacherGroupListActivity : AppBaseActivity() {
    private val productsViewModel by lazy {
        //使用lazy实例化viewModel
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_viewpager_net_tab
    }

    // Tabs built so far; being non-empty is the signal, read by both the observer and refreshData,
    // that tabs exist.
    val fragments: ArrayList<Fragment> = arrayListOf()
    private lateinit var loadPageHolder: LoadPageHolder


    override fun initData() {
        super.initData()
        titlebar.setTitle("网校讲师")

        loadPageHolder = LoadPageHolder(fl_container)
        // Same key the observer writes at save time, so the cache always holds the last non-empty
        // network list.
        var cachedJson = SPNetDataUtil.getString("prod_teacher_course_data")
        if (cachedJson.isNotEmpty()) {
            // An unparseable cache is ignored and the tabs come from the network instead.
            try {
                val list = JsonParse.jsonString2List(cachedJson, DataEntity::class.java)
                fillData(list)
                LogUtil.writeDebug("使用本地数据")
            } catch (e: Exception) {
                //本地缓存无法解析时忽略，等待网络数据
            }
        }

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        productsViewModel.errorLiveData.observe(this, Observer { ds ->
            //更新这个layout
            showEmptyOrError(loadPageHolder, ds)


        })
        productsViewModel.teacherCoursesLiveData.observe(this, Observer { l ->
            if (fragments.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                fillData(l)
                LogUtil.writeDebug("使用网络数据")
            }
            // An empty response is not saved, so an earlier non-empty cache survives it.
            if (l.isNotEmpty()) {
                SPNetDataUtil.saveString("prod_teacher_course_data", NetPkgUtil.gson.toJson(l))
                LogUtil.writeDebug("存入数据")
            }
        })

    }

    private fun fillData(list: List<DataEntity>) {
        val titles = ArrayList<String>()
        list.forEach { de ->
            val b = Bundle()
            // The entity name travels under "arg", and TeacherListFragment reads it as its course,
            // while the title becomes the tab label.
            b.putString("arg", de.name)
            titles.add(de.title)
            val ff = TeacherListFragment()
            ff.arguments = b
            fragments.add(ff)
        }
        val adapter =
            CommonFragmentPagerAdapter((fragments), supportFragmentManager)
        adapter.setPageTitles(titles)
        view_pager.adapter = adapter

        val dm = resources.displayMetrics
        val width = dm.widthPixels
        // Keeps the selected tab about two fifths in from the left edge; on a 1080 px wide screen
        // the offset is 432 px.
        psts.scrollOffset = width * 2 / 5

        psts.setViewPager(view_pager)
        // Keeps every page alive, so a list of 4 tabs gives a limit of 3.
        view_pager.offscreenPageLimit = list.size - 1


    }

    override fun refreshData() {
        super.refreshData()
        // The loading view covers the pager only when no cached tabs are already on screen.
        if (fragments.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        productsViewModel.getTeacherHeader()
    }
}
