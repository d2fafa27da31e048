/*
 * Shows one notice in full. initData reads a NoticeBean from the "arg" extra, and refreshData
 * requests the detail from PublicViewModel while the load holder shows loading. The observers set
 * up in bindEvent switch the holder to error or success. On success they store the detail and call
 * fillData, which renders the title, time and HTML body. fillData also fills one shared
 * RecyclerView with products or coupons, depending on optType. A coupon child click either claims
 * the coupon through CouponViewModel or lists the coupon's products in a message dialog.
 */
package com.dallalor.zenratia.ui.notice.detail

import android.widget.FrameLayout
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.bean.NoticeBean
import com.dallalor.zenratia.bean.NoticeDetailBean
import com.dallalor.zenratia.ui.coupon.getcenter.CouponGetListAdapter
import com.dallalor.zenratia.ui.product.detail.ProductDetailActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.CouponViewModel
import com.dallalor.zenratia.viewmodel.PublicViewModel

class NoticeDetailActivity : BaseActivity() {

    private val publicViewModel: PublicViewModel by lazy {
        ViewModelProvider(this).get(PublicViewModel::class.java)
    }
    private val couponViewModel: CouponViewModel by lazy {
        ViewModelProvider(this).get(CouponViewModel::class.java)
    }
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var noticeBean: NoticeBean
    /**
     * Assigned only in the success observer; fillData and clickCouponView read it, so calling them
     * before a detail arrives throws UninitializedPropertyAccessException.
     */
    lateinit var noticeDetail: NoticeDetailBean

    override fun initData() {
        super.initData()
        // The !! throws if the extra is absent, so the caller must always pass the notice as a
        // Parcelable under "arg".
        noticeBean = intent.getParcelableExtra("arg")!!
        // The holder must exist before refreshData runs, because refreshData sets it to LOADING.
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        publicViewModel.errorLiveData.observe(this) {
            // Errors are filtered by type so that failures of other PublicViewModel requests do
            // not put this page into the error state.
            if ("getNoticeDetail" == it.type) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR)
            }
        }
        publicViewModel.noticeDetailLiveData.observe(this) {
            if (it != null) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                noticeDetail = it
                fillData()
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        // Both noticeID and type must be non-null, or the !! throws.
        publicViewModel.getNoticeDetail(noticeBean.noticeID!!, noticeBean.type!!)
    }

    private fun fillData() {
        findViewById<TextView>(R.id.tv_notice_title).text = noticeDetail.noticeTitle
        findViewById<TextView>(R.id.tv_notice_time).text = noticeDetail.publishTime
        AppUtil.setWebView(findViewById(R.id.web_view))
        // Swallow long clicks so the web view shows no text selection
        findViewById<WebView>(R.id.web_view).setOnLongClickListener {
            return@setOnLongClickListener true
        }
        findViewById<WebView>(R.id.web_view).isLongClickable = false
        // The body goes through getPaperHtmlData and is loaded with null base and history URLs.
        findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
            null,
            AppUtil.getPaperHtmlData(noticeDetail.noticeContent), "text/html", "utf-8", null
        )

        // Only the branch whose optType value matches runs, and it also needs a non-empty list; if
        // neither branch runs, the recycler's visibility is left as it was.
        if (!noticeDetail.prods.isNullOrEmpty() && noticeDetail.optType == "产品推送") {
            val mAdapter = MsgProdAdapter()
            mAdapter.data = noticeDetail.prods
            findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            mAdapter.setOnItemClickListener { adapter, view, position ->
                ProductDetailActivity.start(mThis, noticeDetail.prods[position].prodID)
            }
        }
        if (!noticeDetail.coupons.isNullOrEmpty() && noticeDetail.optType == "优惠券推送") {
            val mAdapter = CouponGetListAdapter(layoutInflater)
            mAdapter.data = noticeDetail.coupons
            findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
            mAdapter.setOnItemChildClickListener { adapter, view, position ->
                clickCouponView(position, view)
            }
            // Only these three views report child clicks, and their ids are exactly what the when
            // branches in clickCouponView test.
            mAdapter.addChildClickViewIds(
                com.zenratia.A6072114656807.R.id.ll_coupon_price,
                com.zenratia.A6072114656807.R.id.ll_coupon_exchange,
                R.id.tv_prod_count
            )
            findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        }
        // Visibility marks whether one of the lists above was shown, so the spacing is added only
        // then.
        if (findViewById<RecyclerView>(R.id.recycler_view).visibility == View.VISIBLE) {
            val padding = resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
            // Adds transparent gaps of activity_horizontal_margin thickness between rows,
            // including one before the first row.
            val decoration = RecyclerViewItemDecoration.Builder(mThis)
                .color(Color.TRANSPARENT)
                .thickness(padding)
                .firstLineVisible(true).create()
            findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(decoration)
        }
    }

    private fun clickCouponView(position: Int, view: View) {
        val couponBean = noticeDetail.coupons[position]
        when (view.id) {
            com.zenratia.A6072114656807.R.id.ll_coupon_price, com.zenratia.A6072114656807.R.id.ll_coupon_exchange -> {
                getCoupon(couponBean)
            }

            R.id.tv_prod_count -> {
                if (!couponBean.prods.isNullOrEmpty()) {
                    val sb = StringBuilder()
                    // Builds one numbered line per product, such as "1. A\n2. B\n"; the non-empty
                    // check guarantees at least one line, so the delete below strips exactly the
                    // trailing newline, leaving "1. A\n2. B".
                    for (i in 0..couponBean.prods.size - 1) {
                        sb.append(i + 1).append(".").append(" ")
                            .append(couponBean.prods[i].prodName).append("\n")
                    }
                    sb.delete(sb.length - 1, sb.length)
                    IDialog.getInstance().showMessageDialog(mThis, null, sb.toString(), "确定", true, null)
                }
            }
        }
    }

    private fun getCoupon(couponBean: CouponBean) {
        // When offline, the method shows a toast and sends no request.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        // An isGet of 1 sends no request; any other value asks recvCoupon with the coupon ID, and
        // the result is not observed here.
        if (couponBean.isGet != 1) {
            couponViewModel.recvCoupon(couponBean.ID)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_notice_detail
    }
}
