/*
 * Shows a bottom dialog that renders protocol HTML in a WebView and enables its confirm button
 * only after the text has been seen. The text comes from a PublicViewModel shared with the host
 * activity: a cached value is shown at once, and otherwise observers are registered and a fetch is
 * started. Confirm is enabled when isCheck is set, when the user scrolls to within 50dp of the
 * end, or when the content still fits the viewport 3 seconds after binding. Confirming ticks the
 * activity's check box, closes the dialog and, when isSubmit is true, calls the activity's submit.
 */
package com.dallalor.zenratia.ui.order.confirm

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.PublicViewModel

class OrderProtocolDialog(var activity: OrderConfirmActivity, var textID: String, var isCheck: Boolean, var isSubmit: Boolean = false) : Dialog(activity, R.style.bottomDialog), View.OnClickListener {
    /**
     * The ViewModel is scoped to the activity, so a protocol fetched while an earlier dialog was
     * open is still in protocolLiveData and is reused.
     */
    private val publicViewModel: PublicViewModel by lazy {
        ViewModelProvider(activity).get(PublicViewModel::class.java)
    }

    init {
        this.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
        }
        // The layout is set in init, before onCreate runs, so the findViewById calls in initData
        // and bindEvent can resolve its views.
        setContentView(R.layout.dialog_order_protocol)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        bindEvent()
    }

    private fun initData() {
        if (publicViewModel.protocolLiveData.value.isNullOrEmpty()) {
            // Both observers are bound to the activity's lifecycle, not the dialog's. Errors only
            // hide the spinner, and only when their type is "getProtocolInfo".
            publicViewModel.errorLiveData.observe(activity, Observer {
                if ("getProtocolInfo" == it.type) {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                }
            })
            publicViewModel.protocolLiveData.observe(activity, Observer {
                findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                fillData(it)
                findViewById<TextView>(R.id.tv_protocol_ok).visibility = View.VISIBLE
            })
            // The spinner is shown before the request starts so the data observer can hide it when
            // the text arrives.
            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
            publicViewModel.getProtocolInfo(textID)
        } else {
            LogUtil.writeDebug("本地已有协议")
            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
            fillData(publicViewModel.protocolLiveData.value.toString())
            findViewById<TextView>(R.id.tv_protocol_ok).visibility = View.VISIBLE
        }
        // With isCheck set, the button is enabled here without waiting for the scroll checks in
        // bindEvent.
        if (isCheck)
            findViewById<TextView>(R.id.tv_protocol_ok).isEnabled = true

    }

    private fun fillData(str: String?) {
        // Null or empty text leaves the WebView unloaded, and the confirm button is still made
        // visible by the callers.
        if (str.isNullOrEmpty()) return
        AppUtil.setWebView(findViewById(R.id.web_view))
        findViewById<WebView>(R.id.web_view).setOnLongClickListener {
            //不允许长按
            return@setOnLongClickListener true
        }
        findViewById<WebView>(R.id.web_view).isLongClickable = false
        // The text is passed through AppUtil.getPaperHtmlData and loaded as UTF-8 HTML with no
        // base URL.
        findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, AppUtil.getPaperHtmlData(str), "text/html", "utf-8", null)
    }
    private fun bindEvent() {
        findViewById<TextView>(R.id.tv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol_ok).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.dialog_root).setOnClickListener(this)
        val ed50 = activity.resources.getDimensionPixelSize(R.dimen.d_50dp)
        // Confirm is enabled once scrollY exceeds webHeight − viewportHeight − 50dp. For example,
        // a 2000px WebView, an 800px viewport and 50dp = 150px give a threshold of 1050px.
        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(View.OnScrollChangeListener { _, _, y, _, _ ->
            if (y >
                    findViewById<WebView>(R.id.web_view).height - findViewById<NestedScrollView>(R.id.scroll_view).height - ed50) {
                findViewById<TextView>(R.id.tv_protocol_ok).isEnabled = true
            }
        })
        // A WebView shorter than the viewport plus 50dp can never scroll past the threshold, so
        // after 3 s it is enabled here. The isShowing check skips dialogs already dismissed.
        findViewById<NestedScrollView>(R.id.scroll_view).postDelayed({
            if (this.isShowing) {
                if (findViewById<WebView>(R.id.web_view).height < findViewById<NestedScrollView>(R.id.scroll_view).height + ed50) {
                    findViewById<TextView>(R.id.tv_protocol_ok).isEnabled = true
                }
            } else LogUtil.writeDebug("已经关闭了")
        }, 3000)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_root, R.id.tv_close -> {
                dismiss()
            }
            R.id.tv_protocol_ok -> {
                // The activity's check box is ticked before dismissing, and submit runs only when
                // the dialog was opened with isSubmit.
                activity.findViewById<ImageView>(R.id.iv_check).isSelected = true
                dismiss()
                if (isSubmit)
                    activity.submit()

            }
        }
    }

}
