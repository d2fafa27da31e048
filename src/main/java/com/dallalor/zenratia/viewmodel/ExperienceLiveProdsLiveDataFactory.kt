/*
 * Produces a new, empty MutableLiveData for a plain ArrayList of ProdIntroEntity, not a paged
 * result, on each call.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.ProdIntroEntity

object ExperienceLiveProdsLiveDataFactory : () -> MutableLiveData<ArrayList<ProdIntroEntity>> {
    override fun invoke(): MutableLiveData<ArrayList<ProdIntroEntity>> {
        return MutableLiveData()
    }
}
