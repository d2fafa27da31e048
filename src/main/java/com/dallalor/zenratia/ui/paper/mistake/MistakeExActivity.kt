/*
 * Shows the user's mistake sets, grouped by product, in a list whose groups fold open and closed.
 * initData sets up the screen, shows the loading state, builds the adapter and requests data.
 * bindEvent then connects the observers that receive the data. Tapping a group header toggles
 * whether it is folded. Tapping a paper inside a group opens PaperMainActivity for that paper.
 * Both LiveData observers move the load page out of the loading state and end any pull-to-refresh
 * that is running.
 */
package com.dallalor.zenratia.ui.paper.mistake

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MistakeGroupBean
import com.dallalor.zenratia.ui.paper.PaperMainBean
import com.dallalor.zenratia.ui.paper.main.PaperMainActivity
import com.dallalor.zenratia.viewmodel.PaperViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MistakeExActivity : BaseActivity() {

    private val paperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }
    /**
     * This is assigned in initData. bindEvent reads it straight away, so initData has to run
     * before bindEvent.
     */
    lateinit var mAdapter : MistakeGroupAdapter
    private lateinit var loadPageHolder: LoadPageHolder
    override fun getLayoutResId() = R.layout.activity_recycler_view

    override fun initData() {
        super.initData()
        findViewById<TitleBar>(R.id.titlebar).setTitle("错题集")
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(findViewById(R.id.fl_container))
        // The loading state stays until one of the two observers below fires.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        loadPageHolder.setBackgroundClickEnable(true)
        // The callback receives the tapped paper and its group's prodID. It passes them to
        // PaperMainActivity together with doType 3.
        mAdapter = MistakeGroupAdapter {
                paper , prodID ->
            val bean = PaperMainBean().apply {
                this.prodID = prodID
                paperID = paper.paperID
                doType = 3
            }
            PaperMainActivity.start(mThis, bean)
        }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        //列表 点击
        mAdapter.setOnItemClickListener {
                _, _, position -> clickGroup(mAdapter.getItem(position))
        }

        paperViewModel.errorLiveData.observe(this) {
            // When no rows are loaded, the screen shows EMPTY if the network is up and ERROR if it
            // is not. When rows already exist, they stay visible and the state is SUCCESS.
            if (mAdapter.data.isEmpty()) {
                if (NetworkUtil.isNetworkAvailable()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
                }
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }

        paperViewModel.mistakeExLiveData.observe(this) {
            // Each result replaces the whole list, so a refresh never appends rows.
            mAdapter.data = it
            mAdapter.notifyDataSetChanged()

            if (mAdapter.data.isEmpty()) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            }
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { refreshData() }
    }

    private fun clickGroup(bean: MistakeGroupBean) {
        // Flipping the bean's flag and refreshing the whole list makes MistakeGroupAdapter.convert
        // hide or show that group's papers.
        bean.isFold = !bean.isFold
        mAdapter.notifyDataSetChanged()

    }

    /**
     * This is called from initData and from pull-to-refresh. Its results arrive only through the
     * two observers.
     */
    override fun refreshData() {
        paperViewModel.getUserMistakes()
    }
}
