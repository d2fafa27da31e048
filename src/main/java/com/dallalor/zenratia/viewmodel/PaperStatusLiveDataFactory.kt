/*
 * Each call creates a new MutableLiveData for a paper status entity, starting without a value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.PaperStatusEntity

object PaperStatusLiveDataFactory : () -> MutableLiveData<PaperStatusEntity> {
    override fun invoke(): MutableLiveData<PaperStatusEntity> {
        return MutableLiveData()
    }
}
