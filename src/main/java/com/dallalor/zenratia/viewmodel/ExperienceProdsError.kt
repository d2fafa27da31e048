/*
 * Reports a failed experience-products request by toasting the throwable and publishing a tagged
 * error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

fun ProductsViewModel.handleExperienceProdsError(it: Throwable) {
    showErrorToast(it)
    errorLiveData.value = LiveDataErrorBean("getExperienceProds", it)
}
