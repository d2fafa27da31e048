/*
 * Forwards news requests to NewsService on Dispatchers.IO, returning each response unchanged, in
 * the same way as the homework repository. The service is read from RetrofitNewsManager's
 * newsService when the single shared instance is created.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.NewsBean
import com.dallalor.zenratia.bean.NewsDetailBean
import com.dallalor.zenratia.bean.PageListBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.net.RetrofitNewsManager
import com.dallalor.zenratia.net.service.NewsService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NewsRepository {

    companion object {
        val instance: NewsRepository = NewsRepository()
        @JvmName("instanceOf")
        fun getInstance() = instance
    }

    val newsService: NewsService = RetrofitNewsManager.newsService

    /**
     * The catalog comes back as RespArrDataEntity, while the list and detail calls return
     * BaseEntity.
     */
    suspend fun getNewsCatalog(params: Map<String, String>): RespArrDataEntity<DataBean> =
        withContext(Dispatchers.IO) { newsService.getNewsCatalog(params) }

    /**
     * The params map goes to the service as given.
     */
    suspend fun getNewsList(params: Map<String, String>): BaseEntity<PageListBean<NewsBean>> =
        withContext(Dispatchers.IO) { newsService.getNewsList(params) }

    suspend fun getNewsDetail(params: Map<String, String>): BaseEntity<NewsDetailBean> =
        withContext(Dispatchers.IO) { newsService.getNewsDetail(params) }
}
