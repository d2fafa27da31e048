/*
 * Passes a getPaperParse failure to showErrorToast, then posts it tagged to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

fun KaoShiViewModel.onLoadPaperParseError(it : Throwable) {
    this.showErrorToast(it)
    errorLiveData.value = LiveDataErrorBean("getPaperParse", it)
}
