/*
 * Shows a PDF inside a WebView by loading a viewer page bundled in the app's assets, with the
 * document location appended as its query string, and offers a popup menu to download the file or
 * copy its link. Callers go through the companion start(), which checks the url and the network
 * and, for BaseActivity callers, storage permissions before launching with the url in the "arg"
 * extra and the title in "arg1". initView applies the WebView settings that the loadUrl in
 * initData depends on. onClick handles the back button, the popup and its items, which all share
 * the mPopWnd field with the popup's dismiss listener.
 */
package com.dallalor.zenratia.ui.myclass.file

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ftd.livepermissions.LivePermissions
import com.ftd.livepermissions.PermissionResult
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.util.UIUtil
import com.dallalor.zenratia.R
import com.dallalor.zenratia.ui.setting.PrivacySettingActivity
import com.dallalor.zenratia.util.AppUtil

class ClassPdfFileActivity : BaseActivity() {

    /**
     * Set in initData from the "arg" extra and read again by the download and copy actions;
     * reading it before initData runs throws UninitializedPropertyAccessException.
     */
    lateinit var pdfUrl: String

    override fun getLayoutResId(): Int = R.layout.activity_class_pdf_file

    override fun initView() {
        super.initView()
        val webSettings = findViewById<WebView>(R.id.web_view).settings
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        webSettings.allowFileAccessFromFileURLs = true
        webSettings.allowUniversalAccessFromFileURLs = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.displayZoomControls = false
    }

    override fun initData() {
        super.initData()
        // The title is optional; a null or empty one leaves the layout's title text, and ".pdf" is
        // removed anywhere it appears, e.g. "Notes.pdf" becomes "Notes".
        val title = intent.getStringExtra("arg1")
        if (null != title && title.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_title).text = title.replace(".pdf", "")
        }
        // The "!!" throws if the activity was started without "arg"; start() only launches with a
        // non-empty url.
        pdfUrl = intent.getStringExtra("arg")!!
        val url = if (pdfUrl.startsWith("http")) {
            "file:///android_asset/pdfexueshi/viewer.html?$pdfUrl"

        } else {
            "file:///android_asset/pdfexueshi/viewer.html?file://$pdfUrl"
        }
        findViewById<WebView>(R.id.web_view).loadUrl(url)
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<TextView>(R.id.tv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(this)
    }


    /**
     * The popup items register this activity as their listener in the iv_more branch, so their
     * clicks also land here.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.tv_back -> onBackPressed()
            R.id.view_shield -> {
                findViewById<View>(R.id.view_shield).visibility = View.GONE
                mPopWnd?.dismiss()
            }
            // Each tap inflates a fresh popup; the focusable flag, outside-touchable and a
            // background drawable let a touch outside dismiss it. The x offset of the full screen
            // width pushes it toward the right edge, and the negative 5dp y offset lifts it
            // slightly onto the title bar.
            R.id.iv_more -> {
                findViewById<View>(R.id.view_shield).visibility = View.VISIBLE
                val contentView =
                    layoutInflater.inflate(R.layout.popwnd_class_file, null)
                mPopWnd = PopupWindow(
                    contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true
                )
                mPopWnd!!.isOutsideTouchable = true

                mPopWnd!!.setBackgroundDrawable(BitmapDrawable())
                mPopWnd!!.showAsDropDown(
                    findViewById<RelativeLayout>(R.id.rl_act_title),
                    UIUtil.getDisplayMetrics(mThis).widthPixels,
                    -UIUtil.dp2px(
                        mThis, 5f
                    )
                )
                // Runs however the popup closes, including the dismiss calls in the shield and
                // item branches, so the reference is cleared and the shield hidden in every case.
                mPopWnd!!.setOnDismissListener {
                    mPopWnd = null
                    findViewById<View>(R.id.view_shield).visibility = View.GONE
                }
                contentView.findViewById<TextView>(R.id.tv_pop_download).setOnClickListener(this)
                contentView.findViewById<TextView>(R.id.tv_pop_copy).setOnClickListener(this)
            }
            R.id.tv_pop_download -> {
                mPopWnd?.dismiss()
                AppUtil.downloadFileByBrowser(mThis, pdfUrl)
            }
            R.id.tv_pop_copy -> {
                mPopWnd?.dismiss()
                AppUtil.copyText(mThis, pdfUrl, "文件链接")
            }
        }
    }

    // 声明mPopWnd为全局变量是为了把它隐藏掉
    var mPopWnd: PopupWindow? = null

    companion object {
        /**
         * An empty or null url only shows a toast, and without a network only the network toast is
         * shown; in both cases nothing is launched.
         */
        fun start(context: Context, url: String?, title:String? = null) {
            if (null == url || url.isEmpty()) {
                ToastUtil.showToastShort("文件地址不存在")

            } else {
                if (NetworkUtil.isNetworkAvailable()) {
                    // Only BaseActivity callers go through the permission steps; any other
                    // context, such as an application context, launches the viewer directly.
                    val activity: BaseActivity? = context as? BaseActivity
                    if (null != activity) {
                        // If either storage permission is reported as forbidden, the user is sent
                        // to the privacy settings screen with a toast instead of being asked
                        // again.
                        if (AppUtil.isForbidPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || AppUtil.isForbidPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        ) {
                            val intent =
                                Intent(activity, PrivacySettingActivity::class.java)
                            if (activity !is Activity) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            activity.startActivity(intent)
                            ToastUtil.showToastShort("请先打开存储权限")
                        } else {
                            // The result is observed with the activity as lifecycle owner; only
                            // Grant launches the viewer, while Rationale and Deny show the same
                            // toast.
                            LivePermissions(activity as AppCompatActivity).request(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            ).observe(activity) {
                                when (it) {
                                    is PermissionResult.Grant ->  {
                                        //已授权
                                        val intent = Intent(context, ClassPdfFileActivity::class.java)
                                        intent.putExtra("arg", url)
                                        intent.putExtra("arg1", title)
                                        context.startActivity(intent)
                                    }
                                    is PermissionResult.Rationale ->  ToastUtil.showToastShort("请打开存储权限")
                                    is PermissionResult.Deny ->  ToastUtil.showToastShort("请打开存储权限")
                                }
                            }
                        }
                    } else {
                       val intent = Intent(context, ClassPdfFileActivity::class.java)
                        intent.putExtra("arg", url)
                        intent.putExtra("arg1", title)
                        context.startActivity(intent)
                    }
                } else {
                    ToastUtil.showNetUnAvailableToast()
                }
            }
        }
    }
}
