/*
 * Shows a pull-to-refresh list of help entries that PublicViewModel loads into HelpAdapter, with
 * LoadPageHolder switching between loading, empty, error and content views. initView creates
 * loadPageHolder and mAdapter, and initData and bindEvent both use them, so initView must run
 * first or the lateinit fields throw. initData registers the LiveData observers and starts the
 * first load. refreshData requests the list again, and each result replaces the adapter data. The
 * title bar's right button opens FeedbackActivity, a row tap opens HelpDetailActivity for that
 * entry, and the floating button calls AppUtil.gotoService.
 */
package com.dallalor.zenratia.ui.address

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.ui.help.FeedbackActivity
import com.dallalor.zenratia.ui.help.HelpAdapter
import com.dallalor.zenratia.ui.help.HelpDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.PublicViewModel
import kotlinx.android.synthetic.main.activity_help.*

/**
 * 帮助中心
 */
class HelpActivity : AppBaseActivity() {

    // Created on first access and scoped to this activity through ViewModelProvider(this).
    private val publicViewModel: PublicViewModel by lazy { ViewModelProvider(this).get(PublicViewModel::class.java) }
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var mAdapter: HelpAdapter

    override fun getLayoutResId(): Int {
        return R.layout.activity_help
    }


    override fun initView() {
        super.initView()
        // Only pull-to-refresh is enabled, because each getHelpList result replaces the whole list
        // rather than adding a page.
        refresh_layout.setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(rl_container)
        mAdapter = HelpAdapter()
        recycler_view.adapter = mAdapter
        val divider = resources.getDimensionPixelSize(R.dimen.divider)
        // A transparent divider of R.dimen.divider thickness leaves gaps between rows, and the
        // gray background set below shows through them.
        val itemDecoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(divider)
            .create()
        recycler_view.setBackgroundResource(R.color.background_gray)
        recycler_view.addItemDecoration(itemDecoration)
    }

    override fun initData() {
        titlebar.tv_right.visibility = View.VISIBLE
        titlebar.tv_right.text = "反馈"
        titlebar.tv_right.setOnClickListener {
            val context: Context = this
            val intent = Intent(context, FeedbackActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
        // Errors go to the base class's showEmptyOrError together with the holder, which decides
        // what the page shows.
        publicViewModel.errorLiveData.observe(this) {
            showEmptyOrError(loadPageHolder, it)
        }
        // Each result replaces the adapter data: an empty list shows the EMPTY state and anything
        // else shows SUCCESS. The refresh indicator is stopped in both cases.
        publicViewModel.helpListLiveData.observe(this) {
            mAdapter.data = it
            if (it.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            mAdapter.notifyDataSetChanged()
            refresh_layout.finishRefresh()
        }
        // The first load starts only after both observers are registered.
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        refresh_layout.setOnRefreshListener { refreshData() }
        mAdapter.setOnItemClickListener { _, _, position -> clickItem(position) }
        fab_kefu.setOnClickListener {
            AppUtil.gotoService()
        }
    }

    private fun clickItem(position: Int) {
        HelpDetailActivity.start(mThis, mAdapter.getItem(position))
    }

    override fun refreshData() {
        // The full-page LOADING state appears only while nothing is shown yet. A pull-to-refresh
        // over existing rows keeps the list visible, and only the refresh header shows progress.
        if (mAdapter.data.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        publicViewModel.getHelpList()
    }
}
