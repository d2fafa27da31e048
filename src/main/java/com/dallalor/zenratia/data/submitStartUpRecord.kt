/*
 * Records an app launch on the server when a network is available, adding the client type, Android
 * release and app version name to the base request map before sending it.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.util.ApplicationUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.StudyRepository
import com.dallalor.zenratia.util.AppUtil

/**
 * 提交APP启动记录
 */
suspend fun submitStartUpRecord() {
    try {
        if (com.dallalor.core.util.NetworkUtil.isNetworkAvailable()) {
            val reqConfig = NetPkgUtil.generateMap()
            reqConfig["client"] = AppUtil.getClient()
            // For example, a device running Android 13 sends "android 13".
            reqConfig["sysVersionCode"] = "android " + android.os.Build.VERSION.RELEASE
            reqConfig["appVersionCode"] =
                ApplicationUtil.getAppVersionName(HlsApp.instance)
            StudyRepository.instance.saveUserLoginRecord(reqConfig)
        }
    } catch (e: java.lang.Exception) {
    }
}
