/*
 * Creates an empty MutableLiveData for a single MessageEntity, with no value until one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.MessageEntity

internal object MsgDetailLiveDataInit : () -> MutableLiveData<MessageEntity> {
    override fun invoke() = MutableLiveData<MessageEntity>()
}
