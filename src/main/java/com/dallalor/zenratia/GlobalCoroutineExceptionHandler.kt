/*
 * A coroutine exception handler, found in a context under the CoroutineExceptionHandler key, that
 * logs each uncaught exception's full stack trace at debug level and does nothing else.
 */
package com.dallalor.zenratia

import com.dallalor.core.util.LogUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

class GlobalCoroutineExceptionHandler : CoroutineExceptionHandler {
    override val key: CoroutineContext.Key<*>
        get() = CoroutineExceptionHandler

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogUtil.writeDebug("未捕获协程全局异常：${LogUtil.getStackTraceString(exception)}")
    }
}
