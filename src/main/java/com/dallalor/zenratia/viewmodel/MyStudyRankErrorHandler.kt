/*
 * Shows a toast for a thrown study-rank failure and posts a getMyStudyRank error.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

// 获取我学习的排行榜错误
internal fun StudyViewModel.onMyStudyRankError(it: Throwable) {
    showErrorToast(it)
    errorLiveData.value = LiveDataErrorBean("getMyStudyRank",it)
}
