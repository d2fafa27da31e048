/*
 * Shows the user's receive addresses in a pull-to-refresh list. Without the select flag the list
 * is for managing them; with it, tapping an address returns it to the caller. initView builds the
 * adapter, its footer and the row decoration. initData sets the title and the add button, observes
 * the view model's list and error LiveData and starts the first load. bindEvent wires refresh and
 * clicks. Data flows from RcvAddressViewModel.getRcvAddressList into addressListLiveData, which
 * replaces the adapter data. Address-change bus events schedule a delayed reload. initData and
 * bindEvent read mAdapter, which initView assigns, so initView has to run first.
 */
package com.dallalor.zenratia.ui.address

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.TitleBar
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.RcvAddressBean
import com.dallalor.zenratia.viewmodel.RcvAddressViewModel
import com.dallalor.core.data.EventEntity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddressListActivity : AppBaseActivity() {

    /**
     * Assigned in initView; initData, bindEvent and refreshData all read it, so any access before
     * initView throws UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: RcvAddressAdapter

    /**
     * True only when the launching intent carries "arg" as true; then a row tap returns the
     * address instead of doing nothing.
     */
    var isSelect = false

    /**
     * ID taken from "arg1" and handed to the adapter at construction.
     */
    var addressID: String? = null

    private lateinit var loadPageHolder: LoadPageHolder

    /**
     * Footer text that shows either an empty-list hint or a capacity note, depending on whether
     * the loaded list has entries.
     */
    var tv_address_desc: TextView? = null

    private val rcvAddressViewModel by lazy { ViewModelProvider(this)[RcvAddressViewModel::class.java] }

    override fun initView() {
        super.initView()
        // Read here as well as in initData because the adapter constructor below needs both values
        // before initData runs.
        isSelect = intent.getBooleanExtra("arg", false)
        addressID = intent.getStringExtra("arg1")
        // Inflated against the RecyclerView with attachToRoot false, so it gets the parent's
        // layout params while the adapter attaches it as a footer.
        val footView = layoutInflater.inflate(
            R.layout.footer_rcv_address, findViewById<RecyclerView>(R.id.recycler_view), false
        )
        tv_address_desc = footView.findViewById(R.id.tv_address_desc)
        // Only pull-to-refresh is used; the whole list arrives in one request.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        val container: FrameLayout = findViewById(R.id.fl_container)
        loadPageHolder = LoadPageHolder(container)
        mAdapter = RcvAddressAdapter(isSelect, addressID)
        mAdapter.addFooterView(footView)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        val dividerSize = resources.getDimensionPixelSize(R.dimen.item_large_divider)
        // color(0) makes the divider transparent, so it only adds item_large_divider pixels of
        // spacing, including above the first row and below the last.
        val itemDecoration = RecyclerViewItemDecoration.Builder(mThis).color(0)
            .thickness(dividerSize).firstLineVisible(true).lastLineVisible(true).create()
        findViewById<RecyclerView>(R.id.recycler_view).setBackgroundResource(R.color.background_gray)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(itemDecoration)
        val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        findViewById<RecyclerView>(R.id.recycler_view).setPadding(padding, 0, padding, 0)
    }

    override fun initData() {
        isSelect = intent.getBooleanExtra("arg", false)
        if (isSelect) {
            findViewById<TitleBar>(R.id.titlebar).setTitle("选择收货地址")
            addressID = intent.getStringExtra("arg1")
        } else {
            findViewById<TitleBar>(R.id.titlebar).setTitle("收货地址管理")
        }
        findViewById<TitleBar>(R.id.titlebar).tv_right.apply {
            visibility = View.VISIBLE
            text = "新增"
            setOnClickListener {
                if (NetworkUtil.isNetworkAvailable()) {
                    // The limit is five: with 5 entries size > 4 holds and the editor is not
                    // opened; with 4 it opens EditAddressActivity with null, which starts a new
                    // address.
                    if (mAdapter.data != null && mAdapter.data.size > 4) {
                        ToastUtil.showToastShort("数量超限")
                    } else {
                        EditAddressActivity.start(mThis, null)
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
        // An error stops the refresh animation and lets showEmptyOrError choose the page state.
        rcvAddressViewModel.errorLiveData.observe(this) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            showEmptyOrError(loadPageHolder, it)
        }
        rcvAddressViewModel.addressListLiveData.observe(this) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            // A null or empty list clears the adapter; otherwise null entries are dropped before
            // display.
            if (it.isNullOrEmpty()) {
                mAdapter.data = arrayListOf()
                tv_address_desc?.text = "还未添加收货地址，快去添加！"
            } else {
                mAdapter.data = it.filterNotNull().toMutableList()
                tv_address_desc?.text = "最多可添加5个收货地址"
            }
            // Full rebind because the data list is replaced wholesale.
            mAdapter.notifyDataSetChanged()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            if (NetworkUtil.isNetworkAvailable()) {
                refreshData()
            } else {
                // When offline no request is made; the spinner is closed through
                // delayFinishRefresh.
                delayFinishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh_layout))
            }
        }
        mAdapter.setOnItemClickListener { _, _, position -> selectItem(position) }
        // iv_edit is the only child view registered for clicks, so every child click means edit.
        mAdapter.setOnItemChildClickListener { _, _, position -> editItem(position) }
        mAdapter.addChildClickViewIds(R.id.iv_edit)
    }

    /**
     * Joins up to three district names, province first, into area before opening the editor. The
     * list is reversed back afterwards, so the stored order is unchanged.
     */
    private fun editItem(position: Int) {
        val address = mAdapter.getItem(position)
        if (!address.areaNews.isNullOrEmpty()) {
            address.areaNews?.reverse()
            // Example: areaNews [district, city, province] reversed gives area = province + city +
            // district, concatenated with no separator.
            address.area = address.areaNews?.get(0)?.districtName
            if (address.areaNews!!.size > 1) {
                address.area += address.areaNews?.get(1)?.districtName
            }
            if (address.areaNews!!.size > 2) {
                address.area += address.areaNews?.get(2)?.districtName
            }
            address.areaNews?.reverse()
        }
        EditAddressActivity.start(mThis, address)
    }

    /**
     * In management mode a row tap does nothing.
     */
    private fun selectItem(position: Int) {
        if (isSelect) {
            val intent = Intent()
            val address = mAdapter.getItem(position)
            if (!address.areaNews.isNullOrEmpty()) {
                // Same reversal as editItem. Index 0 becomes the province ID, 1 the city and 2 the
                // district. The list is reversed back before the checks.
                address.areaNews?.reverse()
                address.receiveProvinceID = address.areaNews?.get(0)?.ID
                if (address.areaNews!!.size > 1) {
                    address.receiveCityID = address.areaNews?.get(1)?.ID
                }
                if (address.areaNews!!.size > 2) {
                    address.receiveDistrictID = address.areaNews?.get(2)?.ID
                }
                address.areaNews?.reverse()
                // A missing province or city ID aborts with a toast and keeps the screen open; a
                // missing district is tolerated. Addresses without areaNews skip these checks and
                // are returned as they are.
                if (address.receiveProvinceID.isNullOrEmpty()) {
                    ToastUtil.showToastShort("地区信息解析有误，请重新编辑")
                    return
                }
                if (address.receiveCityID.isNullOrEmpty()) {
                    ToastUtil.showToastShort("地区信息解析有误，请重新编辑")
                    return
                }
            }
            // The caller reads the address from "arg" in its result handling for request code 3.
            intent.putExtra("arg", address)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun refreshData() {
        // The loading page is shown only when no rows are present yet; refreshing over existing
        // rows keeps them visible.
        if (mAdapter.data.isEmpty()) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        }
        rcvAddressViewModel.getRcvAddressList()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler_view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        when (event.key) {
            "refresh_address", "add_address",
            "del_address", "update_address" -> {
                // Each listed event schedules a reload one second later on the app handler, and
                // the isFinishing check skips it for a closing screen. If mHandler is null,
                // nothing is scheduled.
                HlsApp.instance.mHandler?.postDelayed({ if (!isFinishing) refreshData() }, 1000)
            }
        }
    }

    companion object {
        /**
         * With select false no extras are sent, so the screen opens in management mode; either way
         * the result comes back under request code 3.
         */
        fun start(activity: Activity, select: Boolean, addressID: String?) {
            val intent = Intent(activity, AddressListActivity::class.java)
            if (select) {
                intent.putExtra("arg", select)
                intent.putExtra("arg1", addressID)
            }
            activity.startActivityForResult(intent, 3)
        }
    }
}
