/*
 * Passes the given parameter map to UserRepository.readMessages and discards both the response and
 * any thrown error.
 */
package com.dallalor.zenratia.data

import com.dallalor.zenratia.net.repository.UserRepository
import java.util.HashMap

suspend fun readMessages(params: HashMap<String, String>){
    try {
        val baseEntity = UserRepository.getInstance().readMessages(params)
        if (baseEntity.isSuccess){

        }
    } catch (_: Throwable) {

    }
}
