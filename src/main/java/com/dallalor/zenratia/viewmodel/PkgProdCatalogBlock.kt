/*
 * Loads the package product catalog from the repository and posts it to catalogPkgBeanLiveData, or
 * posts the failed response to errorLiveData. The response data is either a map of named groups or
 * a bare list. Each non-empty group is converted through a Gson round trip into a CatalogList on
 * the matching field and counted in groupCount.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.core.util.ListUtil
import com.dallalor.zenratia.bean.CatalogList
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.ui.product.detail.CatalogPkgBean

suspend fun ProductViewModel.PkgProdCatalogBlock(params: HashMap<String, String>){
    val response = repository.getPkgProdCatalog(params)
    if (response.isSuccess) {
        val catalogList = CatalogPkgBean()
        val data = response.data
        if (data is Map<*, *>){
            // a "products" list takes the place of the video, document and paper groups
            if (data["products"] is List<*>){
                // An empty products list adds nothing, and because of the branch above it still
                // causes the other three keys to be skipped.
                if (!ListUtil.isEmpty(data["products"] as List<*>)){
                    // Serializing and parsing again turns Gson's untyped maps into typed
                    // CatalogList content.
                    val s = RetrofitManager.gson.toJson(data["products"])
                    catalogList.products  = RetrofitManager.gson.fromJson(s,CatalogList::class.java)
                    catalogList.groupCount++
                }
            }else{
                // The three groups are checked independently. If videos and papers are non-empty
                // and documents is empty, groupCount rises by 2.
                if (data["videos"] is List<*>
                    &&!ListUtil.isEmpty(data["videos"] as List<*>)){
                    val s = RetrofitManager.gson.toJson(data["videos"])
                    catalogList.videos  = RetrofitManager.gson.fromJson(s,CatalogList::class.java)
                    catalogList.groupCount++
                }
                if (data["documents"] is List<*>
                    &&!ListUtil.isEmpty(data["documents"] as List<*>)){
                    val s = RetrofitManager.gson.toJson(data["documents"])
                    catalogList.documents  = RetrofitManager.gson.fromJson(s,CatalogList::class.java)
                    catalogList.groupCount++
                }
                if (data["papers"] is List<*>
                    &&!ListUtil.isEmpty(data["papers"] as List<*>)){
                    val s = RetrofitManager.gson.toJson(data["papers"])
                    catalogList.papers  = RetrofitManager.gson.fromJson(s,CatalogList::class.java)
                    catalogList.groupCount++
                }
            }
        }else if (data is List<*>){
            val s = RetrofitManager.gson.toJson(data)
            catalogList.datas  = RetrofitManager.gson.fromJson(s,CatalogList::class.java)
            catalogList.groupCount++
        }
        // This is posted even when data is neither a map nor a list, in which case no group is
        // filled.
        catalogPkgBeanLiveData.value=catalogList
    }else{
        errorLiveData.value = response
    }
}
