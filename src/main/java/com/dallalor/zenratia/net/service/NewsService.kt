/*
 * Retrofit GET calls for news: catalog, paged article list and single article detail, each taking
 * its parameters as a query map under the Index/ paths.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.NewsBean
import com.dallalor.zenratia.bean.NewsDetailBean
import com.dallalor.zenratia.bean.PageListBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.RespArrDataEntity
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface NewsService {
    @GET("Index/catalog")
    suspend fun getNewsCatalog(@QueryMap params: Map<String, String>): RespArrDataEntity<DataBean>

    /**
     * The list comes as a PageListBean page, not a PageDataEntity.
     */
    @GET("Index/arclist")
    suspend fun getNewsList(@QueryMap params: Map<String, String>): BaseEntity<PageListBean<NewsBean>>

    @GET("Index/getArcById")
    suspend fun getNewsDetail(@QueryMap params: Map<String, String>): BaseEntity<NewsDetailBean>
}
