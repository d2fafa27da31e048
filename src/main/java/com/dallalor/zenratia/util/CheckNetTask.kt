/*
 * Runs a two-stage network check while a non-cancelable-looking progress dialog is shown: first a
 * chain of requests to the app's own server (version, login, then user info and products only when
 * logged in), then the single reqBaiDu request. Before each request the shared CheckNetInterceptor
 * header maps are cleared, so whatever they hold afterwards belongs to the last request attempted.
 * After each stage the captured headers and elapsed server time are logged. The two success flags
 * then choose one of four toasts. It suspends, so it must run inside a coroutine.
 */
package com.dallalor.zenratia.util

import com.dallalor.core.base.BaseActivity
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.net.CheckNetInterceptor
import com.dallalor.zenratia.net.repository.CheckNetRepository

internal suspend fun checkNetTask(activity: BaseActivity) {
    LogUtil.writeDebug("开始检测-----")
    var internalSuccess = false
    var baiduSuccess = false
    activity.showProgressDialog(false)
    val start = AppUtil.getServerTime()
    try {
        // Clearing here means that if a later request throws, the maps still hold that failing
        // request's headers, which are then reported below.
        CheckNetInterceptor.reqHeader.clear()
        CheckNetInterceptor.respHeader.clear()
        val repository = CheckNetRepository.getInstance()
        repository.reqNewVersion()
        CheckNetInterceptor.reqHeader.clear()
        CheckNetInterceptor.respHeader.clear()
        repository.internalLogin()
        // Without a successful login, user info and products are skipped and the stage still
        // counts as successful.
        if (loginState) {
            CheckNetInterceptor.reqHeader.clear()
            CheckNetInterceptor.respHeader.clear()
            repository.reqUserInfo()
            CheckNetInterceptor.reqHeader.clear()
            CheckNetInterceptor.respHeader.clear()
            repository.reqUserProds()
        }
        LogUtil.writeDebug("内部域名全部都成功访问")
        internalSuccess = true
    } catch (e: Exception) {
        LogUtil.writeDebug("异常信息：$e")
        GlobalScopeNetManager.postLocalErrInfoToServer("检测网络异常：${e.message}")
    }
    val end = AppUtil.getServerTime()
    // An empty respHeader means no response was captured, so nothing is logged or reported for
    // this stage.
    if (CheckNetInterceptor.respHeader.isNotEmpty()) {
        LogUtil.writeDebug("请求信息：${CheckNetInterceptor.reqHeader}")
        LogUtil.writeDebug("响应信息：${CheckNetInterceptor.respHeader}")
        // The division by 1000.0 turns the difference into seconds; for example, 1000 to 3500
        // gives 2.5.
        LogUtil.writeDebug("本次耗时：${(end - start) / 1000.0}秒")
        if (!internalSuccess) {
            GlobalScopeNetManager.postLocalErrInfoToServer("检测网络请求信息：${CheckNetInterceptor.reqHeader},响应信息：${CheckNetInterceptor.respHeader}")
        }
    }
    CheckNetInterceptor.reqHeader.clear()
    CheckNetInterceptor.respHeader.clear()
    val start2 = AppUtil.getServerTime()
    try {
        CheckNetRepository.getInstance().reqBaiDu()
        baiduSuccess = true
    } catch (e: Exception) {
        LogUtil.writeDebug("异常信息：$e")
    }
    val end2 = AppUtil.getServerTime()
    LogUtil.writeDebug("请求信息：${CheckNetInterceptor.reqHeader}")
    LogUtil.writeDebug("响应信息：${CheckNetInterceptor.respHeader}")
    LogUtil.writeDebug("本次耗时：${(end2 - start2) / 1000.0}秒")
    activity.dismissProgressDialog()
    LogUtil.writeDebug("检测结束-----")
    // Both flags are checked first; the later branches only match when exactly one stage
    // succeeded.
    when {
        internalSuccess and baiduSuccess -> ToastUtil.showToastShort("您的网络一切正常")
        internalSuccess -> ToastUtil.showToastShort("能正常访问示例平台服务器")
        baiduSuccess -> ToastUtil.showToastShort("访问示例平台服务器存在问题，请切换网络，或者开关一下飞行模式,稍后再试")
        else -> ToastUtil.showToastShort("您的网络存在问题，建议切换网络")
    }
}
