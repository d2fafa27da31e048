/*
 * Each call returns a new MutableLiveData for a paper intro, starting with no value.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

import com.dallalor.zenratia.entity.PaperIntro

object PaperIntroLiveDataFactory : () -> MutableLiveData<PaperIntro> {
    override fun invoke(): MutableLiveData<PaperIntro> {
        return MutableLiveData()
    }
}
