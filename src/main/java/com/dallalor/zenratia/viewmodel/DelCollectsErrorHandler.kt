/*
 * Publishes a failed batch delete as a throwable-bearing error on the shared error LiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 批量删除收藏请求异常处理
 */
internal class DelCollectsErrorHandler(private val viewModel: UserViewModel) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) =
        run {
            // Shares the "delCollect" tag with single-item delete errors, so one observer branch
            // handles both.
            viewModel.errorLiveData.value = LiveDataErrorBean("delCollect", p1)
        }

}
