/*
 * Bottom-sheet dialog for picking one option from each spec group of a product, showing either the
 * price range of all specs or the price of the chosen spec, and gating the two footer buttons.
 * Each tap in SpecGroupAdapter toggles the check flags on the SpecsContentBean objects in specList
 * (mutated in place and shared with the caller). It then collects the checked IDs and matches them
 * against the prodTermID lists of prodActivity.specsInfo to set curSpec. After that it refreshes
 * the price, load status and disable flags (processData), and rebinds every group. curSpec is what
 * decides whether the footer buttons act, and findSpec records whether the previous tap had
 * produced a match.
 */
package com.dallalor.zenratia.ui.product.detail

import android.app.Dialog
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.ListUtil
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.core.view.decoration.RecyclerViewItemDecoration
import com.dallalor.core.view.flowlayout.FlowLayout
import com.dallalor.core.view.flowlayout.TagAdapter
import com.dallalor.core.view.flowlayout.TagFlowLayout
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.SpecGroupBean
import com.dallalor.zenratia.bean.SpecInfoBean
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.ProdActivityInfo
import com.dallalor.zenratia.entity.ProdContentServiceBean
import com.dallalor.zenratia.util.AppUtil
import kotlinx.android.synthetic.main.dialog_product_spec.*
import kotlin.math.abs

/**
 * The three constructor values are held as fields: the host activity supplies images, view-model
 * state and button actions, while specList is edited in place through its check and disable flags.
 */
