/*
 * Sends a batch of callback requests in the background without blocking or reporting back to the
 * caller. Each entry is posted in list order on the IO dispatcher. Entries whose url does not
 * start with http are reported to the server as errors instead of being posted.
 */
package com.dallalor.zenratia.net

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.data.GlobalScopeNetManager
import com.dallalor.zenratia.entity.NetCallbackEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Suppress("BlockingMethodInNonBlockingContext")
object CallbackHttpUtil {

    fun callback(list: List<NetCallbackEntity>) {
        GlobalScope.launch(Dispatchers.IO) {
            kotlin.runCatching {
                for (i in list.indices) {
                    val item = list[i]
                    // Catching per entry means one failed post still lets the remaining callbacks
                    // be sent.
                    try {
                        if (item.url != null && item.url.startsWith("http")) {
                            val result = EHttpUtil.sendPost(
                                item.url,
                                item.paramsJsonObj?.toString(),
                                item.header
                            )
                            LogUtil.writeDebug("回调结果：$result")
                        } else {
                            GlobalScopeNetManager.postLocalErrInfoToServer("callback异常，url:${item.url},参数：${item.paramsJsonObj?.toString()}","callback异常")
                        }
                    } catch (e: Exception) {
                        LogUtil.writeDebug("回调异常：$e")
                    }
                }
            }.onFailure {
                // Covers failures outside the per-entry catch, which are only printed.
                it.printStackTrace()
            }
        }
    }

}
