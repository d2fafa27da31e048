/*
 * Reports a thrown message pop list failure as an error tagged "getMsgPopList", without showing a
 * toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal class MsgPopListErrorHandler(
    private val viewModel: ProductsViewModel
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        viewModel.errorLiveData.value = LiveDataErrorBean("getMsgPopList", throwable)
    }
}
