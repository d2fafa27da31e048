/*
 * Fetches news data for the UI: the catalog, paged lists, a single home-page item and one
 * article's detail. Each fetch builds a parameter map with NetPkgUtil, runs the repository call
 * through safeLaunch and publishes the result to its own LiveData. All requests share
 * errorLiveData, tagged with the request's name, for unsuccessful responses and thrown errors.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.NewsBean
import com.dallalor.zenratia.bean.NewsDetailBean
import com.dallalor.zenratia.bean.PageListBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.NewsRepository
import com.dallalor.zenratia.net.safeLaunch

class NewsViewModel:BaseViewModel() {
    /**
     * One repository instance is shared by every request in this view model.
     */
    private val newsRepository = NewsRepository.instance

    /**
     * Shared by all four requests; the tag string in each LiveDataErrorBean tells observers which
     * request failed.
     */
    val errorLiveData by lazy { MutableLiveData<LiveDataErrorBean>()  }

    val newsCatalogLiveData by lazy { MutableLiveData<ArrayList<DataBean>>()  }

    val newsListLiveData by lazy { MutableLiveData<PageListBean<NewsBean>>()  }

    val newsDetailLiveData by lazy { MutableLiveData<NewsDetailBean>()  }

    /**
     * Holds the first item of a one-item list request, or null when that list is empty.
     */
    val homeNewsLiveData by lazy { MutableLiveData<NewsBean>()  }

    /**
     * 功能描述: 获取资讯栏目
     * @param notzsb 对招生宝做筛选
     */
    fun getNewsCatalog(notzsb: Int = 0){
        val map=NetPkgUtil.generateMap(false)
        // The filter is sent as a string, so the default 0 is sent as "0".
        map["notzsb"] = notzsb.toString()
        viewModelScope.safeLaunch("getNewsCatalog",map) {
            block = {
                val entity = newsRepository.getNewsCatalog(map)
                if (entity.isSuccess() && !entity.data.isNullOrEmpty()) {
                    try {
                        newsCatalogLiveData.value = entity.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    // Also reached when the request succeeds but returns null or empty data, so
                    // observers never receive an empty catalog.
                    errorLiveData.value = LiveDataErrorBean("getNewsCatalog", entity)
                }
            }
            // Only this request also shows an error toast; the others just post to errorLiveData.
            onError = {
                errorLiveData.value = LiveDataErrorBean("getNewsCatalog", it)
                showErrorToast(it)
            }
        }
    }

    /**
     * 功能描述: 获取资讯列表
     */
    fun getNewsList(page: Int, catalog: String?, project: String?, area: String?, key: String? = null) {
        val map = NetPkgUtil.generateMap(false)
        // Null or empty filters are left out of the map entirely, so catalog "" sends no catalog
        // key at all.
        if (!catalog.isNullOrEmpty()) {
            map["catalog"] = catalog
        }
        if (!area.isNullOrEmpty()) {
            map["area"] = area
        }
        if (!project.isNullOrEmpty()) {
            map["project"] = project
        }
        if (!key.isNullOrEmpty()) {
            map["key"] = key
        }
        NetPkgUtil.generatePageParams(map, page, PAGE_SIZE)
        // This is written after generatePageParams, so "20" replaces any size entry that call put
        // in the map.
        map["size"] = "20"
        viewModelScope.safeLaunch("getNewsList", map) {
            block = {
                val entity = newsRepository.getNewsList(map)
                if (entity.isSuccess()) {
                    try {
                        newsListLiveData.value = entity.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    errorLiveData.value = LiveDataErrorBean("getNewsList", entity)
                }
            }
            onError = {
                errorLiveData.value = LiveDataErrorBean("getNewsList", it)
            }
        }
    }

    /**
     * 功能描述: 首页-资讯推荐播报部分
     *
     */
    fun getHomeNews(area: String?) {
        // This reuses the news-list endpoint rather than a separate home endpoint.
        val map = NetPkgUtil.generateMap(false)
        if (!area.isNullOrEmpty()) {
            map["area"] = area
        }
        // Page 1 with page size 1 asks for just the newest matching item for the home broadcast.
        NetPkgUtil.generatePageParams(map, 1, 1)
        viewModelScope.safeLaunch("getHomeNews", map) {
            block = {
                val entity = newsRepository.getNewsList(map)
                if (entity.isSuccess()) {
                    try {
                        val list = entity.data?.list
                        // A null data object or an empty list both publish null, so observers must
                        // handle a null item.
                        homeNewsLiveData.value = if (!list.isNullOrEmpty()) list[0] else null
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    errorLiveData.value = LiveDataErrorBean("getHomeNews", entity)
                }
            }
            onError = {
                errorLiveData.value = LiveDataErrorBean("getHomeNews", it)
            }
        }
    }

    /**
     * 功能描述: 资讯详情
     *
     */
    fun getNewsDetail(id: String) {
        val map = NetPkgUtil.generateMap(false)
        map["id"] = id
        // Unlike the other requests, no tag or parameter map is passed to safeLaunch here.
        viewModelScope.safeLaunch {
            block = {
                val entity = newsRepository.getNewsDetail(map)
                if (entity.isSuccess()) {
                    try {
                        newsDetailLiveData.value = entity.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    // Error beans use the same method-name tag as the other requests, so observers
                    // of the shared errorLiveData can tell detail failures apart.
                    errorLiveData.value = LiveDataErrorBean("getNewsDetail", entity)
                }
            }
            onError = {
                errorLiveData.value = LiveDataErrorBean("getNewsDetail", it)
            }
        }
    }

}
