/*
 * Used as a (key, value) callback that logs each pair and sets it as a request header on the given
 * HttpURLConnection.
 */
package com.dallalor.zenratia.util

import com.dallalor.core.util.LogUtil
import java.net.HttpURLConnection

internal class InterceptRequestImageLambda(private val connection: HttpURLConnection) : (String, String) -> kotlin.Unit {
    override fun invoke(key: String, value: String) {
        LogUtil.writeDebug("key:$key,value:$value")
        // setRequestProperty replaces any earlier value for the same key.
        connection.setRequestProperty(key, value)
    }

}
