/*
 * Loads and claims coupons through ProductsRepository and exposes each result as LiveData for the
 * UI to observe. Every public method launches one request on viewModelScope with safeLaunch. Each
 * request supplies a block that handles the response and an onError handler for errors raised
 * while it runs. A successful response goes to that method's own LiveData. An unsuccessful
 * response and a caught error both go to the shared errorLiveData, tagged with a string so
 * observers can tell the requests apart. Exceptions thrown while publishing a result go to
 * processRuntimeException rather than onError, and some methods also show a toast on failure.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.CouponBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.data.PAGE_SIZE
import com.dallalor.zenratia.data.loginState
import com.dallalor.zenratia.entity.ConfirmOrderCouponEntity
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.ProdIntroEntity
import com.dallalor.zenratia.entity.ProdSpecEntity
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ProductsRepository
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.util.AppUtil
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

/**
 * Keeps no request state beyond the LiveData below, so each new call overwrites whatever value the
 * previous call posted.
 */
class CouponViewModel : BaseViewModel() {
    val repository = ProductsRepository.getInstance()
    /**
     * Shared by every request in this class. The first argument of each LiveDataErrorBean names
     * the failing call, and the second is either the unsuccessful response or the caught error.
     */
    val errorLiveData by lazy { MutableLiveData<LiveDataErrorBean>() }
    val recvCouponLiveData by lazy { MutableLiveData<Any>() }
    /**
     * Fed by getCouponList, while couponListLiveData below is fed by getCouponCenter. Each holds
     * one page, and a new call replaces the previous page rather than appending to it.
     */
    val myCouponListLiveData by lazy { MutableLiveData<PageDataEntity<CouponBean>>() }
    val couponListLiveData by lazy { MutableLiveData<PageDataEntity<CouponBean>>() }
    /**
     * Updated only with a non-empty list; see getCouponProds.
     */
    val couponProdsLiveData by lazy { MutableLiveData<ArrayList<ProdSpecEntity>>() }
    val couponProductListLiveData by lazy { MutableLiveData<PageDataEntity<ProdIntroEntity>>() }
    val orderCouponLiveData by lazy { MutableLiveData<ConfirmOrderCouponEntity>() }
    /**
     * Holds the bare coupon list taken out of the paged response by getProdUsableCoupon.
     */
    val prodCouponsLiveData by lazy { MutableLiveData<ArrayList<CouponBean>>()}


