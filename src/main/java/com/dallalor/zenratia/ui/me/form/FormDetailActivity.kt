/*
 * Shows one registration form whose only supported field is a delivery address, lets the user pick
 * or change that address, and submits it. The flow runs from initData and refreshData to the
 * form-detail request, then formDetailLiveData and fillData, which may also request the user's
 * last address. The address views are refreshed from several places: the last-address observer,
 * onActivityResult, EventBus address events and fillData. They all share addressBean, formDetail,
 * addrFormItem and isChange. isChange gates both the submit confirmation and the exit prompt.
 */
package com.dallalor.zenratia.ui.me.form

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.dallalor.core.adapter.CommonFragmentPagerAdapter
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.core.view.PagerSlidingCenterTabStrip
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.RcvAddressBean
import com.dallalor.zenratia.entity.FormDetailEntity
import com.dallalor.zenratia.entity.FormItemBean
import com.dallalor.zenratia.entity.OrderLogisticsBean
import com.dallalor.zenratia.ui.address.AddressListActivity
import com.dallalor.zenratia.ui.order.LogisticsFragment
import com.dallalor.zenratia.viewmodel.RcvAddressViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class FormDetailActivity : AppBaseActivity() {
    companion object {
        /**
         * Opens the form screen. tableID goes in as "arg" and logID as "arg1", and initData reads
         * them back under the same keys; a null logID is allowed here.
         */
        fun start(context: Context, tableID: String, logID: String?) {
            val intent = Intent(context, FormDetailActivity::class.java)
            intent.putExtra("arg", tableID)
            intent.putExtra("arg1", logID)
            context.startActivity(intent)
        }
    }

    /**
     * Switches the fl_container area between the loading, empty, error and success states while
     * the form detail loads.
     */
    private lateinit var loadPageHolder: LoadPageHolder
    lateinit var tableID: String
    /**
     * Holds "0" after initData whenever no log id was passed, so submitForm sends "0" rather than
     * leaving logID out.
     */
    var logID: String? = null
    var addressBean: RcvAddressBean? = null //当前地址

    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    private val addressViewModel: RcvAddressViewModel by lazy {
        ViewModelProvider(this).get(RcvAddressViewModel::class.java)
    }

    override fun getLayoutResId() = R.layout.activity_form_detail
    

    override fun initView() {
        super.initView()
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container))

        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
    }

    /**
     * tableID is asserted non-null here, so starting this screen without the "arg" extra throws
     * before any request is made.
     */
    override fun initData() {
        super.initData()
        intent.getStringExtra("arg").apply {
            tableID = this!!
        }
        logID = intent.getStringExtra("arg1")
        if (logID.isNullOrEmpty()) logID = "0"

        refreshData()
    }

    /**
     * The detail request's result arrives through formDetailLiveData, or through errorLiveData
     * with type "getFormDetail". Those observers are registered in bindEvent.
     */
    override fun refreshData() {
        super.refreshData()

        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        userViewModel.getFormDetail(tableID, logID!!)
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<ConstraintLayout>(R.id.cl_address).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_address_right).setOnClickListener(this)
        userViewModel.apply {
            // One error stream serves both requests, told apart by bean.type. A failed submit only
            // closes the progress dialog, while a failed detail load sets the page state.
            errorLiveData.observe(this@FormDetailActivity, Observer { bean ->
                when (bean.type) {
                    "submitForm" -> dismissProgressDialog()
                    "getFormDetail" -> showEmptyOrError(loadPageHolder, bean)
                    else -> {
                    }
                }
            })
            // A null detail shows the empty page. Otherwise fillData builds the whole screen from
            // the stored formDetail.
            formDetailLiveData.observe(this@FormDetailActivity, Observer {
                formDetail = it
                if (formDetail == null) {
                    loadPageHolder.loadState = LoadPageHolder.LoadState.EMPTY
                } else fillData()
            })
            // A successful submit closes the screen, so the progress dialog shown in submitForm is
            // not dismissed by this path.
            formSubmitLiveData.observe(this@FormDetailActivity, Observer {
                finish()
            })
        }
        addressViewModel.apply {
            // The last-used address only replaces the current one while the form is not yet
            // submitted. It also sets isChange, so a pre-filled address still counts as an unsaved
            // edit.
            lastAddressListLiveData.observe(this@FormDetailActivity, Observer {
                if (formDetail == null || formDetail!!.isSubmit != 1) {
                    addressBean = it
                    isChange = true
                    updateAddressView()
                }
            })
        }
    }

    /**
     * Every branch first checks status 2, meaning collection has ended, and shows a toast instead
     * of editing.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.cl_address -> {
                if (formDetail != null && formDetail!!.status == 2) {
                    ToastUtil.showToastShort("信息收集已结束")
                    return
                }
                // Tapping the address card opens the address picker only before submission.
                // formDetail is asserted non-null here.
                if (formDetail!!.isSubmit != 1) AddressListActivity.start(mThis as Activity, true, addressBean?.ID)
            }
            R.id.tv_address_right -> {//编辑地址
                if (formDetail != null && formDetail!!.status == 2) {
                    ToastUtil.showToastShort("信息收集已结束")
                    return
                }
                // The edit button opens the picker even after submission, but only when
                // userModifyStatus is 1.
                if (formDetail != null && formDetail!!.userModifyStatus == 1) {
                    AddressListActivity.start(mThis as Activity, true, addressBean?.ID)
                }
            }
            R.id.tv_submit -> {
                // Only unsaved changes on a form still open for collection lead to an actual
                // submit.
                if (isChange && !(formDetail != null && formDetail!!.status == 2)) {
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.showNetUnAvailableToast()
                        return
                    }
                    // With an address chosen, the user must first confirm name, phone and full
                    // address in a dialog, and only the positive button submits.
                    if (addressBean != null) {
                        IDialog.getInstance().showChooseLargeDialog(mThis, "教材登记收件信息确认", "当前收件信息：" + addressBean?.name + "，" + addressBean?.tel + "，" + addressBean?.addressAll, true, "取消", "确认") { which ->
                            if (DialogInterface.BUTTON_POSITIVE == which) submitForm()
                        }
                        return
                    } else {
                        // Without an address, submitForm itself shows the "choose an address"
                        // toast when the form has an address field.
                        submitForm()
                        return
                    }
                }
                // With nothing changed, an ended form just closes after the toast.
                if (formDetail != null && formDetail!!.status == 2) {
                    ToastUtil.showToastShort("信息收集已结束")
                    finish()
                    return
                }
                // With nothing changed and no address, the screen stays open. With nothing changed
                // and an address present, it simply closes because there is nothing new to send.
                if (addressBean == null) {
                    ToastUtil.showToastShort("请填写内容")
                    return
                }

                finish()
            }
            else -> {
            }
        }
    }

    //数据设置显示
    var formDetail: FormDetailEntity? = null
    /**
     * formDetail is the last loaded detail. addrFormItem is the first form item with type 101,
     * which fillData treats as the address field. isChange marks edits not yet submitted.
     */
    var addrFormItem: FormItemBean? = null
    var isChange = false
    /**
     * The order of steps matters. The address field is found first, then the parsed saved value is
     * set, then a last-address request may override it, and then visibility is set from isSubmit
     * and status.
     */
    private fun fillData() {
        formDetail!!.customzeForm?.apply {
            for (item in this) {
                if (item.type == 101) {
                    addrFormItem = item
                    break
                }
            }
        }
        // No type 101 item means empty. A non-empty form list gets the "unsupported form, please
        // upgrade" text, while an empty or null list keeps the default empty view.
        if (addrFormItem == null) {
            if (!formDetail!!.customzeForm.isNullOrEmpty()) loadPageHolder.setEmptyViewText("不支持的表单，请升级App")
            loadPageHolder.loadState = LoadPageHolder.LoadState.EMPTY
            return
        }
        loadPageHolder.loadState = LoadPageHolder.LoadState.SUCCESS

        findViewById<TextView>(R.id.tv_form_title).text = formDetail?.tableName

        // Restores the already-submitted address from its JSON submitValue. Only name, telephone
        // and full address are read, so the IDs and isDefault keep their RcvAddressBean defaults.
        // Parse errors are ignored.
        if (addrFormItem != null && !addrFormItem!!.submitValue.isNullOrEmpty()) {
            try {
                addressBean = RcvAddressBean()
                val obj = JSONObject(addrFormItem!!.submitValue)
                addressBean!!.name = obj.optString("receiveName")
                addressBean!!.tel = obj.optString("receiveTelephone")
                addressBean!!.addressAll = obj.optString("receiveFullAddress")

            } catch (e: Exception) {
            }
        }

        // Unsubmitted forms that are still open ask for the user's last address. Its observer then
        // replaces the address restored above.
        if ((formDetail == null || formDetail!!.isSubmit != 1) && addrFormItem != null) {
            if (formDetail!!.status != 2) addressViewModel.getLastAddress()
        }

        // The three cases are exclusive and checked in order. A submitted form shows its update
        // time (or creation time if that is empty) and hides submit. An ended form shows its
        // finish time. Otherwise submit is visible.
        if (formDetail != null && formDetail!!.isSubmit == 1) {//已提交
            findViewById<TextView>(R.id.tv_form_update_time).visibility=View.VISIBLE
            if (!formDetail!!.logUpdatedAt.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_form_update_time).text = "提交时间：" + formDetail!!.logUpdatedAt
            } else {
                findViewById<TextView>(R.id.tv_form_update_time).text = "提交时间：" + formDetail!!.logCreatedAt
            }
            findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
        } else if (formDetail != null && formDetail!!.status == 2) { //状态为2时信息收集已结束，不能编辑
            findViewById<TextView>(R.id.tv_submit).visibility = View.GONE
            findViewById<TextView>(R.id.tv_form_update_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_form_update_time).text = "信息收集已结束，截止时间：" + formDetail!!.finishAt
        } else {
            findViewById<TextView>(R.id.tv_form_update_time).visibility = View.GONE
            findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
        }

        // The "waiting for shipment" tip appears only for a submitted form with logisticStatus 2.
        if (formDetail != null && formDetail!!.isSubmit == 1 && formDetail != null && formDetail!!.logisticStatus == 2) {
            findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
            findViewById<View>(R.id.tips_divider).visibility = View.VISIBLE
            val spannableString = SpannableString("登记成功(待发货)，教材将按照以下地址发货，请耐心等待。")
            // Characters 4 to 9 (end exclusive) cover the bracketed part "(待发货)", which is drawn
            // in the app's main color.
            spannableString.setSpan(ForegroundColorSpan(HlsApp.getMainColor()), 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.tv_tips).text = spannableString
        } else {
            findViewById<View>(R.id.tips_divider).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
        }

        updateAddressView()

        // Logistics tabs appear only when there is tracking data and logisticStatus is above 2.
        // Each tracking entry becomes a "包裹N" tab backed by its own LogisticsFragment.
        if (!formDetail!!.logisticTracking.isNullOrEmpty() && formDetail!!.logisticStatus > 2) {
            findViewById<LinearLayout>(R.id.ll_logistic_group).visibility = View.VISIBLE
            val titleList = ArrayList<String>()
            val fragmentList = ArrayList<LogisticsFragment>()
            formDetail!!.logisticTracking?.forEachIndexed { index, orderLogisticsBean: OrderLogisticsBean ->
                titleList.add("包裹" + (index + 1))
                val fragment = LogisticsFragment()
                fragment.data = orderLogisticsBean
                fragmentList.add(fragment)
            }
            val dm = this.resources.displayMetrics
            val width = dm.widthPixels - resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin) * 2
            // At most five tabs share the width, and the list is non-empty here, so there is no
            // division by zero. For example, with a usable width of 1000 px and 3 packages, the
            // scroll offset is 2*1000/3 = 666.
            val screenNum = if (titleList.size < 5) titleList.size else 5
            findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setScrollOffset(2 * width / screenNum)
            findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setTabs(titleList)
            val myFragmentPagerAdapter = CommonFragmentPagerAdapter(fragmentList, supportFragmentManager)
            myFragmentPagerAdapter.setPageTitles(titleList)
            findViewById<ViewPager>(R.id.view_pager).adapter = myFragmentPagerAdapter
            // With more than three packages, every page is kept alive. For example, 5 packages
            // give a limit of 4.
            if (titleList.size > 3) findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = titleList.size - 1
            // A single package needs no tab strip, so the strip and its divider are hidden.
            if (titleList.size > 1) {
                findViewById<PagerSlidingCenterTabStrip>(R.id.psts).visibility = View.VISIBLE
                findViewById<View>(R.id.tab_divider).visibility = View.VISIBLE
            } else {
                findViewById<PagerSlidingCenterTabStrip>(R.id.psts).visibility = View.GONE
                findViewById<View>(R.id.tab_divider).visibility = View.GONE
            }
            findViewById<PagerSlidingCenterTabStrip>(R.id.psts).setViewPager(findViewById<ViewPager>(R.id.view_pager))
        } else findViewById<LinearLayout>(R.id.ll_logistic_group).visibility = View.GONE

    }

    /**
     * Builds the request map. It holds tableID, logID and, when the form has an address field, a
     * nested map stored under that field's fieldKey.
     */
    private fun submitForm() {
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        val params = HashMap<String, Any>()
        params["tableID"] = tableID
        // After initData, logID is never empty, so this is always included, possibly as "0".
        if (logID != null && logID!!.length > 0) params["logID"] = logID!!

        if (addrFormItem != null) {
            if (addressBean == null) {
                ToastUtil.showToastShort("请选择收货地址")
                return
            }
            val addrItem = HashMap<String, String?>()
            addrItem["receiveName"] = addressBean?.name
            addrItem["receiveTelephone"] = addressBean?.tel
            addrItem["receiveAddress"] = addressBean?.address
            addrItem["receiveFullAddress"] = addressBean?.addressAll
            addrItem["receiveProvinceID"] = addressBean?.receiveProvinceID
            addrItem["receiveCityID"] = addressBean?.receiveCityID
            addrItem["receiveDistrictID"] = addressBean?.receiveDistrictID
            // The server key comes from the form item rather than being fixed. Province, city and
            // district IDs are sent as they are and may be null.
            params[addrFormItem!!.fieldKey] = addrItem
        }

        showProgressDialog()
        userViewModel.submitForm(params)
    }

    /**
     * Shows either the empty-address placeholder or the name, phone, full address and a default
     * tag when isDefault is 1.
     */
    private fun updateAddressView() {
        if (addressBean == null) {
            findViewById<TextView>(R.id.tv_empty_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_default_address).visibility = View.GONE
            findViewById<TextView>(R.id.tv_rcv_name).visibility = View.GONE
            findViewById<TextView>(R.id.tv_rcv_tel).visibility = View.GONE
            findViewById<TextView>(R.id.tv_address).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_empty_address).visibility = View.GONE
            findViewById<TextView>(R.id.tv_rcv_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_rcv_tel).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_rcv_name).text = addressBean?.name
            findViewById<TextView>(R.id.tv_rcv_tel).text = addressBean?.tel
            findViewById<TextView>(R.id.tv_address).text = addressBean?.addressAll
            if (addressBean != null && addressBean!!.isDefault == 1) findViewById<TextView>(R.id.tv_default_address).visibility = View.VISIBLE
            else findViewById<TextView>(R.id.tv_default_address).visibility = View.GONE

            // INVISIBLE rather than GONE keeps the edit button's space in the layout when the user
            // may not modify the address. This line needs formDetail to be loaded.
            if (formDetail!!.userModifyStatus == 1)
                findViewById<TextView>(R.id.tv_address_right).visibility = View.VISIBLE
            else findViewById<TextView>(R.id.tv_address_right).visibility = View.INVISIBLE
        }
    }

    /**
     * Unsaved changes on an open form require confirmation before leaving, and finish runs only on
     * the positive button.
     */
    override fun onBackPressed() {
        if (isChange && !(formDetail != null && formDetail!!.status == 2)) IDialog.getInstance()
                .showChooseDialog(mThis, null, "现在退出将不会保存编辑的内容，确认退出?", true) { which ->
                    if (DialogInterface.BUTTON_POSITIVE == which) finish()
                } else super.onBackPressed()
    }

    @Deprecated(message = "syntax")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            // Only results with request code 3 carrying an RcvAddressBean under "arg" are handled
            // here.
            if (requestCode == 3) {
                var bean: RcvAddressBean? = null
                var extra = data?.getParcelableExtra<RcvAddressBean>("arg")
                if (extra is RcvAddressBean) bean = extra

                if (bean != null) {
                    // If the detail never loaded, there is no form to attach the picked address
                    // to, so the screen closes.
                    if (formDetail == null) finish()
                    else if (formDetail!!.isSubmit != 1) {
                        addressBean = bean
                        isChange = true
                        updateAddressView()
                    } else {//已提交
                        // After submission, picking a new address shows submit again so the
                        // changed address can be resent.
                        addressBean = bean
                        isChange = true
                        updateAddressView()
                        findViewById<TextView>(R.id.tv_submit).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Keeps the shown address in step with edits made elsewhere. Events are delivered on the main
     * thread because they touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventEntity) {
        if (event.key == "del_address" || event.key == "update_address") {
            val isDel = event.key == "del_address"
            if (isDel) {//删除地址
                // The address is cleared only if the deleted ID matches the shown one, which marks
                // the form as changed.
                if (addressBean != null && addressBean!!.ID == event.value) {
                    addressBean = null
                    updateAddressView()
                    isChange = true
                }
            } else if (event.key == "update_address") {
                // For updates, event.value is cast to RcvAddressBean, and the shown address is
                // replaced only when the IDs match.
                if (addressBean != null && addressBean!!.ID == (event.value as RcvAddressBean).ID) {
                    addressBean = event.value as RcvAddressBean
                    isChange = true
                    updateAddressView()
                }
            }
        }
    }
}
