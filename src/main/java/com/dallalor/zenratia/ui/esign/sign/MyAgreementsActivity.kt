/*
 * Shows the user's e-sign agreements in a pull-to-refresh list and opens a PDF view for the one
 * tapped. initData sets up the views and adapter and then calls refreshData. refreshData shows the
 * loading state and asks UserViewModel for the list. The observers added in bindEvent then fill
 * the adapter or show the error state, and stop the refresh spinner in both cases. An EventBus
 * event with a matching key reloads the list.
 */
package com.dallalor.zenratia.ui.esign.sign

import android.graphics.Color
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.AgreementBean
import com.dallalor.zenratia.viewmodel.UserViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyAgreementsActivity : AppBaseActivity() {
    /**
     * Created on first use through ViewModelProvider, so it is scoped to this activity and
     * outlives configuration changes.
     */
    private val userViewModel : UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    /**
     * Assigned in initData, so refreshData and the observers must not run before initData.
     */
    private lateinit var loadPageHolder : LoadPageHolder
    var adapter : MyAgreementAdapter? = null
    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }

    override fun initData() {
        super.initData()
        findViewById<TitleBar>(R.id.titlebar).setTitle("我的协议")
        // Load-more is off, so the list is only ever reloaded whole, by pull-to-refresh, initData
        // or the EventBus event.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))

        //分割线
        val lineHight = resources.getDimensionPixelSize(R.dimen.divider)
        // The transparent divider, one divider dimension thick and drawn before the first item and
        // after the last, acts as gray spacing around every card.
        val itemDecoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(lineHight)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        findViewById<RecyclerView>(R.id.recycler_view).setBackgroundResource(R.color.background_gray)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(itemDecoration)
        // bindEvent attaches the click listener through adapter?., so that listener exists only if
        // this line has already run.
        adapter = MyAgreementAdapter(mThis)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        refreshData()
    }

    override fun refreshData() {
        super.refreshData()
        // The result comes back through signAgreementsLiveData or errorLiveData, which are
        // observed in bindEvent.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        userViewModel.getSignAgreementList()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            refreshData()
        }
        adapter?.setOnItemClickListener { _, _, position ->
            clickItem(adapter!!.getItem(position))
        }
        userViewModel.errorLiveData.observe(this) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            showEmptyOrError(loadPageHolder,it)
        }
        userViewModel.signAgreementsLiveData.observe(this) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            // The whole list is replaced and fully redrawn, so a refresh never merges with the old
            // items.
            adapter!!.data = it
            adapter?.notifyDataSetChanged()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }
    }

    /**
     * Without a network it only shows a toast. With one, state 1 opens the stored signed PDF from
     * aliyunSrc, and any other state opens the template signing view by ID.
     */
    private fun clickItem(item : AgreementBean) {
        if (NetworkUtil.isNetworkAvailable()) {
            if(item.state == 1) {
                //已完成的查看阿里云的pdf
                ESignedPdfWebShowActivity.start(mThis,item.aliyunSrc,item.esignTemplateName)
            } else {
                //查看模板签署pdf
                ESignPdfShowActivity.start(mThis,item.ID)

            }
        } else {
            ToastUtil.showNetUnAvailableToast()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        // Events with any other key are ignored.
        if(event.key == "esign_agreement_success") {
            refreshData()
        }
    }
}
