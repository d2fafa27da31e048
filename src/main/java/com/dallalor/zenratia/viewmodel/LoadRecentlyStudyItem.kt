/*
 * Fetches the most recently studied item and publishes it to recentlyStudyLiveData only when
 * contentID, prodID and prodSpecsDetailID are all non-null and non-empty. Otherwise nothing is
 * posted and no error is raised. A failed response goes to errorLiveData without a toast.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean

internal suspend fun StudyViewModel.loadRecentlyStudyItem() {
    val nEntity = studyRepository.getRecentlyStudyItem()
    if (nEntity.isSuccess()) {
        if (nEntity.data?.contentID != null && nEntity.data!!.contentID?.isNotEmpty()!!
            && nEntity.data?.prodID != null && nEntity.data!!.prodID?.isNotEmpty()!!
            && nEntity.data?.prodSpecsDetailID != null && nEntity.data!!.prodSpecsDetailID?.isNotEmpty()!!) {
            try {
                // Copies the name and main diagram from the nested prodInfo onto top-level fields
                // before posting. Both become null when prodInfo is null.
                nEntity.data!!.prodName = nEntity.data!!.prodInfo?.prodName
                nEntity.data!!.prodLogo = nEntity.data!!.prodInfo?.prodMainDiagram
                recentlyStudyLiveData.value = nEntity.data
            } catch (e: Exception) {
                processRuntimeException(e)
            }
        }
    } else {
        errorLiveData.value = LiveDataErrorBean("getRecentlyStudyItem", nEntity)
    }
}
