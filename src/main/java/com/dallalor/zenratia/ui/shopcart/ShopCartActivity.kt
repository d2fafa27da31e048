/*
 * Shows the shopping cart as a paged list where the user checks items, deletes them, clears
 * invalid ones, or passes the checked ones on to order confirmation. refreshData and the load-more
 * listener request pages through ProductsViewModel. The LiveData observers registered in bindEvent
 * then replace or append adapter data, advance currentPage, and call checkInvalidProd and
 * onCheckChange. Selection state lives in each bean's isChecked inside adapter.data, and
 * checkCount and totalAmount are recomputed from it. Delete and clear-invalid requests remove
 * items locally once their LiveData fires, and an EventBus "order_submit" event reloads the cart.
 */
package com.dallalor.zenratia.ui.shopcart

import android.graphics.Color
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.OrderProductBean
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.PAGE_START
import com.dallalor.zenratia.ui.order.confirm.OrderConfirmActivity
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.viewmodel.ProductsViewModel

import kotlinx.android.synthetic.main.activity_shop_cart.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShopCartActivity : AppBaseActivity() {
    /**
     * Assigned in initData, so bindEvent depends on initData having run first; adapter.data is the
     * source for counts, totals and invalid ids.
     */
    lateinit var adapter: ShopCartAdapter
    /**
     * Zero means no page is loaded yet; a non-empty refresh sets it to 1, and each non-empty
     * load-more page adds one.
     */
    private var currentPage = 0
    private lateinit var loadPageHolder: LoadPageHolder
    /**
     * Set once adapter holds at least response.total items; reset by refreshData.
     */
    private var noMore = false
    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }

    /**
     * Tells the observers whether the pending response replaces the list or appends to it, and
     * whether to finish refresh or load more.
     */
    private var isRefresh = true
    /**
     * In manage mode the delete button takes the place of the total, its label and the submit
     * button.
     */
    var isManager = false
    /**
     * Number of checked beans, recomputed by onCheckChange; delete and submit refuse to proceed
     * while it is zero.
     */
    var checkCount = 0

    //无效的商品id
    val invalidIds = arrayListOf<String>()
    /**
     * Sum of the checked items' amounts, recomputed by onCheckChange and handed formatted to
     * OrderConfirmActivity.
     */
    var totalAmount = 0.0

    override fun getLayoutResId(): Int {
        return R.layout.activity_shop_cart
    }

    override fun initData() {
        super.initData()
        adapter = ShopCartAdapter()
        recycler_view.adapter = adapter

        val horiMargin = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        recycler_view.setPadding(horiMargin, 0, horiMargin, 0)
        recycler_view.setBackgroundColor(resources.getColor(R.color.background_gray))
        val dividerHeight = resources.getDimensionPixelSize(R.dimen.item_large_divider)
        // Transparent dividers, including before the first and after the last row, leave gray gaps
        // of item_large_divider height around each row.
        val dividerDecoration: RecyclerViewItemDecoration = RecyclerViewItemDecoration.Builder(mThis)
            .color(Color.TRANSPARENT)
            .thickness(dividerHeight)
            .firstLineVisible(true)
            .lastLineVisible(true)
            .create()
        recycler_view.addItemDecoration(dividerDecoration)
        // Stays off until a non-empty page arrives; the list observer turns it back on.
        refresh_layout.setEnableLoadMore(false)
        // Wraps rl_container to show the loading, empty and error states.
        loadPageHolder = LoadPageHolder(rl_container)
        loadPageHolder.emptyViewImg = R.drawable.icon_empty_shopcar
        loadPageHolder.setBackgroundClickEnable(true)
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_back.setOnClickListener(this)
        tv_title_right.setOnClickListener(this)
        tv_clear_invalid.setOnClickListener(this)
        tv_delete.setOnClickListener(this)
        tv_check_all.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        refresh_layout.setOnRefreshListener {
            refreshData()
        }
        // Requests the page after currentPage, or does a full refresh if nothing has loaded yet;
        // refreshData sets isRefresh back to true in that case.
        refresh_layout.setOnLoadMoreListener {
            isRefresh = false
            if (currentPage > 0) {
                productsViewModel.getShopCarList(currentPage + 1)
            } else {
                refreshData()
            }
        }
        // A tap on iv_check toggles selection, while a tap anywhere else on the row opens details.
        adapter.setOnItemChildClickListener { _, view, position ->
            itemChildClick(view, position)
        }
        adapter.setOnItemClickListener { adapter, _, position ->
            itemClick(position)
        }
        adapter.addChildClickViewIds(R.id.iv_check)

        // For other request types, such as delete or clear-invalid, only the progress dialog is
        // closed and the list is left unchanged.
        productsViewModel.errorLiveData.observe(this) {
            if ("getShopCarList" == it.type) {
                // A refresh answered without lines (code 200) means the cart is empty now.
                if (isRefresh && "200" == it.code) adapter.setList(null)
                // The empty or error page appears only when nothing is displayed, so a failed
                // load-more keeps the current rows.
                if (adapter.data.isEmpty()) {
                    showEmptyOrError(loadPageHolder, it)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                }
                if (isRefresh) {
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
                updateView()
            } else {
                dismissProgressDialog()
            }
        }

        productsViewModel.shopCartListLiveData.observe(this) { response ->
            if (response.data.isNullOrEmpty()) {
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                }
                if (isRefresh) {
                    updateView()
                    checkInvalidProd()
                }
                onCheckChange()
                if (isRefresh) {
                    refresh_layout.finishRefresh()
                } else {
                    refresh_layout.finishLoadMore()
                }
            } else {
                // Refresh replaces the list and load more appends to it.
                if (isRefresh) {
                    adapter.data = response.data
                    updateView()
                } else {
                    adapter.addData(response.data)
                }
                // Both are finished because only one of them is in progress, whichever it is.
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                // Example: a refresh returning 10 items sets currentPage to 1, and the next load
                // more asks for page 2; if that page is non-empty, currentPage becomes 2.
                if (isRefresh) {
                    if (response?.data?.isNotEmpty() == true) {
                        currentPage = 1
                    }
                } else if (response?.data?.isNotEmpty() == true) {
                    currentPage++
                }
                if (adapter.data.isEmpty()) {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                } else {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    refresh_layout.setEnableLoadMore(true)
                }
                // Example: with total 25 and 20 items held, loading continues; after 5 more
                // arrive, 25 >= 25 and the no-more-data footer appears.
                noMore = adapter.data.size >= response.total
                if (noMore) {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                }
                adapter.notifyDataSetChanged()
                //校验失效商品
                checkInvalidProd()
                onCheckChange()
            }
        }

        // On success the emitted ids are removed locally rather than reloading the list.
        productsViewModel.deleteCartLiveData.observe(this) {
            dismissProgressDialog()
            deleteData(it)
        }

        productsViewModel.clearInvalidCartLiveData.observe(this) {
            dismissProgressDialog()
            clearInvalidData()
        }
    }

    /**
     * Items whose isValid is not 1 do not open details and show a toast instead.
     */
    private fun itemClick(position: Int) {
        val itemData = adapter.getItem(position)
        if (itemData.isValid == 1) {
            ProductDetailActivity.start(mThis, itemData.prodBasicID, itemData.prodDetailID)
        } else {
            ToastUtil.showToastShort("该课程已失效")
        }
    }

    /**
     * The bean flag and the checkbox view are updated together, and then the totals and labels are
     * recomputed.
     */
    private fun itemChildClick(view: View, position: Int) {
        val itemData = adapter.getItem(position)
        itemData.isChecked = !itemData.isChecked
        view.isSelected = itemData.isChecked
        onCheckChange()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_back -> {
                onBackPressed()
            }
            // Needs network; the progress dialog is closed by either the success or the error
            // observer.
            R.id.tv_clear_invalid -> {
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                showProgressDialog()
                productsViewModel.clearInvalidShopCar()
            }
            R.id.tv_title_right -> {
                if (isManager) {
                    isManager = false
                    tv_title_right.text = "管理"
                    tv_amount_label.visibility = View.VISIBLE
                    tv_total_amount.visibility = View.VISIBLE
                    tv_submit.visibility = View.VISIBLE
                    tv_delete.visibility = View.GONE
                } else {
                    isManager = true
                    tv_title_right.text = "取消"
                    tv_total_amount.visibility = View.GONE
                    tv_amount_label.visibility = View.GONE
                    tv_submit.visibility = View.GONE
                    tv_delete.visibility = View.VISIBLE
                }
            }
            // Unchecking resets checkCount and the labels directly, without calling onCheckChange.
            // Checking marks every valid item and then recomputes, and the check-all state becomes
            // selected if anything ended up checked.
            R.id.tv_check_all -> {
                if (tv_check_all.isSelected) {
                    checkCount = 0
                    //变为未选中
                    adapter.data.forEach {
                        if (it.isValid == 1)
                            it.isChecked = false
                    }
                    tv_check_all.isSelected = false
                    tv_total_amount.text = "¥0"
                    tv_submit.text = "结算"
                    tv_delete.text = "删除"
                } else {
                    //变为全选
                    adapter.data.forEach {
                        if (it.isValid == 1)
                            it.isChecked = true
                    }
                    onCheckChange()
                    if (checkCount > 0)
                        tv_check_all.isSelected = true
                }
                // Rebinds the rows so their checkboxes match the bean flags changed above.
                adapter.notifyDataSetChanged()
            }
            R.id.tv_submit -> {
                submitOrder()
                // Sent even when submitOrder returns early on a guard.
                GlobalScopeNetManager.submitPointData("个人中心/购物车", "结算")
            }
            // Collects the IDs of checked items; deleteCartLiveData later hands the deleted ids to
            // deleteData.
            R.id.tv_delete -> {
                if (checkCount == 0) {
                    ToastUtil.showToastShort("请选择要删除的产品")
                    return
                }
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtil.showNetUnAvailableToast()
                    return
                }
                val ids = arrayListOf<String>()
                adapter.data.forEach {
                    if (it.isChecked) {
                        ids.add(it.ID)
                    }
                }
                showProgressDialog()
                productsViewModel.delShopCar(ids)
            }
        }
    }

    //提交订单
    private fun submitOrder() {
        if (checkCount == 0) {
            ToastUtil.showToastShort("请选择要结算的产品")
            return
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // Set before the merge checks, so it is written even when validation fails.
        OrderConfirmActivity.totalAmount = StringUtil.formatTwoDecimal(totalAmount)
        //临时模板订单、花呗分期付订单、不花花呗订单 不能合并结算
        var errorMsg: String? = null
        var isError = false
        val isChecked = arrayListOf<OrderProductBean>()
        adapter.data.forEach {
            if (it.isChecked) {
                isChecked.add(it)
            }
        }
        // A single checked item skips these rules. With several, a write-card item (isWriteNum 1)
        // or a template item (templateID > 0 or templatePay 1) blocks merging. Otherwise all items
        // must agree on payAway == 1; for example, a first item with payAway 1 followed by one
        // with payAway 0 fails. After the first error the remaining items are skipped, and if one
        // item matches both rules the template message replaces the write-card one.
        if (isChecked.size > 1) {
            var isHbfq = false
            var isNoHbfq = false
            isChecked.forEach {
                if (!isError) {
                    //写卡课程不能合并结算
                    if (it.isWriteNum == 1) {
                        errorMsg = "${it.prodName}无法与其他课程合并支付，请分开结算"
                        isError = true
                    }
                    //课程模板、临时模板下单，不能合并支付
                    if (it.templateID > 0 || it.templatePay == 1) {
                        errorMsg = "课程无法合并支付，请分开结算"
                        isError = true
                    }
                    if (!isError) {
                        if (isHbfq && it.payAway != 1) {
                            errorMsg = "花呗分期不同，无法合并支付，请分开结算"
                            isError = true
                        }
                        if (isNoHbfq && it.payAway == 1) {
                            errorMsg = "花呗分期不同，无法合并支付，请分开结算"
                            isError = true
                        }
                        if (!isError) {
                            if (it.payAway == 1) {
                                isHbfq = true
                            } else {
                                isNoHbfq = true
                            }
                        }
                    }
                }
            }
        }
        if (isError) {
            ToastUtil.showToastShort(errorMsg)
            return
        }

        // These writes change the adapter's own beans, since isChecked holds the same objects:
        // prices are reset to amount, coupons are cleared, and prodSpecsID is taken from
        // prodDetailID.
        isChecked.forEach {
            it.realPrice = it.amount
            it.price = it.amount
            it.couponList = null
            it.couponBean = null
            it.subtotalPrice = it.amount.toDouble()
            it.isProdContent = false
            it.prodSpecsID = it.prodDetailID//购物车立即购买时传specsID
            if (it.payAwayInfo != null) {
                it.hbfq = ArrayList()
                if (it.payAwayInfo.threePay != null) {
                    it.payAwayInfo.threePay.num = 3
                    it.payAwayInfo.threePay.dRate = it.payAwayInfo.threePay.rate.replace("%", "").toDouble() * 0.01
                    it.hbfq.add(it.payAwayInfo.threePay)
                }
                if (it.payAwayInfo.sixPay != null) {
                    it.payAwayInfo.sixPay.num = 6
                    it.payAwayInfo.sixPay.dRate = it.payAwayInfo.sixPay.rate.replace("%", "").toDouble() * 0.01
                    it.hbfq.add(it.payAwayInfo.sixPay)
                }
                if (it.payAwayInfo.yearPay != null) {
                    it.payAwayInfo.yearPay.num = 12
                    it.payAwayInfo.yearPay.dRate = it.payAwayInfo.yearPay.rate.replace("%", "").toDouble() * 0.01
                    it.hbfq.add(it.payAwayInfo.yearPay)
                }
                if (it.hbfq.isNotEmpty()) it.payAway = 1
            }
        }
        // The list is passed through a static field before the screen starts.
        OrderConfirmActivity.sProdList = isChecked
        OrderConfirmActivity.start(mThis, 2, null)
    }

    private fun deleteData(ids: ArrayList<String>) {
        val data = adapter.data
        // Iterates backward so removeAt does not shift the indices still to be visited; removing
        // index 3 of 5 leaves indices 0 to 2 untouched.
        for (index in data.size - 1 downTo 0) {
            if (ids.contains(data[index].ID)) {
                data.removeAt(index)
            }
        }
        adapter.notifyDataSetChanged()
        checkInvalidProd()
        onCheckChange()
        // An emptied cart hides the manage button and bottom bar and shows the empty page.
        if (data.isNullOrEmpty()) {
            tv_title_right.visibility = View.GONE
            ll_bottom.visibility = View.INVISIBLE
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        }
    }

    /**
     * 清除所有失效的
     */
    private fun clearInvalidData() {
        val data = adapter.data
        // Same backward removal, dropping every item whose isValid is not 1.
        for (index in data.size - 1 downTo 0) {
            if (data[index].isValid != 1) {
                data.removeAt(index)
            }
        }
        adapter.notifyDataSetChanged()
        checkInvalidProd()
        onCheckChange()
        if (data.isNullOrEmpty()) {
            tv_title_right.visibility = View.GONE
            ll_bottom.visibility = View.INVISIBLE
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        }
    }

    /**
     * 统计计算选中产品个数、总价格等
     */
    private fun onCheckChange() {
        // Rebuilt from scratch on each call. Example: two checked items with amounts 10 and 5.5
        // give checkAmount 15.5 and "结算(2)".
        checkCount = 0
        var checkAmount = 0.0
        var validCount = 0
        adapter.data.forEach {
            if (it.isChecked) {
                checkCount++
                checkAmount += it.amount.toDouble()
            }
            if (it.isValid == 1) {//有效课程
                validCount++
            }
        }
        totalAmount = checkAmount
        if (checkCount > 0) {
            // Selected only when the checked count equals the number of valid items, so a checked
            // invalid item also counts toward the match.
            tv_check_all.isSelected = checkCount == validCount
        } else {
            tv_check_all.isSelected = false
        }

        if (checkCount == 0) {
            tv_total_amount.text = "¥0"
            tv_submit.text = "结算"
            tv_delete.text = "删除"
        } else {
            tv_total_amount.text = "¥${StringUtil.formatTwoDecimal(checkAmount)}"
            tv_submit.text = "结算($checkCount)"
            tv_delete.text = "删除($checkCount)"
        }
    }

    /**
     * INVISIBLE keeps the bottom bar's layout space while hiding it.
     */
    private fun updateView() {
        if (adapter.data.isEmpty()) {
            tv_title_right.visibility = View.GONE
            ll_bottom.visibility = View.INVISIBLE
        } else {
            tv_title_right.visibility = View.VISIBLE
            ll_bottom.visibility = View.VISIBLE
        }
    }

    /**
     * 检测是否有失效商品
     */
    private fun checkInvalidProd() {
        // Rebuilt from adapter.data each time; a non-empty result shows the clear-invalid button.
        invalidIds.clear()
        adapter.data.forEach {
            if (it.isValid != 1) {
                invalidIds.add(it.ID)
            }
        }
        if (invalidIds.isEmpty()) {
            tv_clear_invalid.visibility = View.GONE
        } else {
            tv_clear_invalid.visibility = View.VISIBLE
        }
    }

    /**
     * Resets the paging flags and shows loading; isRefresh makes the observer replace the list
     * with page PAGE_START.
     */
    override fun refreshData() {
        isRefresh = true
        noMore = false
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        productsViewModel.getShopCarList(PAGE_START)
    }

    /**
     * Delivered on the main thread because refreshData touches views; an "order_submit" event
     * reloads the cart from its first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        if ("order_submit" == event.key) {
            refreshData()
        }
    }
}
