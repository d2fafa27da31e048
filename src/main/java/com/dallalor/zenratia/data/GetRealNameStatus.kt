/*
 * Fetches the current user's info, stores it in NetDataManager and posts a "real_name_status"
 * event on the default EventBus.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.zenratia.net.repository.UserRepository
import org.greenrobot.eventbus.EventBus

suspend fun getRealNameStatus(){
    try {
        val baseEntity = UserRepository.getInstance().myUserInfo()
        if(baseEntity.isSuccess && baseEntity.data != null){
            NetDataManager.setUserInfoBean(baseEntity.data)
            // The bean is stored before the event is posted, so subscribers can read the new data
            // when they react.
            EventBus.getDefault().post(EventEntity("real_name_status", null))
        }
    }catch (ex:Throwable){
        ex.printStackTrace()
    }
}
