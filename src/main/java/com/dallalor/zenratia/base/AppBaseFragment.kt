/*
 * Base fragment with the same empty-or-error mapping and delayed refresh finish as
 * AppBaseActivity, plus a network check routed through the host activity. showEmptyOrError uses
 * network availability and the exception type to choose the text set on a LoadPageHolder and
 * whether it shows EMPTY or ERROR. Only being offline or hitting the network-exception branch
 * produces ERROR.
 */
package com.dallalor.zenratia.base

import android.view.View
import com.google.gson.JsonParseException
import com.dallalor.core.base.BaseActivity
import com.dallalor.core.base.BaseFragment
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.util.AppUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.net.SocketTimeoutException
import retrofit2.HttpException

/**
 * @Description:基础Fragment
 */
abstract class AppBaseFragment : BaseFragment() {
    /**
     * 设置异常空布局
     * @param loadPageHolder
     * @param errorBean
     */
    fun showEmptyOrError(loadPageHolder: LoadPageHolder?, errorBean: LiveDataErrorBean? = null) {
        // When offline, ERROR is set here and errorViewText is left as it was.
        if (NetworkUtil.isNetworkAvailable()) {
            if (errorBean?.ex == null) {
                loadPageHolder?.loadState =
                    LoadPageHolder.LoadState.EMPTY
            } else {
                val exMsg: String = errorBean.ex.toString()
                // The red check hint is made visible only for network errors; every other
                // exception branch hides it.
                val tvCheckMsgRed = loadPageHolder?.findViewById<View>(R.id.tv_empty_check)
                if (errorBean.ex is JsonParseException || AppUtil.isJsonParseException(
                        exMsg
                    )
                ) {
                    loadPageHolder?.emptyViewText = "数据解析异常"
                    tvCheckMsgRed?.visibility = View.GONE
                } else if (AppUtil.isNetException(exMsg)) {
                    tvCheckMsgRed?.visibility = View.VISIBLE
                    // The first match wins, so a SocketTimeoutException gets the timeout text even
                    // if AppUtil.isServerBusy would also match it. The HTTP text shows code() and
                    // message() from the retrofit exception.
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
                    // Leaving here keeps the ERROR state; the other branches fall through to
                    // EMPTY.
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
     * 检测网络
     */
    override fun checkNet() {
        super.checkNet()
        // The host is cast with as?, so a detached fragment, or a host that is not a BaseActivity,
        // passes null to AppUtil.checkNet.
        AppUtil.checkNet(activity as? BaseActivity)
    }

    /**
     * 延迟结束刷新
     * @param refresh_layout SmartRefreshLayout
     */
    protected fun delayFinishRefresh(refresh_layout: SmartRefreshLayout) {
        // Posts a task delayed by 500 ms that toasts when offline and then finishes the refresh,
        // whatever the network state.
        HlsApp.instance.mHandler?.postDelayed({
            if (!NetworkUtil.isNetworkAvailable()) {
                ToastUtil.showNetUnAvailableToast()
            }
            refresh_layout.finishRefresh()
        }, 500)
    }
}
