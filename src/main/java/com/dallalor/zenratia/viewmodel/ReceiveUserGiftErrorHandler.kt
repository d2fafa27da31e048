/*
 * Handles a thrown error from the gift-receiving call by showing the view model's error toast,
 * then posting an error bean tagged receiveUserGift.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class ReceiveUserGiftErrorHandler(val model: UserViewModel) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        model.showErrorToast(it)
        model.errorLiveData.value = LiveDataErrorBean("receiveUserGift", it)
    }
}
