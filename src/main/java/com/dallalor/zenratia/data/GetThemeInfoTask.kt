/*
 * Loads the theme for an exam and area and removes banners outside their valid time. It caches the
 * result as JSON in memory and under "theme_info" in SP storage, then preloads launch-ad images.
 * The "theme_info" event is posted and reqThemeIng is cleared after every outcome, so listeners
 * always get a callback.
 */
package com.dallalor.zenratia.data

import com.dallalor.core.data.EventEntity
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ThemeHelper
import com.dallalor.zenratia.bean.ThemeInfoBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SPNetDataUtil
import org.greenrobot.eventbus.EventBus

/**
 * 皮肤接口
 */
internal suspend fun getThemeInfoTask(examID: String, area: String) {
    try {
        // Pad layouts and night mode request only flag "1"; otherwise the longer flag set is sent.
        val flag = if (!AppUtil.isFitPadUI() && !ThemeHelper.isNightMode) "1_2_3_5" else "1"
        val entity = NetDataManager.productsRepository.getTheme(examID, flag, area)
        if (entity.isSuccess) {
            NetDataManager.themeBean = entity.data
            if (NetDataManager.themeBean != null) {
                val bannerArr = NetDataManager.themeBean?.banner
                if (bannerArr?.isNotEmpty()==true) {
                    // Walks backwards so removeAt(i) never shifts indices still to visit; with
                    // three banners, removing index 2 leaves 0 and 1 in place.
                    for (i in bannerArr.size - 1 downTo 0) {
                        val item = bannerArr[i]
                        if (!ThemeInfoBean.isValidTime(item)) {
                            // 不在有效时间内的 移除掉
                            bannerArr.removeAt(i)
                        }
                    }
                }
                val newData = NetPkgUtil.gson.toJson(NetDataManager.themeBean)
                // Storage is rewritten only when the filtered theme's JSON differs from the cached
                // string.
                if (!(NetDataManager.themeStr == newData)) {
                    SPNetDataUtil.saveString("theme_info", newData)
                    NetDataManager.themeStr = newData
                }
            } else {
                // A successful reply without data clears both the memory and the storage copy.
                NetDataManager.themeStr = null
                SPNetDataUtil.removeKey("theme_info")
            }

            // 这里 去预加载一下
            if (NetDataManager.themeBean?.ad?.isNotEmpty() == true) {
                NetDataManager.themeBean?.ad?.apply {
                    for (item in this) {
                        // A per-item try means one ad with an empty picUrl list does not stop the
                        // remaining preloads.
                        try {
                            LogUtil.writeDebug("预加载启动页图片")
                            ImgLoader.preload(item.picUrl[0].path)
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        LogUtil.writeDebug("异常了:", e)
    }
    EventBus.getDefault().post(EventEntity("theme_info", null))
    NetDataManager.reqThemeIng = false
}
