/*
 * Turns an error thrown by a collect request into a "collect"-tagged entry on the view model's
 * shared error LiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 收藏请求异常处理
 */
internal class CollectErrorHandler(private val viewModel: UserViewModel) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) =
        run {
            // Setting value rather than posting it requires the main thread.
            viewModel.errorLiveData.value =
                LiveDataErrorBean("collect", p1)
        }

}
