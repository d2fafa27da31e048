/*
 * Keeps a list of base URLs and a Retrofit client with a scalars converter bound to the current
 * one, with failover between them. scalarsService lazily creates the service under a lock. When a
 * request fails, processNetException calls switchBaseUrl. If the network is up and the failed URL
 * matches the current base, it advances urlIndex at most once per 2 seconds. It then drops the
 * cached Retrofit and service, so the next access rebuilds on the next URL. Client settings and
 * common headers match the exam manager's.
 */
package com.dallalor.zenratia.net

import android.text.TextUtils
import com.dallalor.core.util.NetworkUtil
import com.dallalor.zenratia.net.ExamRetrofitManager.CommonParamsInterceptor
import com.dallalor.zenratia.net.service.ScalarsService
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitScalarsManager {
	val urlArrayList = ArrayList<String>()
	var urlIndex: Int = 0 //baseUrl的索引
	var switchTime: Long = 0 //切换时间

	private var mRetrofit: Retrofit? = null

	@Synchronized
	private fun <T> createService(serviceClass: Class<T>): T {
		// The list must be non-empty here, or the modulo divides by zero; with three URLs and
		// urlIndex 4, index 4 % 3 = 1 is used.
		val totalSize = urlArrayList.size
		if (mRetrofit == null) {
			mRetrofit = Retrofit.Builder()
					.baseUrl(urlArrayList[urlIndex % totalSize]) //防止数组越界
					.addConverterFactory(ScalarsConverterFactory.create())
					.client(getGenericOkClient())
					.build()
		}

		return mRetrofit!!.create(serviceClass)
	}

	/**
	 * 当网络异常时切换baseUrl
	 */
	@Synchronized
	fun switchBaseUrl(failedUrl: String?) {
		if (!NetworkUtil.isNetworkAvailable()) {
			//网络不可用，就不用切换了
			return
		}
		var isCurrentBaseUrlFailed = false
		// Before any Retrofit has been built there is nothing to switch away from.
		if (mRetrofit != null) {
			if (!TextUtils.isEmpty(failedUrl)) {
				val totalSize = urlArrayList.size
				// Prefix match, so a late failure from a base already switched away from does not
				// advance the index again.
				isCurrentBaseUrlFailed = failedUrl!!.startsWith(urlArrayList[urlIndex % totalSize])
			} else {
				// A missing URL is treated as a failure of the current base.
				isCurrentBaseUrlFailed = true
			}
		}
		//造成超时的url与当前url一致时才允许切换
		if (isCurrentBaseUrlFailed) {
			val currentTime = System.currentTimeMillis()
			//两次切换时间需大于2s
			if (Math.abs(currentTime - switchTime) > 2000) {
				//记录切换时间
				switchTime = currentTime
				//切换baseUrl
				urlIndex++
				//清除实例化对象
				_scalarsInterface = null
				// Clearing both caches makes the next scalarsService read rebuild Retrofit on the
				// new index.
				mRetrofit = null
			}
		}
	}

	/**
	 * 处理网络异常
	 */
	fun processNetException(e: Throwable, url: String?) {
		// The exception itself is not inspected; only the network state and the URL decide.
		switchBaseUrl(url)
	}

	private fun getGenericOkClient(): OkHttpClient {
		val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
			level(HttpLoggingInterceptor.Level.BODY)
		}
		return NetPkgUtil.okClientBuilder().apply {
			addNetworkInterceptor(httpLoggingInterceptor)
			connectTimeout(8000L, TimeUnit.MILLISECONDS)
			readTimeout(30000L, TimeUnit.MILLISECONDS)
			writeTimeout(30000L, TimeUnit.MILLISECONDS)
			proxy(Proxy.NO_PROXY)
			addInterceptor(CommonParamsInterceptor())
		}.build()
	}

	private var _scalarsInterface: ScalarsService? = null

	val scalarsService: ScalarsService
		@Synchronized get() {
			if (_scalarsInterface == null) {
				_scalarsInterface = createService(ScalarsService::class.java)
			}
			return _scalarsInterface!!
		}

	init {
		// With this single entry, switching still increments urlIndex, but 1 % 1 = 0 keeps
		// selecting the same URL.
		urlArrayList += "https://app.examsite.example"
	}
}
