/*
 * Fetches a package catalog as raw JSON and parses its arrays into CatalogList groups. When
 * getSubProd is false, every group found is gathered into a CatalogPkgBean and published once;
 * when it is true, a single CatalogList is published instead. A non-200 code, a parse exception,
 * or finding nothing in sub-product mode posts "getSubProdCatalog" or "getPackProdCatalog",
 * depending on the mode.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.CatalogList
import com.dallalor.zenratia.net.RetrofitManager
import com.dallalor.zenratia.ui.product.detail.CatalogPkgBean
import org.json.JSONArray
import org.json.JSONObject

internal class PackProdCatalogBlock(
    private val viewModel: ProductViewModel,
    private val params: HashMap<String, String>, private val getSubProd: Boolean
) : suspend () -> Unit {
  override suspend fun invoke() {
    // This call runs before the try, so anything it throws is not caught below.
    val originData = viewModel.scalarsRepository.getPkgProdCatalog(params)
    // Records whether sub-product mode has already published a list, so later groups don't replace
    // it and the final check can detect that none was found.
    var catalog = false
    try {
      val root = JSONObject(originData)
      // optInt returns 0 when "code" is missing or not numeric, which falls into the else branch.
      val code = root.optInt("code")
      when (code) {
        200 -> {
          val catalogBean = CatalogPkgBean()
          // opt returns null when "data" is absent; null matches neither type, which leaves an
          // empty bean.
          val dataObj = root.opt("data")
          //This indicates that there is more than one catalog structure
          if (dataObj is JSONObject) {
            // When a products array is present, videos, documents and papers are never read.
            val dataItems = dataObj.opt("products")
            if (dataItems is JSONArray) {
              val catalogList = RetrofitManager.gson.fromJson<CatalogList>(dataItems.toString(), CatalogList::class.java)
              catalogList?.apply { catalogBean.products = this }
              // The count rises even if fromJson returned null, so it counts arrays found rather
              // than lists assigned.
              catalogBean.groupCount += 1
              if (getSubProd) {
                catalog = true
                viewModel.subProdCatalogLiveData.value = catalogList
              }
            } else {
              // Without products, the three groups are read independently; for example, videos
              // plus papers gives groupCount 2.
              val videosItesms_ = dataObj.opt("videos")
              if (videosItesms_ is JSONArray) {
                val catalogList = RetrofitManager.gson.fromJson<CatalogList>(videosItesms_.toString(), CatalogList::class.java)
                catalogList?.apply { catalogBean.videos = this }
                catalogBean.groupCount += 1
                if (getSubProd) {
                  catalog = true
                  viewModel.subProdCatalogLiveData.value = catalogList
                }
              }
              val docItems = dataObj.opt("documents")
              if (docItems is JSONArray) {
                val catalogList = RetrofitManager.gson.fromJson<CatalogList>(docItems.toString(), CatalogList::class.java)
                catalogList?.apply { catalogBean.documents = this }
                catalogBean.groupCount += 1
                // The !catalog check keeps an earlier videos list; papers follow the same rule, so
                // the priority is videos, then documents, then papers.
                if (getSubProd && !catalog) {
                  catalog = true
                  viewModel.subProdCatalogLiveData.value = catalogList
                }
              }
              val paperItems = dataObj.opt("papers")
              if (paperItems is JSONArray) {
                val catalogList = RetrofitManager.gson.fromJson<CatalogList>(paperItems.toString(), CatalogList::class.java)
                catalogList?.apply { catalogBean.papers = this }
                catalogBean.groupCount += 1
                if (getSubProd && !catalog) {
                  catalog = true
                  viewModel.subProdCatalogLiveData.value = catalogList
                }
              }
            }
          } else if (dataObj is JSONArray) {
            val catalogList = RetrofitManager.gson.fromJson<CatalogList>(dataObj.toString(), CatalogList::class.java)
            // Here groupCount only rises for a non-null list, unlike in the object branches.
            catalogList?.apply {
              catalogBean.datas = this
              catalogBean.groupCount += 1
              if (getSubProd) {
                catalog = true
                viewModel.subProdCatalogLiveData.value = catalogList
              }
            }
          }
          // Sub-product mode with nothing published, such as a data object with no known arrays,
          // is an error, and the bean is never published in that mode.
          if (getSubProd && !catalog) {
            viewModel.errorLiveData.value = "getSubProdCatalog"
          } else if (!getSubProd) {
            viewModel.catalogPkgBeanLiveData.value = catalogBean
          }
        }
        else -> {
          if (getSubProd) {
            viewModel.errorLiveData.value = "getSubProdCatalog"
          } else {
            viewModel.errorLiveData.value = "getPackProdCatalog"
          }
        }
      }
    } catch (e: Exception) {
      if (getSubProd) {
        viewModel.errorLiveData.value = "getSubProdCatalog"
      } else {
        viewModel.errorLiveData.value = "getPackProdCatalog"
      }
    }
  }

}
