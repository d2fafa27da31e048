/*
 * Creates a new, empty MutableLiveData for one page of ProdIntroEntity items each time this
 * singleton is called as a function.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.ProdIntroEntity

object FreeProdsLiveDataFactory : () -> MutableLiveData<PageDataEntity<ProdIntroEntity>> {
    override fun invoke(): MutableLiveData<PageDataEntity<ProdIntroEntity>> {
        return MutableLiveData()
    }
}
