/*
 * Shows a scan-to-pay QR code for an order and polls the server until that order is paid. Callers
 * set the companion's orderBean, and optionally subOrderBean, before calling start. initData
 * closes the screen if orderBean is missing, fills in the order details and asks OrderViewModel
 * for pay info. When the pay info arrives, the QR image is drawn off the main thread and the first
 * status check is scheduled ten seconds later. Unpaid results and failed status calls each
 * schedule another check after five seconds, and getStatusIng keeps only one request in flight at
 * a time. A paid result posts an event, opens PaySuccessActivity, records the product and finishes
 * the screen.
 */
package com.dallalor.zenratia.ui.order

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.data.EventEntity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.QrCodeUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.bean.ZxPayInfo
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.ui.setting.PrivacySettingActivity
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.OrderViewModel

import org.greenrobot.eventbus.EventBus

class PayQrCodeActivity : AppBaseActivity() {
    /**
     * Copied from orderBean in initData, and used as the request id only when subOrderBean is
     * null.
     */
    var orderID: String? = null
    private lateinit var loadPageHolder: LoadPageHolder

    private val orderViewModel: OrderViewModel by lazy {
        ViewModelProvider(this).get(OrderViewModel::class.java)
    }
    var zxPayInfo: ZxPayInfo? = null
    /**
     * True while a status request is pending, so getOrderStatus skips extra calls; it is cleared
     * by both the result observer and the error observer.
     */
    var getStatusIng: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        selfStatusBarColor = true
        super.onCreate(savedInstanceState)
        setStatusBarFullTransparent()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_qrcode
    }


    override fun initData() {
        super.initData()
        // Everything below reads orderBean, so the screen cannot work without it and closes
        // instead.
        if (null == orderBean) {
            finish()
            return
        }
        loadPageHolder = LoadPageHolder(findViewById<FrameLayout>(R.id.fl_container), arrayOf())

        orderID = orderBean?.orderID
        // subOrderBean wins over orderBean when both are set, and refreshData, getOrderStatus and
        // the copy action use the same precedence.
        val tmpBean: OrderBean? = run {
            if (null != subOrderBean) {
                subOrderBean
            } else {
                orderBean
            }
        }

        findViewById<TextView>(R.id.tv_order_info_id).text = "订单编号: ${tmpBean?.orderCode}"
        findViewById<TextView>(R.id.tv_pay_price).text = "¥${tmpBean?.amount}"
        findViewById<TextView>(R.id.tv_order_info_create_time).text =
            "创建时间: ${tmpBean?.orderInputTime}"

        refreshData()
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_save_pic).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_copy_order).setOnClickListener(this)
        // Errors are told apart by type: a pay-info failure shows the error page, while a status
        // failure clears the in-flight flag and retries in five seconds.
        orderViewModel.errorLiveData.observe(this, Observer {
            when (it.type) {
                "getScanPayInfo" -> {
                    showEmptyOrError(loadPageHolder, it)
                }
                "getOrderstatus" -> {
                    getStatusIng = false
                    HlsApp.getInstance().mHandler?.postDelayed({
                        getOrderStatus()
                    }, 5000L)
                }
            }
        })

        orderViewModel.scanPayInfoLiveData.observe(this, Observer {
            run {
                loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                zxPayInfo = it!!
                // The bitmap is sized to the ImageView's width at this moment, built on a worker
                // thread and set back on the UI thread through runOnUiThread.
                Thread {
                    val bitmap =
                        QrCodeUtil.createQrcodeImage(
                            zxPayInfo!!.code_url,
                            findViewById<ImageView>(R.id.iv_qrcode).width,
                            null
                        )
                    runOnUiThread {
                        findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(bitmap)
                    }
                }.start()
                // The first status check waits ten seconds after the code is shown; later checks
                // come every five seconds, or on resume.
                HlsApp.getInstance().mHandler?.postDelayed({
                    getOrderStatus()
                }, 10000L)
            }
        })
        orderViewModel.orderIntroLiveData.observe(this, Observer {
            getStatusIng = false
            // Only status "2" counts as paid; for example, a reply of "1" falls to the else branch
            // and polls again in five seconds.
            if (it?.orderStatus == "2") {
                EventBus.getDefault()
                    .post(EventEntity("order_pay_success", orderBean!!.orderID))
                PaySuccessActivity.orderBean = orderBean
                PaySuccessActivity.start(mThis)

                //购买成功之后 更新购买过的商品列表
                if (null == NetDataManager.userInfoBean?.authentication || NetDataManager.userInfoBean?.authentication == 0) {
                    NetDataManager.userInfoBean?.authentication = 1
                }
                // Checks each step from orderBean down to the first product's prodSpecsID, so the
                // app-wide buyProds set only gets a non-empty id.
                if (null != orderBean && !orderBean!!.product.isNullOrEmpty() && null != orderBean!!.product?.get(
                        0
                    ) && orderBean!!.product!![0]!!.prodSpecsID?.isNotEmpty() == true
                ) {
                    HlsApp.getInstance().buyProds.add(orderBean!!.product!![0]!!.prodSpecsID!!)
                }
                finish()
            } else {
                HlsApp.getInstance().mHandler?.postDelayed({
                    getOrderStatus()
                }, 5000L)
            }
        })

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            com.dallalor.core.R.id.iv_back -> {
                finish()
            }
            R.id.tv_save_pic -> {
                //未鉴权时不允许保存
                if (AppUtil.isForbidPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || AppUtil.isForbidPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                ) {
                    startActivity(Intent(this, PrivacySettingActivity::class.java))
                    ToastUtil.showToastShort("请先打开存储权限")
                    return
                }

                val permissionArray: Array<String> = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                if (SystemUtil.hasAllPermission(permissionArray)) {
                    AppFileUtil.saveViewByImage(findViewById<ImageView>(R.id.iv_qrcode))
                } else {
                    // Without both permissions, a dialog asks first; only the positive button
                    // requests them, and Rationale and Deny both just show a toast.
                    IDialog.getInstance().showChooseDialog(
                        mThis,
                        null,
                        "需要获取相册存储权限，用以保存图片,是否前往获取", true,
                        "拒绝", "同意"
                    ) {
                        if (DialogInterface.BUTTON_POSITIVE == it) {
                            LivePermissions(mThis as AppCompatActivity).requestArray(permissionArray)
                                .observe(
                                    mThis as LifecycleOwner
                                ) { permissionResult ->
                                    when (permissionResult) {
                                        is PermissionResult.Grant -> {
                                            AppFileUtil.saveViewByImage(
                                                findViewById<ImageView>(
                                                    R.id.iv_qrcode
                                                )
                                            )
                                        }
                                        is PermissionResult.Rationale -> {
                                            ToastUtil.showToastShort("请打开存储权限")
                                        }
                                        is PermissionResult.Deny -> {
                                            ToastUtil.showToastShort("请打开存储权限")
                                        }
                                    }
                                }
                        }
                    }
                }
            }
            R.id.tv_copy_order -> {
                // Copies the sub-order's code when one is set, otherwise the main order's code.
                AppUtil.copyText(mThis, (subOrderBean ?: orderBean)?.orderCode, "订单号")
            }
        }
    }


    override fun refreshData() {
        super.refreshData()
        // The page shows loading until scanPayInfoLiveData or an error of type getScanPayInfo
        // replaces that state.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        val tmpOrderId = run {
            if (null != subOrderBean) {
                subOrderBean?.orderID
            } else {
                orderID
            }
        }
        orderViewModel.getScanPayInfo(tmpOrderId!!)
    }

    var resumeCount: Int = 0
    override fun onResume() {
        super.onResume()
        // The first resume comes right after creation and is skipped; for example, the count goes
        // 1 (no call), then 2 (status checked at once).
        if (++resumeCount > 1) {
            getOrderStatus()
        }
    }

    private fun getOrderStatus() {
        // Delayed callbacks posted to the app handler still fire later, so this guard turns them
        // into no-ops unless life_cycle is 3 and no request is pending.
        if (life_cycle == 3 && !getStatusIng) {
            getStatusIng = true
            val tmpOrderId = run {
                if (null != subOrderBean) {
                    subOrderBean?.orderID
                } else {
                    orderID
                }
            }
            orderViewModel.getOrderIntro(tmpOrderId!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static orders once the screen is finishing, so a later start cannot reuse
        // this order or keep it alive.
        if (isFinishing) {
            orderBean = null
            subOrderBean = null
        }
    }

    companion object {
        /**
         * Static hand-off used by callers before start; onDestroy clears both fields once the
         * screen is finishing.
         */
        var orderBean: OrderBean? = null
        var subOrderBean: OrderBean? = null
        fun start(context: Context) {
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
                return
            }
            val currentTimeMillis = System.currentTimeMillis()
            // Debounces repeated starts: with lastTime at 1000 and a call at 1500, the 500 ms gap
            // is under 800, so the call is ignored and lastTime stays 1000.
            if (Math.abs(currentTimeMillis - lastTime) < 800L) return
            lastTime = currentTimeMillis
            context.startActivity(Intent(context, PayQrCodeActivity::class.java))
        }

        /**
         * Updated only when an activity is actually started, so calls that are ignored do not
         * extend the 800 ms window.
         */
        var lastTime: Long = 0
    }
}
