/*
 * Declares Retrofit suspend GET calls in which the caller supplies each target address through the
 * @Url argument, which Retrofit resolves against the client's base URL. The news calls forward a
 * free-form query map. The two WeChat calls name every query key and parse the reply directly into
 * their own beans, not into the shared envelope types.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.DataBean
import com.dallalor.zenratia.bean.GetWxTokenBean
import com.dallalor.zenratia.bean.NewsBean
import com.dallalor.zenratia.bean.NewsDetailBean
import com.dallalor.zenratia.bean.PageListBean
import com.dallalor.zenratia.bean.WxUserInfo
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.RespArrDataEntity
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 请求不需要加密的API
 * **/
interface NoEncryptService {

    /**
     * 获取新闻列表
     * **/
    @GET
    suspend fun getNewsList(@Url url:String, @QueryMap p:Map<String,String>):BaseEntity<PageListBean<NewsBean>>

    /**
     * 获取新闻详情
     * **/
    @GET
    suspend fun getNewsDetail(@Url url:String, @QueryMap p:Map<String,String>):BaseEntity<NewsDetailBean>

    /**
     * 获取新闻分类列表
     * **/
    @GET
    suspend fun getNewsCatalog(@Url url:String, @QueryMap p:Map<String,String>):RespArrDataEntity<DataBean>

    /**
     *
     * 微信定制
     * **/
    @GET
    suspend fun getWxAccessToken(@Url url:String, @Query("appid") appid:String,@Query("secret") secret:String,
                                 @Query("code") code:String,@Query("grant_type") grant_type:String):GetWxTokenBean

    /**
     * Sends access_token and openid as query values to the given URL and maps the body straight
     * onto WxUserInfo, with no BaseEntity wrapper.
     */
    @GET
    suspend fun getWxUserInfo(@Url url:String,@Query("access_token") access_token:String,@Query("openid") openid:String):WxUserInfo
}
