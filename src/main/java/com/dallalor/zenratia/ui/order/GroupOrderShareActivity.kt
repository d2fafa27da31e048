/*
 * Shows a group-buy order's remaining slots, its first product and its member avatars, and lets
 * the user share an invitation through WeChat or QQ. The order either arrives preset in the
 * companion field sOrder or, when that is null, is fetched by the ID in the "arg" extra through
 * OrderViewModel, whose live data stores the result back into sOrder. handleDataView and clickItem
 * both read sOrder with a non-null assertion, so it must be set before either runs. shownOrder
 * records which order this screen rendered, so onDestroy clears the shared field only if no later
 * start has replaced it.
 */
package com.dallalor.zenratia.ui.order

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.riv.RoundedImageView
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.ui.share.ShareParams
import com.dallalor.zenratia.ui.share.ShareTypeAdapter
import com.dallalor.zenratia.ui.share.ShareTypeBean
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.QQUtil
import com.dallalor.zenratia.util.WeChatUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel

class GroupOrderShareActivity : AppBaseActivity() {

    companion object {
        var sOrder: OrderBean? = null
        /**
         * A given order takes priority over orderID in initData, and a null or empty orderID adds
         * no extra, so callers must pass at least one of the two.
         */
        fun start(context: Context, orderID: String?, order: OrderBean? = null) {
            sOrder = order
            val intent = Intent(context, GroupOrderShareActivity::class.java)
            if (orderID != null && orderID.isNotEmpty()) {
                intent.putExtra("arg", orderID)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var loadPageHolder: LoadPageHolder
    private val orderViewModel by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }

    /**
     * Open slots, computed as memberNumber minus the current member count; it starts at 1, is
     * recomputed in handleDataView and is reused in the fallback share title.
     */
    var leftCount = 1
    lateinit var orderID: String
    private var shownOrder: OrderBean? = null

    override fun initData() {
        super.initData()
        // With a preset order its own ID is used and nothing is loaded; otherwise the ID must be
        // present in the intent extra.
        if (sOrder == null) {
            orderID = intent.getStringExtra("arg")!!
        } else {
            orderID = sOrder!!.orderID
        }
        val shareTypeAdapter = ShareTypeAdapter()
        shareTypeAdapter.data = initShareData()
        findViewById<RecyclerView>(R.id.rv_share).adapter = shareTypeAdapter
        findViewById<RecyclerView>(R.id.rv_share).layoutManager = GridLayoutManager(mThis, 4)
        // Taps go to clickItem with the tapped ShareTypeBean, so the adapter's data order decides
        // which target each cell opens.
        shareTypeAdapter.setOnItemClickListener { adapter, view, position ->
            clickItem(shareTypeAdapter.getItem(position))
        }

        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))
        loadPageHolder.setBackgroundClickEnable(true)
        // A preset order skips the network: the holder goes straight to SUCCESS and the views are
        // filled at once.
        if (sOrder == null) {
            refreshData()
        } else {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
            handleDataView()
        }
    }

    /**
     * Shows the loading state and asks the view model for the order; the result comes back through
     * orderBeanLiveData, which is observed in bindEvent.
     */
    override fun refreshData() {
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        orderViewModel.getOrder(orderID)
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_study).setOnClickListener {
            MainGroupActivity.start(mThis!!, MainGroupActivity.INDEX_STUDY)
        }

        orderViewModel.errorLiveData.observe(this, {
            showEmptyOrError(loadPageHolder, it)
        })

