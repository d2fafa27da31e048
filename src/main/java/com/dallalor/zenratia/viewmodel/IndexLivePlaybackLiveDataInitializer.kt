/*
 * Creates a fresh MutableLiveData for StudyIndexLiveBean on every call. It holds no value until
 * one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.StudyIndexLiveBean

object IndexLivePlaybackLiveDataInitializer : () -> MutableLiveData<StudyIndexLiveBean> {
    override fun invoke(): MutableLiveData<StudyIndexLiveBean> = MutableLiveData()
}
