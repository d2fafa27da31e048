/*
 * Shows a non-cancelable dialog where the user types an exchange code and submits it through
 * ProductsRepository.exchangeCoupon on a main-thread coroutine. The submitting flag and a progress
 * dialog cover the request, and both are reset once the request finishes, whatever the outcome. On
 * success the response's "type" field picks what happens next: "2" finishes the host activity and
 * opens MainGroupActivity at its study index, and any other value posts an
 * "exchange_coupon_success" EventBus event. Failures show the server message, or a network-error
 * toast if the request throws.
 */
package com.dallalor.zenratia.ui.coupon

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R

import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ProductsRepository
import com.dallalor.zenratia.ui.main.MainGroupActivity
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.core.data.EventEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * 兑换码兑换
 */
class CouponExchangeDialog(val mContext: BaseActivity) : Dialog(mContext, R.style.editTextDialog), View.OnClickListener {

    /**
     * Set to true just before the request is launched and cleared only after the coroutine ends,
     * so extra taps on the exchange button while a request is running return early.
     */
    var submitting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_coupon_exchange)
        // With both set to false, the back key and taps outside the dialog do nothing, so the
        // close icon or a successful exchange are the only ways to dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_exchange).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.zenratia.A6072114656807.R.id.iv_close -> {
                dismiss()
            }
            com.zenratia.A6072114656807.R.id.tv_exchange -> {
                if (submitting) {
                    return
                }
                // The network check comes first, so when offline no input is read and no request
                // is made.
                if (NetworkUtil.isNetworkAvailable()) {
                    // Input is trimmed, so a code made only of spaces counts as empty and shows
                    // the enter-code prompt.
                    val exchangeCode = findViewById<EditText>(R.id.et_input).text.toString().trim()
                    if (exchangeCode.isNotEmpty()) {
                        submitting = true
                        val dialog = IDialog.getInstance().showProgressDialog(mContext, "请稍后")
                        GlobalScope.launch(Dispatchers.Main) {
                            try {
                                // The request map comes from NetPkgUtil, and the typed code is
                                // added under "code".
                                val params = NetPkgUtil.generateMap()
                                params["code"] = exchangeCode
                                val result = ProductsRepository.getInstance().exchangeCoupon(params)
                                if (result.isSuccess()) {
                                    ToastUtil.showToastShort("兑换成功")
                                    val map: HashMap<String, String>? = result.data
                                    // The safe call means a null data map counts the same as any
                                    // type other than "2". For example, {"type":"2"} finishes this
                                    // activity and opens the study tab, while {"type":"1"} or a
                                    // missing type only posts the event.
                                    if (map?.get("type") == "2") {
                                        mContext.finish()
                                        MainGroupActivity.start(mContext, MainGroupActivity.INDEX_STUDY)
                                    } else {
                                        EventBus.getDefault().post(EventEntity("exchange_coupon_success", null))
                                    }
                                    dismiss()
                                } else {
                                    ToastUtil.showCentreToast(result.message)
                                }
                            } catch (e: Exception) {
                                // Any Exception thrown by the request ends up here, so the cleanup
                                // below still runs.
                                AppUtil.showNetReqErrorToast(e)
                            }
                            // This is outside the try block, so the progress dialog closes and
                            // submitting resets after success, a server error, or an exception.
                            dialog.dismiss()
                            submitting = false
                        }
                    } else {
                        ToastUtil.showToastShort("请输入兑换码")
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }
}
