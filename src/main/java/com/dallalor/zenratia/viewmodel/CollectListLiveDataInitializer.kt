/*
 * Produces a fresh MutableLiveData for a page of collect entities on each invoke, so every caller
 * gets its own unshared holder.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.CollectEntity
import com.dallalor.zenratia.entity.PageDataEntity

/**
 * 用于初始化收藏分页列表的数据流
 */
internal object CollectListLiveDataInitializer :
    Function0<MutableLiveData<PageDataEntity<CollectEntity>>> {
    override fun invoke(): MutableLiveData<PageDataEntity<CollectEntity>> {
       return MutableLiveData()
    }
}
