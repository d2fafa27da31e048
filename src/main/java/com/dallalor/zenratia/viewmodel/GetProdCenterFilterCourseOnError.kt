/*
 * Error handler for the filter-course request that shows an error toast and posts the throwable to
 * errorLiveData under the getProdCenterFilterCourse tag.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

class GetProdCenterFilterCourseOnError(private val viewModel: ProductsViewModel) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        viewModel.showErrorToast(error)
        viewModel.errorLiveData.value = LiveDataErrorBean("getProdCenterFilterCourse", error)
    }
}
