/*
 * Edits an existing delivery address or creates a new one, with the form data kept in a single
 * RcvAddressBean. initData fills the form from the "arg" extra (or starts from an empty bean) and
 * wires the ViewModel results so a successful create, update or delete closes the screen. Text
 * watchers and the default-address switch copy input into the bean and call checkValid, which sets
 * isChange and enables submit. For new addresses, onStart sends clipboard text to the ViewModel
 * for parsing, and a recognised result can be pasted into the form. Submit runs a chain of local
 * checks before creating or updating.
 */
package com.dallalor.zenratia.ui.address

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.SwitchButton
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.DistrictBean
import com.dallalor.zenratia.bean.RcvAddressBean
import com.dallalor.zenratia.dialog.AreaDialog
import com.dallalor.zenratia.viewmodel.RcvAddressViewModel
import kotlinx.android.synthetic.main.activity_edit_address.*

class EditAddressActivity : AppBaseActivity(), TextWatcher {

    // Created lazily on first access, scoped to this activity through ViewModelProvider.
    private val rcvAddressViewModel by lazy { ViewModelProvider(this)[RcvAddressViewModel::class.java] }

    // Initialised in initData on both branches, so every later handler that reads it relies on
    // initData having run first.
    lateinit var bean: RcvAddressBean
    // Becomes true on the first call to checkValid; submit only finishes without saving when this
    // is false and the bean already has an ID.
    var isChange: Boolean = false
    // Holds the last clipboard parse that recognised at least two fields, so the paste dialog
    // callback can read it later.
    var parseAddressBean:RcvAddressBean?=null

    override fun initData() {
        super.initData()

        // With a bean in the extra the screen edits it; without one the run branch below creates
        // an empty bean.
        intent.getParcelableExtra<RcvAddressBean>("arg")?.let {
            bean = it

            titlebar.setTitle("修改收货地址")

            if (it.isDefault == 1) rl_default.visibility = View.GONE else rl_default.visibility = View.VISIBLE

            titlebar.tv_right.run {
                visibility = View.VISIBLE
                text = "删除"
                setOnClickListener {
                    // Deletion only runs on IDialog.YES; the progress dialog is dismissed by the
                    // error observer, or the screen closes on success.
                    IDialog.getInstance().showChooseDialog(mThis, null, "确定删除该地址吗?", true) { position ->
                        if (position == IDialog.YES) {
                            showProgressDialog()
                            rcvAddressViewModel.deleteAddress(bean.ID!!)
                        }
                    }
                }
            }

            et_name.setText(it.name)
            et_tel.setText(it.tel)
            et_address.setText(it.address)

            // An area ID of "0" counts as no area; clearing area makes checkValid disable submit
            // until a region is picked.
            if (bean.areaID.isNullOrEmpty() || bean.areaID == "0") {
                bean.areaID = ""
                bean.area = ""
            }

            tv_area.text = bean.area

        } ?: kotlin.run {
            // Submit starts disabled because every required field of a new bean is empty.
            tv_submit.isEnabled = false
            titlebar.setTitle("添加收货地址")
            bean = RcvAddressBean()

            rl_default.visibility = View.VISIBLE
        }

        // Any ViewModel error only dismisses the progress dialog, which leaves the form open for
        // another try.
        rcvAddressViewModel.errorLiveData.observe(this) {
            dismissProgressDialog()
        }

        rcvAddressViewModel.updateAddressLiveData.observe(this) {
            finish()
            ToastUtil.showToastShort("更新成功")
        }

        rcvAddressViewModel.delAddressLiveData.observe(this) {
            finish()
            ToastUtil.showToastShort("删除成功")
        }

        rcvAddressViewModel.createAddressLiveData.observe(this) {
            finish()
            ToastUtil.showToastShort("添加成功")
        }

        // Fetched up front so the region dialog can open at once when tv_area is tapped.
        rcvAddressViewModel.getDistricts()
    }

