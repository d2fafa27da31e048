package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.CatalogGroupBean
import com.dallalor.zenratia.bean.ProductDetailBean
import com.dallalor.zenratia.bean.ProductIntroBean
import com.dallalor.zenratia.bean.ReqAppraiseBean
import com.dallalor.zenratia.bean.RequestProductBean
import com.dallalor.zenratia.bean.ResponsePageList
import com.dallalor.zenratia.bean.StudyBean
import com.dallalor.zenratia.bean.TeacherBean
import com.dallalor.zenratia.bean.TeacherDetailBean
import com.dallalor.zenratia.net.ResponseArrData
import com.dallalor.zenratia.net.ResponseData
import com.dallalor.zenratia.net.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Thin pass-through to RetrofitManager.productService. Each call runs on Dispatchers.IO, so
 * callers may invoke it from the main thread. Nothing here catches, wraps or retries, so any
 * exception from the service call reaches the caller unchanged.
 */
class ProductRepository {
    suspend fun getProductDetail(params: Map<String, String>): ResponseData<ProductDetailBean> {
        // withContext suspends the caller until the request returns, and cancelling the caller's
        // coroutine also cancels this block.
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getProductDetail(params)
        }
    }

    suspend fun getProductsBySearchUrl(params: Map<String, String>): ResponsePageList<ProductIntroBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getProductsBySearchUrl(params)
        }
    }

    suspend fun getSingleProdCatalog(params: Map<String, String>): ResponseArrData<CatalogGroupBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getSingleProdCatalog(params)
        }
    }

    suspend fun getStudyList(params: Map<String, String>): ResponsePageList<StudyBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getStudyList(params)
        }
    }

    suspend fun getTeacherDetail(params: Map<String, String>): ResponseData<TeacherDetailBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getTeacherDetail(params)
        }
    }

    suspend fun getTeachers(params: Map<String, String>): ResponsePageList<TeacherBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getTeachers(params)
        }
    }

    /**
     * Unlike the map-based lookups, this passes a whole RequestProductBean to the service.
     */
    suspend fun getProducts(bean: RequestProductBean): ResponsePageList<ProductIntroBean> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.getProducts(bean)
        }
    }
    suspend fun submitAppraise(bean: ReqAppraiseBean): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.submitAppraise(bean)
        }
    }

    /**
     * The result is typed ResponseData<Any>, so only the response wrapper itself is meant to be
     * read.
     */
    suspend fun updateSearchDiary(params: Map<String, String>): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.updateSearchDiary(params)
        }
    }

    suspend fun updateStudyStatus(params: Map<String, String>): ResponseData<Any> {
        return withContext(Dispatchers.IO) {
            RetrofitManager.productService.updateStudyStatus(params)
        }
    }

}
