/*
 * Fetches one page of activity products for the current project and area and publishes it to the
 * view model's LiveData. When invoked with a CoroutineCallback, it registers two things: a block
 * that picks a repository call by activity type, and an error handler for thrown failures. For
 * types 2 and 3, products are filtered by expiry against server time before publishing, while type
 * 1 is published as returned. Each failure path posts a LiveDataErrorBean tagged
 * getActivityProdList to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.TimeUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.util.AppUtil

internal class ActivityProdListCallback(
    private val activityType: Int, private val viewModel: ProductsViewModel,
    private val page: Int, private val size: Int
) : (CoroutineCallback) -> Unit {
    override fun invoke(safeLaunch: CoroutineCallback) {
        safeLaunch.setBlock {
            val projID = HlsApp.getProjID()
            val areaID = HlsApp.getAreaID()
            // Types 1, 2 and 3 map to the recommended, group-buy and flash-sale lists. Any other
            // value yields null, so the block ends without posting anything.
            val baseEntity = when (activityType) {
                1 -> viewModel.repository.getRecommendProdList(
                    projID, areaID, page, size
                )
                2 -> viewModel.repository.getGroupbuyProducts(
                    projID, areaID, page, size
                )
                3 -> viewModel.repository.getFlashSaleProducts(
                    projID, areaID, 0, page, size
                )
                else -> null
            }
            if (baseEntity != null) {
                val pageData = baseEntity.data
                val prodEntityList = pageData?.data
                // A failed response or a missing or empty product list is reported as an error
                // before any filtering takes place.
                if (!baseEntity.isSuccess || prodEntityList.isNullOrEmpty()) {
                    viewModel.errorLiveData.value =
                        LiveDataErrorBean("getActivityProdList", baseEntity)
                    return@setBlock
                }
                try {
                    if (activityType != 1) {
                        val pageData = baseEntity.data
                        val prodEntityList = pageData.data
                        if (prodEntityList != null) {
                            val serverTime: Long = AppUtil.serverTime
                            // Drop products that have expired (or will within 2 seconds)
                            for (i: Int in prodEntityList.size - 1 downTo 0) {
                                val prodEntity = prodEntityList[i]
                                val endTimeTimeStamp: Long =
                                    TimeUtil.date2TimeStamp(prodEntity.endTime)
                                // A timestamp of zero or less is always kept. Example: with
                                // serverTime 10000 and endTime 11500, 11500 - 2000 = 9500, which
                                // is less than 10000, so the product is dropped.
                                if (endTimeTimeStamp > 0 && serverTime > endTimeTimeStamp - 2000) {
                                    LogUtil.writeDebug("移除" + prodEntity.prodName + "，过期时间:" + prodEntity.endTime)
                                    prodEntityList.removeAt(i)
                                }
                            }
                        }
                    }
                    val pageDataEntity = baseEntity.data
                    val prodEntityList1 = pageDataEntity?.data
                    // Filtering may have emptied the list, in which case an error is posted
                    // instead of an empty page.
                    if (pageDataEntity != null && !prodEntityList1.isNullOrEmpty()) {
                        viewModel.activityProdsLiveData.value = baseEntity.data
                    } else {
                        viewModel.errorLiveData.value =
                            LiveDataErrorBean("getActivityProdList", baseEntity)
                    }
                } catch (e: Exception) {
                    viewModel.processRuntimeException(e)
                }
            }
        }
        safeLaunch.setOnError { e: Throwable ->
            viewModel.errorLiveData.value = LiveDataErrorBean("getActivityProdList", e)
        }
    }
}
