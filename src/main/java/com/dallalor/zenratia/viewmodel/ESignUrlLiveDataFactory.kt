/*
 * Returns a new, empty MutableLiveData<String> on each call, visible only within this file.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

private object ESignUrlLiveDataFactory : () -> MutableLiveData<String> {
    override fun invoke(): MutableLiveData<String> = MutableLiveData()
}
