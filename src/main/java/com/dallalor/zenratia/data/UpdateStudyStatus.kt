/*
 * Builds a base request map, adds the status when one is given, and sends it to the user
 * repository; a failure is printed instead of being thrown.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.UserRepository

suspend fun updateStudyStatus(status: String?) = try {
    val map = NetPkgUtil.generateMap()
    // A null or empty status leaves the key out of the map rather than sending a blank value.
    status?.run {
        if (isNotEmpty())
            map["status"] = this
    }
    UserRepository.instance.updateStudyStatus(map)
} catch (throwable: Throwable) {
    throwable.printStackTrace()
}
