/*
 * Loads one-to-one catalog groups, fills each slot's date from its group name and its display
 * hours from its begin and end timestamps, then publishes the groups to oneToOneLiveData.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.TimeUtil

suspend fun ProductViewModel.get1To1ProdCatalogRequest(map: HashMap<String, String>) {
    val data = repository.get1To1ProdCatalog(map)
    // A null or empty list counts as failure and posts the same tag that the exception handler
    // uses.
    if (data.isSuccess && !data.data.isNullOrEmpty()) {
        // Each slot takes its group's name as date and gets its begin/end hours formatted
        for (event in data.data) {
            for (bean in event.list) {
                bean.date = event.groupName
                bean.beginHour = TimeUtil.getHmFormatStr(TimeUtil.date2TimeStamp(bean.beginTime, "yyyy-MM-dd HH:mm:ss"))
                bean.endHour = TimeUtil.getHmFormatStr(TimeUtil.date2TimeStamp(bean.endTime, "yyyy-MM-dd HH:mm:ss"))
            }
        }
        oneToOneLiveData.value = data.data
    } else {
        errorLiveData.value = "get1To1ProdCatalog"
    }
}
