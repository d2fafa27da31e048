/*
 * Each call returns a new, empty MutableLiveData for a DocDetailEntity.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.DocDetailEntity

object DocDetailLiveDataFactory : () -> MutableLiveData<DocDetailEntity> {
    override fun invoke() = MutableLiveData<DocDetailEntity>()
}
