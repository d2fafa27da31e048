/*
 * Shows news categories as tabs: refreshData requests the catalog with notszb, and each catalog
 * emission builds one NewsListFragment per item and binds it to the ViewPager and tab strip. Each
 * fragment gets the item id as "arg" and, when notszb is 1, the stored "exam_course" value as
 * "arg1". Errors go through showEmptyOrError on the LoadPageHolder. The title bar's right button
 * opens NewsSearchActivity.
 */
package com.dallalor.zenratia.ui.news

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.PagerSlidingCenterTabStrip
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.util.SharePreferencesUtil
import com.dallalor.zenratia.viewmodel.NewsViewModel

/**
 * 资讯分组列表
 */
class NewsGroupListActivity : AppBaseActivity() {

    private lateinit var loadPageHolder: LoadPageHolder

    private val newsViewModel: NewsViewModel by lazy {
        ViewModelProvider(this).get(NewsViewModel::class.java)
    }

    /**
     * Passed to the catalog request and checked when building tabs. Changing it after initData
     * affects the next refreshData.
     */
    public var notszb: Int = 0;

    override fun getLayoutResId(): Int = R.layout.activity_viewpager_net_tab

    override fun initData() {
        super.initData()
        findViewById<TitleBar>(R.id.titlebar).setTitle("考试资讯")
        findViewById<TitleBar>(R.id.titlebar).tv_right.apply {
            visibility = View.VISIBLE
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_search_title, 0)
            setOnClickListener {
                val context: Context = this@NewsGroupListActivity
                val intent = Intent(context, NewsSearchActivity::class.java)
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container)).apply {
            // Text shown when the catalog is empty.
            setEmptyViewText("内容建设中...")
        }
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        newsViewModel.errorLiveData.observe(this) {
            showEmptyOrError(loadPageHolder, it)
        }
        newsViewModel.newsCatalogLiveData.observe(this) { list ->
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            val fragmentList: ArrayList<androidx.fragment.app.Fragment> = arrayListOf()
            val tabList: ArrayList<String> = arrayListOf()
            // Read once per emission, so every tab gets the same course value.
            val courseId = SharePreferencesUtil.getString("exam_course");
            for (item in list) {
                val arg = Bundle()
                arg.putString("arg", item.id)
                if(notszb ==1){
                    arg.putString("arg1",courseId)
                }
                val f = NewsListFragment()
                f.arguments = arg
                fragmentList.add(f)
                tabList.add(item.name)
            }
            // Each emission replaces the adapter with freshly created fragments.
            findViewById<ViewPager>(R.id.view_pager).adapter = CommonFragmentPagerAdapter(fragmentList, supportFragmentManager).apply {
                this.setPageTitles(tabList)
            }
            val width = resources.displayMetrics.widthPixels
            // Uses a scroll offset of two-fifths of the screen width, so a 1080px screen gives
            // 432.
            findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setScrollOffset(width * 2 / 5)
            findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setViewPager(findViewById(R.id.view_pager))
            // Keeps every tab alive: 5 categories give a limit of 4.
            findViewById<ViewPager>(R.id.view_pager).setOffscreenPageLimit(list.size - 1)
        }
    }

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        newsViewModel.getNewsCatalog(notszb)
    }


}
