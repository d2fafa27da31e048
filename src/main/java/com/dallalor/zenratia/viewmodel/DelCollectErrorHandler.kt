/*
 * Routes a throwable from a failed delete-collect request into the shared error LiveData under the
 * "delCollect" tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

/**
 * 删除收藏请求异常处理
 */
internal class DelCollectErrorHandler(private val viewModel: UserViewModel) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) =
        run {
            // Main-thread only, since value is set directly.
            viewModel.errorLiveData.value = LiveDataErrorBean("delCollect", p1)
        }

}