class ProductSpecsDialog(
        var prodActivity: ProductDetailActivity,
        var specList: java.util.ArrayList<SpecGroupBean>,
        var specsInfo: java.util.ArrayList<SpecInfoBean>?) : Dialog(prodActivity, R.style.bottomDialog), View.OnClickListener {
    /**
     * The spec whose prodTermID list matched the checked IDs on the last tap; null until a full
     * matching selection exists, and reset to null at the start of every enabled tap.
     */
    var curSpec: SpecInfoBean? = null
    private lateinit var mAdapter: SpecGroupAdapter

    /**
     * Built once in init as "¥min ~ max" or "¥price"; stays "" if the price loop throws, and is
     * shown whenever curSpec is null.
     */
    var normalPrice = ""
    /**
     * True when the previous tap found a spec, so a later tap can tell that a matched selection
     * has just become unmatched.
     */
    private var findSpec = false

    init {
        val window = window
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.statusBarColor = Color.TRANSPARENT
        }

        // The layout must be set before any synthetic view reference such as recycler_view is
        // touched below.
        setContentView(R.layout.dialog_product_spec)

        //先处理数据
        processData()

        // processData has already run, so the first bind of each tag uses the right disable flags.
        mAdapter = SpecGroupAdapter()
        mAdapter.data = specList
        recycler_view.layoutParams.height = UIUtil.dp2px(prodActivity, 280f)
        val itemDecorationSize = prodActivity.resources.getDimensionPixelSize(R.dimen.item_large_divider)
        val itemDecoration =
                RecyclerViewItemDecoration.Builder(prodActivity)
                        .color(Color.TRANSPARENT)
                        .thickness(itemDecorationSize)
                        .firstLineVisible(true)
                        .lastLineVisible(true).create()
        recycler_view.addItemDecoration(itemDecoration)
        recycler_view.adapter = mAdapter

        dialog_root.setOnClickListener(this)
        tv_close.setOnClickListener(this)

        tv_main_btn.setOnClickListener(this)
        tv_second_btn.setOnClickListener(this)

        //设置普通规格的价格区间
        try {
            // Throws if specsInfo is null or empty or a price isn't numeric; the empty catch then
            // leaves normalPrice as "". For example, prices 19.9, 29.9 and 19.9 give min 19.9 and
            // max 29.9, both formatted to 2 places by StringUtil.formatDot.
            var minPrice: Double = specsInfo!![0].price.toDouble()
            var maxPrice: Double = specsInfo!![0].price.toDouble()

            specsInfo?.forEach {
                val price = it.price.toDouble()
                if (minPrice > price) {
                    minPrice = price
                }
                if (maxPrice < price) {
                    maxPrice = price
                }
            }
            // The 1e-8 tolerance treats the min and max as equal doubles, so one price is shown
            // instead of a range.
            if (abs(maxPrice - minPrice) < 1e-8) {
                normalPrice = "\u00A5" + StringUtil.formatDot(minPrice, 2)
            } else {
                normalPrice = "\u00A5" + StringUtil.formatDot(minPrice, 2) + " ~ " + StringUtil.formatDot(maxPrice, 2)
            }
        } catch (e: Exception) {
        }


        tv_spec_real_price.text = normalPrice
        tv_spec_price.visibility = View.GONE

        // The logo comes from the activity's current spec, because curSpec is still null here.
        ImgLoader.display(prodActivity, prodActivity.curSpecInfo?.specsMainDiagram, iv_spec_logo)
        updateFooterBtn()

        //更新底部菜单显示
        updateLoadStatus()
        //更新套餐内容
        updateSpecProdService()
    }

    /**
     * Recomputes every option's disable flag after each tap. If specsInfo is null or empty, all
     * options are disabled. Otherwise a checked option always stays enabled, and an unchecked one
     * is enabled only when canGroup finds some spec that could contain it.
     */
    private fun processData() {
        if (specsInfo.isNullOrEmpty()) {
            specList.forEach {
                it.specsContent.forEach { content ->
                    content.disable = true
                }
            }
        } else {
            specList.forEach {
                it.specsContent.forEach { content ->
                    if (content.check) {
                        content.disable = false
                    } else {
                        //判断可不可以组合
                        content.disable = !canGroup(content, it)
                    }
                }
            }
        }
    }

    //判断是不是可以组合
    private fun canGroup(spec: SpecGroupBean.SpecsContentBean, parent: SpecGroupBean): Boolean {
        // An option with no ID can never be combined.
        if (spec.ID.isNullOrEmpty()) {
            return false
        }
        var canGroup = false
        // groupIds holds the options checked in other groups plus the candidate. The parent
        // group's own check is left out because picking the candidate would replace it. Example:
        // with Red checked in Color, candidate M in Size gives [Red, M].
        val groupIds = ArrayList<String>()
        specList.forEach { group ->
            if (group != parent) {
                group.specsContent.forEach { content ->
                    if (content.check) {
                        groupIds.add(content.ID)
                    }
                }
            }
        }
        groupIds.add(spec.ID)
        specsInfo?.forEach { specInfo ->
            if (specInfo.prodTermID.split(",").containsAll(groupIds)) {
                canGroup = true
            }
        }
        return canGroup
    }

    /**
     * 更新适配器
     */
    fun updateAdapter() {
        // Each group rebinds, and convert installs a fresh SpecAdapter, so changed check and
        // disable flags get redrawn.
        mAdapter.notifyDataSetChanged()
    }

    fun updateSpecProdService() {
        val prodDetailEntity = prodActivity.prodDetailEntity
        val contentStats: ArrayList<ProdContentServiceBean>? = prodDetailEntity?.info?.contentStatistic
        if (contentStats.isNullOrEmpty()) {
            tv_spec_prod_service.text = ""
        } else {
            val sb = StringBuilder()
            sb.append("服务包含：")
            if (contentStats.size == 1) {
                sb.append(contentStats[0].name)
            } else {
                contentStats.forEach { entity ->
                    sb.append(entity.name).append(" / ")
                }
                // Removes the last two characters, "/ ", of the final separator. For names [A, B],
                // "A / B / " becomes "A / B ".
                sb.delete(sb.length - 2, sb.length)
            }
            tv_spec_prod_service.text = sb.toString()
        }
    }

    //更新底部加载状态
    fun updateLoadStatus() {
        // With no matched spec, the buttons and spinner are hidden and the selection hint is
        // shown.
        if (curSpec == null) {
            ll_spec_btn_container.visibility = View.GONE
            pb_spec_btn_loading.visibility = View.GONE
            tv_spec_prod_service.visibility = View.INVISIBLE
            tv_tips_spec_select.visibility = View.VISIBLE
        } else {
            tv_tips_spec_select.visibility = View.GONE
            val pendingSpecId = curSpec!!.ID
            var isAct: Boolean
            // When logged in, the buttons appear only if prodActSet holds the spec ID and
            // prodStatusMap has an entry for it. When logged out, prodActSet alone is enough.
            // Otherwise control falls through to the spinner until a later call finds the data.
            if (loginState) {
                isAct = prodActivity.productsViewModel.prodActSet?.contains(pendingSpecId) == true
                if (isAct && prodActivity.prodStatusMap.containsKey(pendingSpecId)) {
                    pb_spec_btn_loading.visibility = View.GONE
                    ll_spec_btn_container.visibility = View.VISIBLE
                    tv_spec_prod_service.visibility = View.VISIBLE
                    return
                }
            } else {
                isAct = prodActivity.productsViewModel.prodActSet?.contains(pendingSpecId) == true
                if (isAct) {
                    pb_spec_btn_loading.visibility = View.GONE
                    ll_spec_btn_container.visibility = View.VISIBLE
                    tv_spec_prod_service.visibility = View.VISIBLE
                    return
                }
            }

            pb_spec_btn_loading.visibility = View.VISIBLE
            ll_spec_btn_container.visibility = View.GONE
            tv_spec_prod_service.visibility = View.INVISIBLE

        }
    }


    fun updateFooterBtn() {
        // Delegates the button text and state to ProdUtil, passing this dialog's two buttons.
        ProdUtil.updateFooterBtn(tv_main_btn, tv_second_btn, prodActivity, true)
    }

    /**
     * With curSpec null the normal range is restored. Otherwise, if activityInfo is given, its
     * status is derived from server time, and a discount is shown only for an active status.
     */
    fun updatePrice(activityInfo: ProdActivityInfo?) {
        if (curSpec == null) {
            tv_spec_real_price.text = normalPrice
            tv_spec_price.visibility = View.GONE
        } else {

            activityInfo?.let {
                val startTimeStamp = TimeUtil.date2TimeStamp(it.startTime, "yyyy-MM-dd HH:mm:ss")
                val endTimeStamp = TimeUtil.date2TimeStamp(it.endTime, "yyyy-MM-dd HH:mm:ss")
                val nowMillis = AppUtil.getServerTime()
                // Writes status onto the passed object: 0 is not started, 1 is running, 2 is
                // ended. Example: start 10:00, end 12:00. At 11:00 the status is 1. At 12:00
                // exactly it is 2, because the end must be strictly later than now.
                activityInfo.status = when {
                    endTimeStamp > nowMillis -> {
                        if (nowMillis < startTimeStamp) {
                            0
                        } else {
                            //活动中
                            1
                        }
                    }
                    else -> {
                        //已结束
                        2
                    }
                }
            }

            if (activityInfo?.status == 1) {
                val favorablePrice = activityInfo.favorablePrice
                // A running activity with a blank favorablePrice falls back to the plain spec
                // price.
                if (favorablePrice != null && favorablePrice.isNotEmpty()) {
                    tv_spec_real_price.text = "\u00A5" + StringUtil.formatDot(favorablePrice, 2)
                    val spannedText = SpannableString("原价：\u00A5${curSpec?.price}")
                    // Index 3 skips the three characters of "原价：", so only "¥" and the raw,
                    // unformatted spec price are struck through.
                    spannedText.setSpan(StrikethroughSpan(), 3, spannedText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    tv_spec_price.text = spannedText
                    tv_spec_price.visibility = View.VISIBLE
                } else {
                    tv_spec_real_price.text = "\u00A5${StringUtil.formatDot(curSpec?.price, 2)}"
                    tv_spec_price.visibility = View.GONE
                }
            } else {
                tv_spec_real_price.text = "\u00A5${StringUtil.formatDot(curSpec?.price, 2)}"
                tv_spec_price.visibility = View.GONE
            }
        }
    }

    inner class SpecGroupAdapter : BaseQuickAdapter<SpecGroupBean, BaseViewHolder>(R.layout.adapter_dialog_prod_spec) {

        override fun convert(holder: BaseViewHolder, item: SpecGroupBean) {
            holder.getView<TextView>(R.id.tv_spec_group).text = item.specsName
            val tagLayout = holder.getView<TagFlowLayout>(R.id.tag_flow_spec)
            // The listener returns true in every case, including ignored taps on disabled options.
            tagLayout.setOnTagClickListener { _: View?, position, _: FlowLayout? ->
                val specInfo = item.specsContent[position]
                // Taps on disabled options change nothing.
                if (!specInfo.disable) {
                    curSpec = null
                    // Tapping an already checked option unchecks it, leaving the group without a
                    // selection.
                    if (specInfo.check) {//选中后取消
                        LogUtil.writeDebug("已选中就去掉")
                        specInfo.check = false
                    } else {
                        LogUtil.writeDebug("自已处理没选中")
                        // Clearing the group first keeps at most one checked option per group.
                        item.specsContent.forEach {
                            it.check = false
                        }

                        //检查此规格是否存在
                        var existSpec = false
                        val specId = specInfo.ID
                        // The option is checked only if its ID appears in some spec's prodTermID.
                        // If not, a toast is shown and the group stays cleared.
                        prodActivity.specsInfo?.forEach {
                            it.prodTermID.split(",").forEach { id ->
                                if (specId == id) {
                                    existSpec = true
                                }
                            }
                        }

                        if (existSpec) {
                            specInfo.check = true
                        } else {
                            ToastUtil.showToastShort("~该组合不支持购买，请选择其他组合")
                        }

                    }

                    // Collects the checked IDs from all groups, in group order.
                    val ids = ArrayList<String>()
                    specList.forEach { specGroup ->
                        specGroup.specsContent.forEach { sp ->
                            if (sp.check) {
                                ids.add(sp.ID)
                            }
                        }
                    }
                    LogUtil.writeDebug("规格ids$ids")
                    //已经有对应的规格
                    prodActivity.specsInfo?.forEach { specInfo ->
                        val similarSpecs = specInfo.prodTermID.split(",")
                        // The curSpec == null guard keeps the first spec whose ID list
                        // ListUtil.isEqualsContent accepts as equal to the checked IDs.
                        if (curSpec == null && ListUtil.isEqualsContent(ids, similarSpecs)) {
                            curSpec = specInfo
                            LogUtil.writeDebug("找到对应的规格:${curSpec?.specsName}")
                        }
                    }
                    // Passing null skips activity pricing, so either the plain price of curSpec or
                    // the normal range is shown.
                    updatePrice(null)

                    if (curSpec != null) {//找到对应的规格后先加载图片，再去检查其他数据
                        findSpec = true
                        // The activity is told about the new spec before the logo and footer state
                        // are refreshed.
                        prodActivity.changeProdSpec(curSpec!!)
                        ImgLoader.display(prodActivity, curSpec!!.specsMainDiagram, iv_spec_logo)
                        //有规格后再去检查这里的更新状态
                        updateLoadStatus()
                    } else {
                        // hadSpec is read before findSpec is cleared, so it reflects whether the
                        // previous selection had matched.
                        val hadSpec = findSpec
                        findSpec = false
                        // Every group has a check, yet no spec matched. This tap's check is undone
                        // and a toast is shown. If a spec had been matched just before, the
                        // activity's findSpec is called.
                        if (ids.size == specList.size) {
                            specInfo.check = false
                            ToastUtil.showToastShort("该组合不支持购买，请选择其他组合~")

                            //先检查是不是规格变化了
                            if (hadSpec) {
                                prodActivity.findSpec()
                            }
                        }
                        updateLoadStatus()
                    }


                    //处理可点击性
                    processData()
                    // processData has just recomputed the disable flags for the new selection;
                    // rebinding shows them.
                    updateAdapter()

                }

                true
            }
            updateSpecAdapter(tagLayout, item)
        }

    }


    private fun updateSpecAdapter(tagLayout: TagFlowLayout, item: SpecGroupBean) {
        // A new TagAdapter is built on every bind from the group's live specsContent list.
        tagLayout.adapter = SpecAdapter(layoutInflater, item.specsContent)
    }


    inner class SpecAdapter(var inflater: LayoutInflater, datas: List<SpecGroupBean.SpecsContentBean>?)
        : TagAdapter<SpecGroupBean.SpecsContentBean>(datas) {
        override fun getView(parent: FlowLayout?, position: Int, item: SpecGroupBean.SpecsContentBean): View {
            // Disabled options use their own layout and never get a selected state. Enabled
            // options mirror their check flag through isSelected.
            val layoutId =
                    if (item.disable) {
                        R.layout.adapter_disable_tag
                    } else {
                        R.layout.adapter_prod_spec_tag
                    }
            val view: View =
                    inflater.inflate(layoutId, parent, false)
            val tv_tag = view.findViewById<TextView>(R.id.tv_tag)
            tv_tag.text = item.specsName
            if (!item.disable) {
                tv_tag.isSelected = item.check
            }
            return view
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            // Tapping the root area or the close button dismisses the dialog without changing the
            // selection.
            com.zenratia.A6072114656807.R.id.dialog_root, com.zenratia.A6072114656807.R.id.tv_close -> {
                dismiss()
            }
            com.zenratia.A6072114656807.R.id.tv_main_btn, com.zenratia.A6072114656807.R.id.tv_second_btn -> {
                // Both footer buttons need a matched spec; otherwise a prompt toast is shown.
                if (curSpec == null) {
                    ToastUtil.showToastShort("请选择相应的规格")
                } else {
                    // A button tagged PROD_TAG_ADD_CAR_YES only logs and leaves the dialog open.
                    if (v?.tag == ProdUtil.PROD_TAG_ADD_CAR_YES) {
                        LogUtil.writeDebug("已经加入购物车了")
                    } else {
                        if (NetworkUtil.isNetworkAvailable()) {
                            // The dialog closes only after checkProdStatus passes and the button
                            // action has run; a failed check keeps it open.
                            if (prodActivity.checkProdStatus()) {
                                prodActivity.execBottomBtn(v, true)
                                dismiss()
                            }
                        } else {
                            ToastUtil.showNetUnAvailableToast()
                        }
                    }
                }
            }
        }
    }


}