    /**
     * The coupon ID is put into the request map under "couponsID" before the coroutine starts, so
     * the map is built on the calling thread.
     */
    fun recvCoupon(ID: String) {
        val map = NetPkgUtil.generateMap()
        map["couponsID"] = ID
        viewModelScope.safeLaunch("recvCoupon") {
            block = {
                val resp = repository.recvCoupon(map)
                if (resp.isSuccess()) {
                    // The steps run in order: set the LiveData, show the success toast, then post
                    // a "receive_coupon" EventBus event carrying the same ID. If an earlier step
                    // throws, the later ones are skipped and processRuntimeException handles the
                    // exception instead of onError.
                    try {
                        recvCouponLiveData.value = resp.data
                        ToastUtil.showToastShort("恭喜! 领取成功")
                        EventBus.getDefault().post(EventEntity("receive_coupon", ID))
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    // The failure path both records the response in errorLiveData and shows the
                    // response's message and code through AppUtil.
                    errorLiveData.value = LiveDataErrorBean("recvCoupon", resp)
                    AppUtil.showRespMsgAndCode(resp)
                }
            }
            onError = {
                errorLiveData.value = LiveDataErrorBean("recvCoupon", it)
                showErrorToast(it)
            }
        }
    }


    /**
     * Requests the given page with the fixed PAGE_SIZE for coupons filtered by status.
     */
    fun getCouponList(status: String, page: Int) {
        viewModelScope.safeLaunch("getCouponList") {
            block = {
                val resp = repository.getCouponList(status, page, PAGE_SIZE)
                if (resp.isSuccess()) {
                    try {
                        myCouponListLiveData.value = resp.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    errorLiveData.value = LiveDataErrorBean("getCouponList", resp)
                    AppUtil.showRespMsgAndCode(resp)
                }
            }
            onError = {
                errorLiveData.value = LiveDataErrorBean("getCouponList", it)
                showErrorToast(it)
            }
        }
    }

    /**
     * Unlike getCouponList, neither the failed-response branch nor onError shows a message here;
     * only errorLiveData reports the failure.
     */
    fun getCouponCenter(page: Int) {
        viewModelScope.safeLaunch("getCouponCenter") {
            block = {
                val resp = repository.getCouponCenter(page, PAGE_SIZE)
                if (resp.isSuccess()) {
                    try {
                        couponListLiveData.value = resp.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    errorLiveData.value = LiveDataErrorBean("getCouponCenter", resp)
                }
            }
            onError = {
                errorLiveData.value = LiveDataErrorBean("getCouponCenter", it)
            }
        }
    }

    /**
     * 获取优惠券可使用商品和品类
     */
    fun getCouponProds(ID: String) {
        // No tag is passed to safeLaunch here, unlike every other method in this class.
        viewModelScope.safeLaunch {
            block = {
                val resp = repository.getCouponProds(ID)
                if (resp.isSuccess()) {
                    // A null or empty list posts nothing at all. Neither couponProdsLiveData nor
                    // errorLiveData changes, so an observer of either sees no update.
                    resp.data?.also {
                        if (it.isNotEmpty()) {
                            try {
                                couponProdsLiveData.value = resp.data
                            } catch (e: Exception) {
                                processRuntimeException(e)
                            }
                        }
                    }
                } else {
                    AppUtil.showRespMsgAndCode(resp)
                    errorLiveData.value = LiveDataErrorBean("getCouponProds", resp)
                }
            }

            onError = {
                errorLiveData.value = LiveDataErrorBean("getCouponProds", it)
            }
        }
    }

    /**
     * 获取优惠券可使用商品列表
     */
    fun getCouponProductList(ID: String, page: Int, size: Int) {
        // The caller chooses the page size here instead of using PAGE_SIZE.
        viewModelScope.safeLaunch("getCouponProductList") {
            block = {
                val resp = repository.getCouponProductList(ID, page, size)
                if (resp.isSuccess()) {
                    val respData = resp.data
                    val list = respData?.data
                    // A successful response with no page, no list, or an empty list is treated as
                    // an error. For example, asking for a page past the last one returns an empty
                    // list, and errorLiveData then receives a bean carrying that successful
                    // response.
                    if (respData == null || list == null || list.isEmpty()) {
                        errorLiveData.value = LiveDataErrorBean("getCouponProductList", resp)
                    } else {
                        try {
                            couponProductListLiveData.value = resp.data
                        } catch (e: Exception) {
                            processRuntimeException(e)
                        }
                    }
                } else {
                    AppUtil.showRespMsgAndCode(resp)
                    errorLiveData.value = LiveDataErrorBean("getCouponProductList", resp)
                }
            }

            onError = {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getCouponProductList", it)
            }
        }
    }

    /**
     * 获取订单可用的优惠券及优惠信息
     */
    fun getConfirmOrderCouponList(IDs: String) {
        // IDs is passed to the repository as one string, and the result replaces
        // orderCouponLiveData as a whole.
        viewModelScope.safeLaunch("getConfirmOrderCouponList") {
            block = {
                val resp = repository.getConfirmOrderCouponList(IDs)
                if (resp.isSuccess()) {
                    try {
                        orderCouponLiveData.value = resp.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    AppUtil.showRespMsgAndCode(resp)
                    errorLiveData.value = LiveDataErrorBean("getConfirmOrderCouponList", resp)
                }
            }
            onError = {
                errorLiveData.value = LiveDataErrorBean("getConfirmOrderCouponList", it)
            }
        }
    }

    /**
     * 获取优惠券信息列表
     */
    fun getProdUsableCoupon(prodID: String,specID:String) {
        // The tag used here and in both error beans is "getAppraiseList", so errorLiveData
        // observers see failures of this request under that name.
        viewModelScope.safeLaunch("getAppraiseList") {
            block = {
                val resp = repository.getProdUsableCoupon(prodID,specID)
                if (resp.isSuccess()) {
                    try {
                        // Mark coupons the logged-in user already holds as received
                        if (loginState)
                            resp.data?.data?.forEach {
                                // A coupon counts as held when usingID is not null, not empty and
                                // not "0". For example, usingID "0" leaves isGet unchanged, while
                                // "15" sets it to 1. When logged out, the loop is skipped and
                                // isGet keeps the server's value.
                                if (!it.usingID.isNullOrEmpty() && it.usingID.isNotEmpty() && it.usingID != "0")
                                    it.isGet = 1
                            }
                        // Only the inner list is posted, so paging fields are dropped; a null page
                        // or a null list posts null.
                        prodCouponsLiveData.value = resp.data?.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    AppUtil.showRespMsgAndCode(resp)
                    errorLiveData.value = LiveDataErrorBean("getAppraiseList", resp)
                }
            }

            onError = {
                errorLiveData.value = LiveDataErrorBean("getAppraiseList", it)
            }
        }
    }

}