    override fun bindEvent() {
        super.bindEvent()

        // All four views share afterTextChanged, so a change to any of them re-reads every edit
        // text into the bean.
        et_name.addTextChangedListener(this)
        et_tel.addTextChangedListener(this)
        et_address.addTextChangedListener(this)
        tv_area.addTextChangedListener(this)

        // Routed to onClick, which tells the views apart by identity.
        tv_area.setOnClickListener(this)
        tv_submit.setOnClickListener(this)

        // Toggling the switch does not write isDefault; it only marks the form changed, and the
        // value is read at submit time.
        switch_button.setOnStateChangedListener(object : SwitchButton.OnStateChangedListener {
            override fun toggleToOn(view: View?) { checkValid() }
            override fun toggleToOff(view: View?) { checkValid() }
        })

        rcvAddressViewModel.errorLiveData.observe(this@EditAddressActivity) {
        }

        rcvAddressViewModel.districtsLiveData.observe(this@EditAddressActivity) {
        }

        // Counts which of the four fields the parser filled; for example, a name plus a phone
        // number gives counts 2, so the dialog is shown.
        rcvAddressViewModel.parseAddressLiveData.observe(this@EditAddressActivity) {
            it?:return@observe
           var counts = 0
            val area = it.area
            if (!area.isNullOrEmpty()) counts++

            val detailAddress = it.address
            if (!detailAddress.isNullOrEmpty()) counts++

            val tel = it.tel
            if (!tel.isNullOrEmpty()) counts++

            val userName = it.name
            if (!userName.isNullOrEmpty()) counts++

            // Only offer the parsed clipboard address when more than one field was recognised
            if (counts  > 1) {
                // Only results that pass the threshold are stored here; weaker parses leave the
                // previous value in place.
                parseAddressBean = it
                val sb = StringBuilder()
                if( !userName.isNullOrEmpty())
                sb.append("收货人:").append(it.name).append("\n")
                if(!tel.isNullOrEmpty())
                sb.append("联系电话:").append(it.tel).append("\n")
                if( !area.isNullOrEmpty())
                sb.append("所在地区:").append(it.area).append("\n")
                if( !detailAddress.isNullOrEmpty())
                sb.append("详细地址:").append(it.address).append("\n")

                // The message lists only the recognised fields, each on its own line; a YES pastes
                // them into the form.
                IDialog.getInstance().showChooseLargeDialog(mThis,null,sb.toString(),true,"取消","去粘贴") { position ->
                        if(position == IDialog.YES){
                            // Setting the text fires the watchers, so afterTextChanged copies
                            // name, tel and address into the activity bean; area and areaID are
                            // copied by hand because tv_area is not read back.
                            parseAddressBean!!.let { bean->
                                tv_area.text = bean.area
                                this@EditAddressActivity.bean.area = bean.area
                                this@EditAddressActivity.bean.areaID = bean.areaID
                                et_name.setText(bean.name)
                                et_tel.setText(bean.tel)
                                et_address.setText(bean.address)
                            }
                        }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when (v) {
            tv_area -> {
                // With no districts loaded yet, a tap only triggers another fetch, and the user
                // has to tap again once the districts arrive.
                if (rcvAddressViewModel.districtsLiveData.value.isNullOrEmpty()) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        ToastUtil.showToastShort("正在获取地区信息，请稍后...")
                        rcvAddressViewModel.getDistricts()
                    } else {
                        ToastUtil.showNetUnAvailableToast()
                    }
                } else {
                    // The district list is handed over through a companion field on AreaDialog,
                    // which onDestroy clears.
                    AreaDialog.districtBeans = rcvAddressViewModel.districtsLiveData.value as ArrayList<DistrictBean>?
                    AreaDialog(this@EditAddressActivity, object : AreaDialog.OnSelectListener {
                        override fun onSelect(area: String, areaID: String) {
                            // Dashes from the dialog's joined area text are removed before it is
                            // shown and stored.
                            bean.area = area.replace("-", "")

                            tv_area.text = bean.area
                            bean.areaID = areaID
                            checkValid()
                        }

                        override fun onOtherInfo(province: String?, city: String?, district: String?) {
                            mProvince = province
                            mCity = city
                            mDistrict = district
                        }
                    }).show()
                }
            }

            tv_submit -> {
                // Saving happens for new addresses (no ID) and for edited ones once anything has
                // changed.
                if (isChange || bean.ID.isNullOrEmpty()) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        // The phone number is checked first; the checks after it return early with
                        // a toast, so only the first problem found is reported.
                        if (StringUtil.isChinaMobile(bean.tel)) {
                            if (bean.address.contains(bean.name!!)) {
                                ToastUtil.showToastShort("详细地址不必包含收件人")
                                return
                            }
                            if (bean.address.contains(bean.tel!!)) {
                                ToastUtil.showToastShort("详细地址不必包含手机号码")
                                return
                            }
                            // Whitespace is removed from both sides first; for example, address "A
                            // B Road" with area "A B" becomes "ABRoad" against "AB" and is
                            // rejected.
                            if (bean.address.replace(Regex("\\s+"), "").contains(bean.area.replace(Regex("\\s+"), ""))) {
                                ToastUtil.showToastShort("详细地址不必重复填写地区信息")
                                return
                            }
                            // Rejects a detail address that only repeats province plus city, or
                            // city plus district, as picked in the area dialog.
                            if (bean.address == mProvince + mCity || bean.address == mCity + mDistrict) {
                                ToastUtil.showToastShort("请完善详细地址")
                                return
                            }

                            if(SystemUtil.containsEmoji(bean.name,"姓名含有非法字符，请重新输入")) return
                            if(SystemUtil.containsEmoji(bean.address,"地址含有非法字符，请重新输入")) return

                            showProgressDialog()
                            // The isDefault switch maps to 1 when on and 2 when off.
                            if(bean.ID==null) {
                                bean.isDefault = if (!switch_button.isOpened) 2 else 1
                                rcvAddressViewModel.createRecAddress(bean)
                            }else  {
                                // Only applied while the switch row is shown, so an address that
                                // is already the default keeps its value.
                                if(rl_default.visibility == View.VISIBLE) bean.isDefault = if (!switch_button.isOpened) 2 else 1
                                rcvAddressViewModel.updateRecAddress(bean)
                            }
                        } else {
                            ToastUtil.showToastShort("手机号码格式不对")
                        }
                    } else {
                        ToastUtil.showNetUnAvailableToast()
                    }
                } else {
                    finish()
                }
            }
        }
    }

    // Every field is tested each time, and submit is enabled only when all four are non-empty.
    private fun checkValid() {
        if (bean.tel.isNullOrEmpty() or bean.name.isNullOrEmpty() or bean.address.isNullOrEmpty() or bean.area.isNullOrEmpty()) {
            tv_submit.isEnabled = false
        } else {
            tv_submit.isEnabled = true
        }
        this.isChange = true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    // All three edit texts are re-read and trimmed on each change, whichever view fired it.
    override fun afterTextChanged(s: Editable?) {
        bean.name = et_name.text.toString().trim()
        bean.tel = et_tel.text.toString().trim()
        bean.address = et_address.text.toString().trim()
        checkValid()
    }

    // Set by AreaDialog.onOtherInfo and used only in the detail-address check at submit.
    var mProvince: String? = null
    var mCity: String? = null
    var mDistrict: String? = null

    override fun getLayoutResId(): Int = R.layout.activity_edit_address
    companion object {
        /**
         * Passing null opens the screen in create mode.
         */
        fun start(context: Context, bean: RcvAddressBean?) {
            val intent = Intent(context, EditAddressActivity::class.java).apply { putExtra("arg", bean) }
            context.startActivity(intent)
        }
    }

    // Stops the same clipboard text from being parsed again each time the screen returns to the
    // foreground.
    var lastClipboardText = ""
    override fun onStart() {
        super.onStart()
        if (bean.ID.isNullOrEmpty()) {
            tv_submit.postDelayed({
            SystemUtil.clipboardMsg.let {
                // Only clipboard text longer than 9 characters is sent for parsing; a new request
                // is sent only when the text differs from the last one sent.
                if (it.isNotEmpty() && it.length > 9) {
                    if(lastClipboardText.isNullOrEmpty()) {
                        lastClipboardText = it
                        rcvAddressViewModel.getDeliverAddress(it)
                    }else if (lastClipboardText != it) {
                        lastClipboardText = it
                        rcvAddressViewModel.getDeliverAddress(it)
                    }
                }
            }
            }, 100)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the shared district list set before the area dialog opens.
        AreaDialog.districtBeans = null
    }

}