        // Each fetched order replaces sOrder before any check, so clickItem shares from it; only a
        // group with at least one member is drawn, otherwise the empty state shows.
        orderViewModel.orderBeanLiveData.observe(this, {
            sOrder = it
            if (it.activity?.group?.member?.isNullOrEmpty() == false) {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                handleDataView()
            } else {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            }
        })
    }

    private fun handleDataView() {
        val order = sOrder!!
        shownOrder = order
        // A missing member list counts as one member. For example, memberNumber 3 with 2 members
        // gives leftCount 1 and the share layout, while 3 members gives 0, which shows the
        // completed layout and the study button.
        val nowNum = order.activity?.group?.member?.size ?: 1
        leftCount = order.activity.memberNumber - nowNum
        findViewById<TextView>(R.id.tv_left_count).text = leftCount.toString()

        if (leftCount < 1) {
            findViewById<LinearLayout>(R.id.ll_type_complete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_study).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_study).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_type_share).visibility = View.VISIBLE
        }

        order.product?.let {
            if (it.isNotEmpty()) {
                val product = it[0]
                // Only the first product in the list is displayed, and a null product simply
                // leaves the name and prices showing "null" text.
                ImgLoader.display(mThis, AppUtil.resizeOssUrl(product?.prodMainDiagram), findViewById<ImageView>(R.id.iv_logo))
                findViewById<TextView>(R.id.tv_name).text = product?.prodName
                findViewById<TextView>(R.id.tv_price).text = "\u00A5${product?.prodAmount}"
                //设置中划线
                val spanableInfo = SpannableString("\u00A5${product?.price}")
                // The strikethrough runs from 0 to the full length, so the currency sign is struck
                // through along with the original price.
                spanableInfo.setSpan(
                    StrikethroughSpan(), 0,
                    spanableInfo.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.tv_price_original).text = spanableInfo
            }
        }

        // Every avatar is a 30dp square with a tenth of that size as its left and right margin;
        // for example, 90px gives 9px margins.
        val size = resources.getDimensionPixelSize(R.dimen.d_30dp)
        val params = LinearLayout.LayoutParams(size, size)
        params.leftMargin = size / 10
        params.rightMargin = params.leftMargin
        val headList = ArrayList<String>()
        sOrder?.activity?.group?.member?.forEach {
            headList.add(it.headImg)
        }
        // Groups of under six get one avatar per place, with the placeholder drawable for places
        // not yet taken; for example, memberNumber 4 with 2 heads shows two heads, then two
        // placeholders.
        if (sOrder!!.activity.memberNumber < 6) {
            for (i in 0 until sOrder!!.activity.memberNumber) {
                val riv = RoundedImageView(mThis)
                if (i < headList.size) {
                    ImgLoader.displayHead(mThis, headList[i], riv)
                } else {
                    ImgLoader.display(mThis, R.drawable.head_wenhao, riv)
                }
                riv.setOval(true)
                findViewById<LinearLayout>(R.id.ll_group_head).addView(riv, params)
            }
        } else {
            // Larger groups always get a fixed row of six views: the first head, a "..." text,
            // then heads at indices 1 to 4, or placeholders where the list is shorter.
            val riv = RoundedImageView(mThis)
            if (headList.isNotEmpty()) {
                ImgLoader.displayHead(mThis, headList[0], riv)
            } else {
                ImgLoader.display(mThis, R.drawable.head_wenhao, riv)
            }
            riv.setOval(true)
            findViewById<LinearLayout>(R.id.ll_group_head).addView(riv, params)
            val tv = TextView(mThis)
            tv.text = "..."
            tv.gravity = Gravity.CENTER
            findViewById<LinearLayout>(R.id.ll_group_head).addView(tv, params)
            for (i in 1 until 5) {
                val riv = RoundedImageView(mThis)
                if (i < headList.size) {
                    ImgLoader.displayHead(mThis, headList[i], riv)
                } else {
                    ImgLoader.display(mThis, R.drawable.head_wenhao, riv)
                }
                riv.setOval(true)
                findViewById<LinearLayout>(R.id.ll_group_head).addView(riv, params)
            }
        }
    }

    /**
     * Builds ShareParams from the order's shareInfo. An empty URL stops the share with a toast,
     * while an empty title or text falls back to generated wording that uses leftCount and the
     * first product. The image URL also comes from the first product.
     */
    private fun clickItem(item: ShareTypeBean) {
        val params = ShareParams()
        params.type = 0
        val shareInfo = sOrder!!.activity.shareInfo
        params.siteUrl = shareInfo.url
        params.title = shareInfo.title
        params.text = shareInfo.content
        if (params.siteUrl.isNullOrEmpty()) {
            ToastUtil.showToastShort("分享链接为空")
            return
        }
        if (TextUtils.isEmpty(params.title)) {
            params.title = "【仅剩${leftCount}个名额】我参与了知行课堂拼团活动，快来看看吧！"
        }
        sOrder?.product?.let {
            if (it.isNotEmpty()) {
                val product = it[0]
                if (TextUtils.isEmpty(params.text)) {
                    params.text =
                        "我在知行课堂买了${product?.prodName} ，拼团仅需￥${product?.prodAmount} ，快来和我一起学习吧！'"
                }
                params.imageUrl = product?.prodMainDiagram
            }
        }

        // Each share type sets its scene number before being handed to WeChatUtil or QQUtil; the
        // four types match the items from initShareData, and any other type shares nothing.
        val type = item.type
        if (type == ShareTypeBean.TYPE_WEIXIN) {
            params.wxScene = 0
            WeChatUtil.sendShare(params)
        } else if (type == ShareTypeBean.TYPE_WX_CIRCLE) {
            params.wxScene = 1
            WeChatUtil.sendShare(params)
        } else if (type == ShareTypeBean.TYPE_QQ) {
            params.qqScene = 1
            QQUtil.sendShare(mThis, params)
        } else if (type == ShareTypeBean.TYPE_QQ_ZONE) {
            params.qqScene = 2
            QQUtil.sendShare(mThis, params)
        }
    }

    /**
     * The list order is the grid order. With the four-column GridLayoutManager, these four targets
     * fill a single row.
     */
    private fun initShareData(): ArrayList<ShareTypeBean> {
        val list = ArrayList<ShareTypeBean>()
        var bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_WEIXIN
        bean.text = "微信好友"
        bean.imgRes = R.drawable.icon_share_weixin
        list.add(bean)
        bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_WX_CIRCLE
        bean.text = "朋友圈"
        bean.imgRes = R.drawable.icon_share_wx_circle
        list.add(bean)
        bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_QQ
        bean.text = "QQ好友"
        bean.imgRes = R.drawable.icon_share_qq
        list.add(bean)
        bean = ShareTypeBean()
        bean.type = ShareTypeBean.TYPE_QQ_ZONE
        bean.text = "QQ空间"
        bean.imgRes = R.drawable.icon_share_qq_zone
        list.add(bean)
        return list
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the field when the screen closes, while it still holds this screen's order,
        // makes a later start without an order fetch it by ID.
        if (isFinishing && sOrder === shownOrder) {
            sOrder = null
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_group_order_share
    }

}
