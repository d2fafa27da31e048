/*
 * Turns errors caught by view models into toast messages and, for runtime errors, into error
 * reports. processRuntimeException always shows the runtime toast. Unless AppUtil filters the
 * throwable, it builds a report in the shared exSb buffer and sends it to the server and to Bugly.
 * showErrorToast sorts a throwable by its type and by the text of its toString into parse,
 * network, HTTP, runtime or server-error toasts.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.ViewModel
import com.google.gson.JsonParseException
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.AppUtil
import com.tencent.bugly.crashreport.CrashReport
import java.net.SocketTimeoutException
import retrofit2.HttpException

open abstract class BaseViewModel : ViewModel() {


    /**
     * A null err does nothing. funName and params only add context to the report text.
     */
    fun processRuntimeException(err : Throwable? , funName: String? = null, params : Any? = null ){
        err?.run{
            try {
                this@BaseViewModel.showRuntimeToast()
                val stackTrace = LogUtil.getStackTraceString(this)
                val isFilter = AppUtil.isFilterException(this)
                if (!isFilter){
                    // exSb is reused across calls, so it is cleared first to keep an earlier
                    // report's text out of this one.
                    exSb.setLength(0)
                    if(funName!=null && funName.isNotEmpty() ){
                        exSb.append("方法名:${funName}参数:")
                        var p = ""
                        try{
                            // A String param is used as is and any other object is serialized with
                            // gson. A null param gives "无". If serialization fails, the error is
                            // swallowed and p keeps its initial value.
                            p = params?.let{ (it as? String)?:NetPkgUtil.gson.toJson(it) }?:"无"
                        }catch (e :Exception){
                        }
                        exSb.append(p)
                    }
                    exSb.append("异常：").append(stackTrace)
                    GlobalScopeNetManager.postLocalErrInfoToServer(exSb.toString(), "运行异常")
                    CrashReport.postCatchedException(this)
                }
            }
            catch (e : Throwable){
                // Failures while reporting are only printed, so this method never throws to its
                // caller.
                e.printStackTrace()
            }
        }
    }

    fun showErrorToast(err: Throwable?) {
        // The parse check runs first, so a JSON parse error never reaches the network branches.
        when ((err is JsonParseException) || AppUtil.isJsonParseException(err?.toString())) {
            true -> {
                ToastUtil.showToastShort("数据解析异常")
            }
            else -> {
                // This tests the text of err.toString(). For a null err that text is "null".
                when (AppUtil.isNetException(err.toString())) {

                    true -> {
                        if ((err is SocketTimeoutException)) {
                            ToastUtil.showToastShort("网络连接超时，请稍后重试")
                        } else if (AppUtil.isServerBusy(err)) {
                            ToastUtil.showToastShort("服务器繁忙，请重试！")
                        } else if ((err is HttpException)) {
                            val http_exception: HttpException? = err
                            // A 401 response shows no toast at all.
                            if (http_exception?.code() != 401) {
                                // For example, code 500 with message "Internal Server Error" gives
                                // "500 Internal Server Error".
                                val errorMessage = http_exception?.code().toString() + " " + http_exception?.message()
                                // Inner users get a long toast that also includes the response's
                                // error body.
                                if (HlsApp.instance.isInnerUser())
                                    ToastUtil.showToastLong("网络请求 HTTP $errorMessage,${http_exception?.response()?.errorBody()?.string()}")
                                else
                                    ToastUtil.showToastShort("网络请求 HTTP $errorMessage,请稍后重试")
                            }
                        } else {
                            when {
                                (err?.toString())?.contains("javax.net.ssl") ?: false -> {
                                    ToastUtil.showToastShort("网络ssl异常，请稍后重试")
                                }
                                (err?.toString())?.contains("UnknownHostException") ?: false -> {
                                    ToastUtil.showToastShort("未连接到服务器，请稍后重试")
                                }
                                else -> {
                                    ToastUtil.showToastShort("网络请求异常，请稍后重试")
                                }
                            }
                        }
                    }
                    else -> {
                        // Errors that are not network errors get the runtime toast if they look
                        // like runtime errors, and the generic server-error toast otherwise.
                        when ((err is RuntimeException) || AppUtil.showRuntimeException(err.toString())) {
                            true -> {
                                this@BaseViewModel.showRuntimeToast()
                            }
                            else -> {
                                ToastUtil.showServerErrorToast()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun showRuntimeToast() {
        ToastUtil.showToastShort("程序运行异常，请重新安装或联系管理员")
    }
    /**
     * Only processRuntimeException writes this buffer.
     */
    val exSb = StringBuilder()

}
