/*
 * Creates an empty MutableLiveData for one page of MessageEntity results; it starts without a
 * value, so observers get nothing until a page is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.MessageEntity
import com.dallalor.zenratia.entity.PageDataEntity

internal object MsgListLiveDataInit : () -> MutableLiveData<PageDataEntity<MessageEntity>> {
    override fun invoke() = MutableLiveData<PageDataEntity<MessageEntity>>()
}
