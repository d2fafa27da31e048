/*
 * Writes debug logs only while loggingEnabled is set, and builds each message lazily.
 */
package com.dallalor.zenratia.util

import android.util.Log

object ELogUtil {

    var loggingEnabled = false

    var testNumber = 0

    /**
     * Because logging is switched off first, the lambda never runs, so getTestLog isn't called and
     * testNumber stays unchanged.
     */
    fun test(){
        loggingEnabled = false

        log { "测试日志" + getTestLog() }

        if(loggingEnabled){
            Log.d("ELogUtil","测试日志----------")
        }
    }

    fun getTestLog():String{
        Log.d("ELogUtil","getTestLog执行了")
        return  "getTestLog" + testNumber++
    }

    inline fun log(messageBuilder: () -> String){
        if(loggingEnabled){
            Log.d("ELogUtil",messageBuilder.invoke())
        }
    }


}
