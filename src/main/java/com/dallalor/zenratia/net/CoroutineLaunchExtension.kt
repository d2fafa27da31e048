/*
 * Launches coroutines whose failures are caught by a CoroutineExceptionHandler rather than
 * propagated unhandled. Each launcher builds a CoroutineCallback from the init lambda, runs its
 * block inside the new coroutine, and calls its onError from the handler. The safeLaunch overloads
 * differ only in how much context (function name, parameters) goes into the error report posted
 * through GlobalScopeNetManager. delayLaunch waits first and only forwards errors. IOScope
 * supplies a scope on the IO dispatcher.
 */
package com.dallalor.zenratia.net

import com.google.gson.JsonParseException
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.util.AppUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 安全的启动协程，并且配置全局异常捕获处理
 */
@DelicateCoroutinesApi
fun CoroutineScope.safeLaunch(init: CoroutineCallback.() -> Unit): Job {
    val callBack = CoroutineCallback().apply(init)

    val handler = CoroutineExceptionHandler { _, e ->
        //异步异常捕获后的处理
        val retStack = LogUtil.getStackTraceString(e)
        // An empty stack trace skips logging and reporting, but onError below still runs.
        if (retStack.isNotEmpty()) {
            // JSON parse failures get a fixed reason string; other errors get a null reason and
            // their full stack logged.
            val errReason = if (e is JsonParseException) {
                LogUtil.writeDebug("网络数据解析异常")
                "数据解析异常"
            } else {
                LogUtil.writeDebug("协程异常：$retStack")
                null
            }
            // AppUtil.isFilterException decides which exceptions are reported to the server.
            if (!AppUtil.isFilterException(e)) {
                GlobalScopeNetManager.postLocalErrInfoToServer("异常：$retStack", errReason)
            }
        }
        callBack.onError(e)
    }
    // GlobalScope.coroutineContext is empty, so this adds only the handler; job and dispatcher
    // come from the receiver scope, and the handler fires only when the exception is not passed up
    // to a parent Job.
    return launch(handler + GlobalScope.coroutineContext) {
        callBack.block()
    }
}

/**
 * 安全的启动协程，并且配置全局异常捕获处理
 */
@DelicateCoroutinesApi
fun CoroutineScope.safeLaunch(funName: String, init: CoroutineCallback.() -> Unit): Job {
    val callBack = CoroutineCallback().apply(init)

    val handler = CoroutineExceptionHandler { _, e ->
        val retStack = LogUtil.getStackTraceString(e)
        //异步异常捕获后的处理
        if (retStack.isNotEmpty()) {
            val errReason = if (e is JsonParseException) {
                LogUtil.writeDebug("网络数据解析异常")
                "数据解析异常"
            } else {
                LogUtil.writeDebug("协程异常：$retStack")
                null
            }
            if (!AppUtil.isFilterException(e)) GlobalScopeNetManager.postLocalErrInfoToServer(
                "方法名:$funName" + "异常：$retStack",
                errReason
            )
        }
        callBack.onError(e)
    }
    return launch(handler + GlobalScope.coroutineContext) {
        callBack.block()
    }
}

/**
 * 安全的启动协程，并且配置全局异常捕获处理
 */
@DelicateCoroutinesApi
fun CoroutineScope.safeLaunch(
    funName: String,
    params: Any?,
    init: CoroutineCallback.() -> Unit
): Job {
    val callBack = CoroutineCallback().apply(init)

    val handler = CoroutineExceptionHandler { _, e ->
        val retStack = LogUtil.getStackTraceString(e)
        //异步异常捕获后的处理
        val paramStr = try {
            if (params != null) {
                if (params is String) {
                    params
                } else {
                    NetPkgUtil.gson.toJson(params)
                }
            } else {
                "无"
            }
        } catch (ex: Exception) {
            ""
        }
        if (retStack.isNotEmpty()) {
            val errReason = if (e is JsonParseException) {
                LogUtil.writeDebug("网络数据解析异常")
                "数据解析异常"
            } else {
                LogUtil.writeDebug("协程异常：$retStack")
                null
            }
            // For example, funName "getHomeNews" with a MalformedJsonException stack gives (!true
            // || false), which is false, so nothing is posted.
            if (!AppUtil.isFilterException(e) && (!(retStack
                    .contains("MalformedJsonException")) || funName != "getHomeNews")
            ) GlobalScopeNetManager.postLocalErrInfoToServer(
                "方法名:$funName" + ",参数:" + paramStr +
                        "异常：$retStack",
                errReason
            )
        }
        callBack.onError(e)
    }
    return launch(handler + GlobalScope.coroutineContext) {
        callBack.block()
    }
}

@DelicateCoroutinesApi
fun CoroutineScope.delayLaunch(
    timeMills: Long, init: CoroutineCallback.() -> Unit
): Job {
    // Checked before launching, so the caller gets the exception directly; zero passes.
    if (timeMills < 0) {
        throw IllegalStateException("timeMills must be positive")
    }
    val callBack = CoroutineCallback().apply(init)

    val handler = CoroutineExceptionHandler { _, e ->
        //异步异常捕获后的处理
        callBack.onError(e)
    }
    return launch(handler + GlobalScope.coroutineContext) {
        // delay is cancellable, so cancelling the Job before it elapses skips the block.
        delay(timeMills)
        callBack.block()
    }
}

/**
 * SupervisorJob keeps one child's failure from cancelling its siblings, and lets each child's own
 * handler receive its error.
 */
fun IOScope(): CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
