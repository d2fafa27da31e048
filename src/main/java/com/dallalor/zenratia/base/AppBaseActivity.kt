/*
 * Base activity that sets the screen orientation at creation, wires a shared back button, and maps
 * a failed load onto a LoadPageHolder. showEmptyOrError first checks the network, then sorts the
 * exception in a LiveDataErrorBean into a text and an EMPTY or ERROR state. delayFinishRefresh and
 * checkNet pair network checks with feedback to the user. A subclass that overrides bindEvent
 * without calling super loses the back button.
 */
package com.dallalor.zenratia.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.zenratia.A6072114656807.R
import com.google.gson.JsonParseException
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.net.SocketTimeoutException
import retrofit2.HttpException

/**
 * 基础Activity
 */
abstract class AppBaseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Only SCREEN_ORIENTATION_BEHIND is rewritten: pad layouts may rotate freely and all
        // others are locked to portrait. Any other declared orientation is kept, and this happens
        // before super.onCreate.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            // 判断自适应平板
            requestedOrientation = if (AppUtil.isFitPadUI(this)) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED//不限制屏幕方向
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//设置屏幕始终处于竖屏方式
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * 绑定事件
     */
    override fun bindEvent() {
        super.bindEvent()
        val tvTitleBack = findViewById<View>(R.id.iv_act_back)
        // The back view may be missing from a layout, and the null-safe call then skips the
        // wiring.
        tvTitleBack?.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * 设置异常空布局
     * @param loadPageHolder
     * @param errorBean
     */
    fun showEmptyOrError(
        loadPageHolder: LoadPageHolder?,
        errorBean: LiveDataErrorBean? = null
    ) {
        // Offline always gives ERROR, whatever errorBean holds; online, a null bean or a bean
        // without an exception gives EMPTY.
        if (NetworkUtil.isNetworkAvailable()) {
            if (errorBean?.ex == null) {
                loadPageHolder?.loadState =
                    LoadPageHolder.LoadState.EMPTY
            } else {
                val exMsg: String = errorBean.ex.toString()
                LogUtil.writeDebug("exMsg:$exMsg")
                val tvCheckMsgRed = loadPageHolder?.findViewById<View>(com.dallalor.zenratia.R.id.tv_empty_check)
                // The JSON check comes before the network checks, so a parse failure never shows a
                // network message; every branch except the network one ends in EMPTY.
                if (errorBean.ex is JsonParseException || AppUtil.isJsonParseException(
                        exMsg
                    )
                ) {
                    loadPageHolder?.emptyViewText = "数据解析异常"
                    tvCheckMsgRed?.visibility = View.GONE
                } else if (AppUtil.isNetException(exMsg)) {
                    tvCheckMsgRed?.visibility = View.VISIBLE
                    // The first match wins: an HttpException with code 404 and message "Not Found"
                    // gives "网络请求 HTTP 404 Not Found，请稍后重试", unless AppUtil.isServerBusy matched
                    // it first.
                    val errMsg: String = if (errorBean.ex is SocketTimeoutException) {
                        "网络连接超时，请稍后重试"
                    } else if (AppUtil.isServerBusy(errorBean.ex)) {
                        "服务器繁忙，请重试！"
                    } else if (errorBean.ex is HttpException) {
                        val exception: HttpException = errorBean.ex as HttpException
                        "网络请求 HTTP ${exception.code()} ${exception.message()}，请稍后重试"
                    } else if (exMsg.contains("javax.net.ssl")) {
                        "网络ssl异常，请稍后重试"
                    } else if (exMsg.contains("UnknownHostException")) {//java.net.UnknownHostException:Unable to resolve host "xxxxxxxx.xxxx": No address associated with hostname
                        "未连接到服务器，请稍后重试"
                    } else {
                        "网络请求异常，请稍后重试"
                    }
                    loadPageHolder?.errorViewText = errMsg
                    loadPageHolder?.loadState = LoadPageHolder.LoadState.ERROR
                    // Returning here stops the EMPTY assignment after the chain from overwriting
                    // ERROR.
                    return
                } else if (errorBean.ex is RuntimeException || AppUtil.showRuntimeException(exMsg)) {
                    tvCheckMsgRed?.visibility = View.GONE
                    loadPageHolder?.emptyViewText = "程序运行异常，请重新安装或联系管理员"
                } else {
                    tvCheckMsgRed?.visibility = View.GONE
                }
                loadPageHolder?.loadState = LoadPageHolder.LoadState.EMPTY
            }
        } else {
            loadPageHolder?.loadState = LoadPageHolder.LoadState.ERROR
        }
    }

    /**
     * 延迟结束刷新
     * @param refresh_layout SmartRefreshLayout
     */
    protected fun delayFinishRefresh(refresh_layout: SmartRefreshLayout) {
        // After 500 ms the refresh is finished, with an offline toast first if needed; if mHandler
        // is null nothing is posted and the layout keeps refreshing.
        HlsApp.instance.mHandler?.postDelayed({
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
            }
            refresh_layout.finishRefresh()
        }, 500)
    }

    /**
     * 检测网络是否可用
     */
    override fun checkNet() {
        super.checkNet()
        AppUtil.checkNet(mThis)
    }

}
