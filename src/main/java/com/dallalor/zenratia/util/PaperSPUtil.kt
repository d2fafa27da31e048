/*
 * Keeps exam answers cached in the private "paper_net" preferences file, resends them to the
 * server, and then asks the server to refresh scores for the affected cards. init must run first,
 * because every method reads the lateinit context. submitLocalAnswer walks all stored values,
 * parses each as a ReqSubmitKaoShiAnswerBean, submits valid ones on IO coroutines, and removes an
 * entry once the server reports success. A shared counter calls refreshPaper only after every
 * entry has been accounted for, whether it was skipped, failed or succeeded. The remaining methods
 * are thin wrappers over the same preferences file.
 */
package com.dallalor.zenratia.util

import android.content.Context
import android.content.SharedPreferences
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.ReqSubmitKaoShiAnswerBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.KaoShiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

object PaperSPUtil {
    private const val SHARED_PREFERENCES_NAME = "paper_net"
    lateinit var context: Context
    fun init(
        c: Context
    ) {
        this.context = c
    }

    fun submitLocalAnswer() {
        val sharePrefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
        // Snapshot of every key/value pair in the file; values may be of any stored type, so
        // non-strings are filtered out below.
        val all: MutableMap<String, *>? = sharePrefs?.all
        if (!all.isNullOrEmpty()) {
            val cardSet = HashSet<String>()
            // Each value must lead to exactly one markHandled call so that the counter lands
            // exactly on this size.
            val size = all.values.size
            if (size > 0) {
                // Atomic because markHandled runs both on this thread and on IO coroutine threads.
                val index = AtomicInteger(0)
                // once every stored answer has been handled, refresh the scores
                val markHandled = {
                    if (index.incrementAndGet() == size) {
                        LogUtil.writeDebug("提交完成本地答案")
                        // A null mHandler makes the safe call skip the refresh entirely. Example:
                        // with 3 values, one unparsable and two submitted, the skip counts 1
                        // synchronously and the two coroutines bring the count to 2 and then 3;
                        // only that third call posts refreshPaper, 2000 ms later.
                        HlsApp.getInstance().mHandler?.postDelayed({
                            refreshPaper(cardSet)
                        }, 2000)
                    }
                }
                all.values.forEach {
                    // Records whether a coroutine now owns this entry's markHandled call; if none
                    // was launched, the call is made synchronously at the end of this iteration.
                    var launched = false
                    // Non-string values such as ints, booleans or sets cast to null and are
                    // counted as handled without a request.
                    val str = it as? String
                    LogUtil.writeDebug("---------str:${str}")
                    if (str != null && str.isNotEmpty()) {
                        var fromJson: ReqSubmitKaoShiAnswerBean? = null
                        try {
                            fromJson = NetPkgUtil.gson.fromJson<ReqSubmitKaoShiAnswerBean>(
                                str,
                                ReqSubmitKaoShiAnswerBean::class.java
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        fromJson?.also { body ->
                            val cardID = body.cardID
                            if (!cardID.isNullOrEmpty()) {
                                // Added on the calling thread before launch, so the set already
                                // holds every card by the time the counter reaches size; two
                                // answers for the same card yield one refresh.
                                cardSet.add(cardID)
                                launched = true
                                GlobalScope.launch(Dispatchers.IO) {
                                    try {
                                        val submitBean =
                                            KaoShiRepository.getInstance().submitKaoShiAnswer(body)
                                        if (submitBean.isSuccess) {
                                            // Removes the key formed by concatenating cardID and
                                            // exerciseID; an entry stored under any other key
                                            // stays and is resent on the next call. A failed
                                            // response or an exception also leaves the entry in
                                            // place.
                                            removeKey(body.cardID + body.exerciseID)
                                            LogUtil.writeDebug("已经提交成功,移除本地答案")
                                        }

                                    } catch (e: Exception) {
                                        LogUtil.writeDebug("异常了:", e)
                                    }
                                    // Reached after success, failure or exception, so a network
                                    // error still counts toward size.
                                    markHandled()
                                }
                            }

                        }

                    }
                    if (!launched) markHandled()
                }
            }
        }
    }


    /**
     * Launches one independent IO coroutine per distinct card; results are only logged, and failed
     * refreshes are not retried.
     */
    fun refreshPaper(cardSet: HashSet<String>) {
        LogUtil.writeDebug("准备刷新分数:$cardSet")
        cardSet.forEach {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // Each card gets a fresh map, so one request's cardID never appears in
                    // another's params.
                    val params = NetPkgUtil.generateMap(true)
                    params["cardID"] = it
                    val submitBean =
                        KaoShiRepository.getInstance().refreshPaperEvaluation(params)
                    if (submitBean.isSuccess) {
                        LogUtil.writeDebug("刷新分数成功")
                    }

                } catch (e: Exception) {
                    LogUtil.writeDebug("异常了:", e)
                }
            }
        }
    }


    /**
     * @description 获取SharedPreferences
     */
    fun getSharedPreferences(): SharedPreferences {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }


    /**
     * @description 清除里面所有数据
     */
    @JvmStatic
    fun clear() {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * @description 存数据
     * @param value 数据
     */
    @JvmStatic
    fun saveString(key: String, value: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    /**
     * @description 取数据
     * @param default 默认值
     */
    @JvmStatic
    fun getString(key: String, default: String = ""): String {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, default) ?: ""
    }


    /**
     * @description 移除key对应的数据
     * @param key 删除数据的key
     */
    @JvmStatic
    fun removeKey(key: String) {
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(key).apply()
    }
}
