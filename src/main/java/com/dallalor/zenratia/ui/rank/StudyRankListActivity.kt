/*
 * Shows the study leaderboard for the previous day as swipeable tabs, with one fragment per
 * ranking category. refreshData puts the page into the loading state and asks StudyViewModel for
 * the list. The bindEvent observers then either show the empty or error page, or mark success and
 * build the tabs in initTabStrip. Each tab's fragment receives its StudyRankData and, when one is
 * found in NetDataManager's cached rank data, the matching entry for the current user.
 * loadPageHolder is created in initView and used by refreshData and both observers, so it must
 * exist before any of them runs.
 */
package com.dallalor.zenratia.ui.rank

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.util.ThemeHelper
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.StudyRankData
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.StudyViewModel
import kotlinx.android.synthetic.main.activity_study_rank_list.*

/**
 *   学霸榜
 *
 */
class StudyRankListActivity : AppBaseActivity() {
    private val studyViewModel : StudyViewModel by lazy {
        ViewModelProvider(this).get(StudyViewModel::class.java)
    }
    private lateinit var loadPageHolder : LoadPageHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate runs, so the base class's creation already sees the flag.
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_study_rank_list
    }

    override fun initView() {
        super.initView()
        loadPageHolder = LoadPageHolder(fl_container)
        // Pad layouts always use the plain background view and cap the content column at 400dp;
        // phones show the image background only in day mode.
        if (AppUtil.isFitPadUI()) {
            iv_rank_bg.visibility = View.GONE
            view_rank_bg.visibility = View.VISIBLE
            ll_content_container.layoutParams.width = UIUtil.dp2px(this, 400f)
        } else {
            if (ThemeHelper.isNightMode()) {
                iv_rank_bg.visibility = View.GONE
                view_rank_bg.visibility = View.VISIBLE
            } else {
                iv_rank_bg.visibility = View.VISIBLE
                view_rank_bg.visibility = View.GONE
            }
        }
        titlebar.setTitleBgColor(Color.TRANSPARENT)
    }

    override fun initData() {
        super.initData()
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        studyViewModel.errorLiveData.observe(this, {
            // The view model's error stream is shared, so only errors tagged with this request's
            // type reach this page.
            if ("getStudyRankList" == it.type) {
                showEmptyOrError(loadPageHolder, it)
            }
        })
        studyViewModel.studyRankListLiveData.observe(this, {
            // Success is set even for a null or empty list, in which case initTabStrip builds no
            // tabs.
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            initTabStrip(it)
        })
    }

    /**
     * 初始化 tabs
     */
    private fun initTabStrip(datas: ArrayList<StudyRankData>?) {
        if (!datas.isNullOrEmpty()) {
            val titles = ArrayList<String>()
            val fragments = ArrayList<Fragment>()

            for (data in datas) {
                // The tab title joins the date-type and study-type names with no separator.
                titles.add(data.dateTypeName + data.studyTypeName)
                // 添加 FRG 页面
                val fragment = StudyRankListFragment()
                fragment.rankData = data
                // 查询自己的排名
                NetDataManager.getStudyRankData()?.rank?.forEach {
                    if (it.studyType == data.studyType && it.dateType == data.dateType) {
                        fragment.myRank = it
                    }
                }
                fragments.add(fragment)
            }

            val adapter = CommonFragmentPagerAdapter(fragments, supportFragmentManager)
            adapter.pageTitles = titles
            view_pager.adapter = adapter
            val width = resources.displayMetrics.widthPixels
            // The scroll offset is two fifths of the screen width, e.g. 1080 * 2 / 5 = 432px on a
            // 1080px-wide screen.
            psts.setScrollOffset(width * 2 / 5)
            psts.setViewPager(view_pager)
        }
    }

    /**
     * loading -> 请求前一天的排行榜
     */
    override fun refreshData() {
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        // Yesterday relative to server time: 24 * 3600 * 1000 = 86,400,000 ms is subtracted, and
        // the formatted date has its dashes removed before being sent as the request parameter.
        val time = TimeUtil.getyMdForamtStr(AppUtil.getServerTime() - 24 * 3600 * 1000)
        studyViewModel.getStudyRankList(time.replace("-", ""))
    }
}
