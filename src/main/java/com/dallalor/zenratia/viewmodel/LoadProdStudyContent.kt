/*
 * Loads study content for a product and spec, normalizes it and publishes it to
 * prodStudyContentLiveData. A price at or below zero marks the info free. A tree with no content
 * entries is cleared to null. Free or locally bought specs get every content entry unlocked. A
 * Throwable during processing goes to processRuntimeException, and a failed response is shown and
 * posted to errorLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.entity.ProdDetailEntity
import com.dallalor.zenratia.entity.ProdDetailInfo
import com.dallalor.zenratia.util.AppUtil

internal suspend fun StudyViewModel.loadProdStudyContent(prodID: String, specID: String) {
    val entity = studyRepository.getProdStudyContent(prodID, specID)
    if (entity.isSuccess()) {
        try {
            val bean: ProdDetailEntity? = entity.data
            val ifo: ProdDetailInfo? = bean?.info
            // Null info or an unparsable price string falls back to 0.0. For example, "abc"
            // becomes 0.0 and is marked free when info exists.
            val price: Double = try {
                ifo!!.price.toDouble()
            } catch (ignore: Exception) {
                0.0
            }
            // The 1e-8 threshold also catches negative prices, so "-5" parses to -5.0 and is
            // marked free. The null check skips a missing info.
            if (price < 0.00000001 && ifo != null) {
                ifo.isFree = true
            }

            /**
             * 是否存在资料列表
             */
            var isExistData = false
            // Walks all three nesting levels, and any single content entry sets the flag.
            entity.data?.contentList?.forEach {
                it.contentList?.forEach {
                    it?.content?.forEach {
                        isExistData = true
                    }
                }
            }
            // If no group holds a content entry, the whole list is posted as null rather than as
            // empty groups.
            if (!isExistData) {
                entity.data?.contentList = null
            }

            // Purchase state is looked up in the app-wide buyProds by spec ID, not product ID.
            val iBuy:Boolean = HlsApp.instance.buyProds.contains(specID)
            LogUtil.writeDebug("本地产品购买状态:$iBuy")

            // This runs after the emptiness check, so a list nulled above is skipped. Unlocking
            // sets isBuy to 1 on each entry.
            if (ifo?.isFree == true || iBuy) {
                entity.data?.contentList?.forEach {
                    it.contentList?.forEach {
                        it?.content?.forEach {
                            it.isBuy = 1
                        }
                    }
                }
            }
            prodStudyContentLiveData.value = entity.data
        } catch (e: Throwable) {
            processRuntimeException(e)
        }
    } else {
        AppUtil.showRespMsgAndCode(entity)
        errorLiveData.value = LiveDataErrorBean("getProdStudyContent", entity)
    }
}
