/*
 * Runs after a payment: it closes open order detail screens, shows the bought product's name from
 * the shared companion orderBean, and polls the view model for that order's signing agreements.
 * initData makes the first delayed request. Each error, or each empty list reaching the observers
 * in bindEvent, schedules another one, while a non-empty list stores its first entry. The submit
 * button then opens that agreement's PDF, or the agreement list if none has arrived, and closes
 * this screen.
 */
package com.dallalor.zenratia.ui.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.base.ActivityTask
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.AppBaseActivity
import com.dallalor.zenratia.bean.AgreementBean
import com.dallalor.zenratia.bean.OrderBean
import com.dallalor.zenratia.ui.esign.sign.ESignPdfShowActivity
import com.dallalor.zenratia.ui.esign.sign.MyAgreementsActivity
import com.dallalor.zenratia.ui.order.confirm.OrderDetailActivity
import com.dallalor.zenratia.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_pay_success.*

class PaySuccessActivity : AppBaseActivity() {

    // Lazily created on first use and scoped to this activity, so both observers and the delayed
    // requests share one instance.
    private val userViewModel: UserViewModel by lazy { ViewModelProvider(this).get(UserViewModel::class.java) }

    companion object {
        /**
         * This must be set before start(); initData closes the screen at once if it is null.
         * onDestroy clears it when the screen is finishing.
         */
        var orderBean: OrderBean? = null
        fun start(context: Context) {
            context.startActivity(Intent(context, PaySuccessActivity::class.java))
        }
    }

    // Stays null until the first non-empty agreement list arrives; it decides which screen the
    // submit button opens.
    var agreementBean: AgreementBean? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_pay_success
    }

    override fun initData() {
        super.initData()
        // Runs before the null check, so order detail screens are closed even when this screen
        // exits at once.
        ActivityTask.getInstance().finishAllActivity(OrderDetailActivity::class.java)
        if (orderBean == null) {
            finish()
            return
        }
        // Reads the first product, so the order must hold at least one; an empty list throws here.
        tv_desc.text = "您已成功购买 ${orderBean!!.product[0].prodName}"
        // Dismissed by whichever observer in bindEvent fires first.
        showProgressDialog()
        delayGetSign()
    }

    fun delayGetSign() {
        // Retries every 1.5 s until a non-empty list arrives. It stops silently once the screen is
        // destroyed.
        tv_desc.postDelayed({
            if (orderBean != null && !isDestroyed)
                userViewModel.getSignAgreementList(orderBean!!.orderID)
        }, 1500)
    }

    override fun bindEvent() {
        super.bindEvent()
        tv_submit.setOnClickListener(this)
        // An error still reveals the submit button, so the user can leave before any agreement
        // loads; tapping then opens MyAgreementsActivity.
        userViewModel.errorLiveData.observe(this, Observer {
            tv_sign_desc.visibility = View.VISIBLE
            tv_submit.visibility = View.VISIBLE
            dismissProgressDialog()
            delayGetSign()
        })
        userViewModel.signAgreementsLiveData.observe(this, Observer {
            dismissProgressDialog()
            if (it.isNullOrEmpty()) {
                delayGetSign()
            } else {
                // Only the first agreement is kept; later non-empty lists overwrite it.
                agreementBean = it[0]
            }
            tv_sign_desc.visibility = View.VISIBLE
            tv_submit.visibility = View.VISIBLE
        })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // Matches against the core module's id resource.
            com.dallalor.core.R.id.tv_submit -> {
                if (NetworkUtil.isNetworkAvailable()) {
                    if (agreementBean == null) {
                        val context: Context = this
                        val intent = Intent(context, MyAgreementsActivity::class.java)
                        if (context !is Activity) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(intent)
                        // Finishing here also clears orderBean in onDestroy.
                        finish()
                    } else {
                        ESignPdfShowActivity.start(mThis, agreementBean!!.ID)
                        finish()
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared order is cleared once the screen is finishing; delayGetSign's isDestroyed
        // check stops a pending retry.
        if (isFinishing) orderBean = null
    }
}
