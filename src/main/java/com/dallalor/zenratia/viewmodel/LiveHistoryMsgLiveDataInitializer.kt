/*
 * Factory for a MutableLiveData holding a PageDataEntity of ChatMsgHistoryBean. Each call returns
 * a separate instance that holds no value until one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ChatMsgHistoryBean
import com.dallalor.zenratia.entity.PageDataEntity

object LiveHistoryMsgLiveDataInitializer : () -> MutableLiveData<PageDataEntity<ChatMsgHistoryBean>> {
    override fun invoke(): MutableLiveData<PageDataEntity<ChatMsgHistoryBean>> = MutableLiveData()
}
