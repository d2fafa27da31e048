/*
 * Builds the coroutine work for loading one product's detail: invoke only registers a block and an
 * error handler on the given CoroutineCallback and runs nothing itself. The block requests the
 * detail and marks zero-priced items as free. For each installment plan it sets the period count
 * and decimal rate and, for paid items, computes the amounts through AppUtil.calHbfq. It then
 * drops a course outline with no real entries before publishing to prodDetailLiveData. Exceptions
 * raised while processing go to processRuntimeException, while unsuccessful responses and thrown
 * request errors both post to errorLiveData under getProdDetail.
 */
package com.dallalor.zenratia.viewmodel

import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.net.CoroutineCallback
import com.dallalor.zenratia.util.AppUtil

/**
 * 获取产品的详情
 */
class GetProdDetailLaunch(
    private val specID: String?,
    private val viewModel: ProductsViewModel,
    private val prodID: String,
    private val best: String,
    private val isPost: Boolean
) : (CoroutineCallback) -> Unit {
    override fun invoke(safeLaunch: CoroutineCallback) {
        safeLaunch.setBlock {
            // A null or empty specID is sent as an empty string, so the repository receives a
            // non-null ID.
            val curSpecID = if (!specID.isNullOrEmpty()) {
                specID
            } else {
                ""
            }
            val response =
                viewModel.repository.getProdDetail(prodID, curSpecID, best, isPost)
            if (response.isSuccess) {//return data is success
                try {
                    val data = response.data
                    val prodDetailInfo = data?.info
                    // A null info and an unparsable price both end up as 0.0, because the
                    // NullPointerException from !! is caught just like a NumberFormatException;
                    // for example, a price of "abc" gives 0.0.
                    var singleFee = try{
                        prodDetailInfo!!.price.toDouble()
                    }catch (e :Exception){
                        0.0
                    }
                    // The 1e-8 threshold counts zero prices as free, including the 0.0 produced by
                    // a failed parse; with null info nothing is marked.
                    if(singleFee < 1e-8 && prodDetailInfo != null){//价格为0，属于免费内容
                        prodDetailInfo.isFree = true
                    }
                    //分期信息
                    val payAwayInfo = prodDetailInfo?.payAwayInfo
                    if (payAwayInfo != null) {
                        if (payAwayInfo.threePay != null) {
                            payAwayInfo.threePay.num = 3
                            // The rate is percent text, so "4.5%" becomes 4.5 and then 0.045; a
                            // rate that does not parse throws, and the exception is routed to
                            // processRuntimeException.
                            payAwayInfo.threePay.dRate =
                                payAwayInfo.threePay.rate.replace("%", "").toDouble() * 0.01
                            // Free items keep their num and dRate but skip the installment
                            // calculation.
                            if(!prodDetailInfo!!.isFree){
                                AppUtil.calHbfq(singleFee, payAwayInfo.threePay)
                            }
                        }
                        if (payAwayInfo.sixPay != null) {
                            payAwayInfo.sixPay.num = 6
                            payAwayInfo.sixPay.dRate =
                                payAwayInfo.sixPay.rate.replace("%", "").toDouble() * 0.01
                            if(!prodDetailInfo!!.isFree){
                                AppUtil.calHbfq(singleFee, payAwayInfo.sixPay)
                            }
                        }
                        if (payAwayInfo.yearPay != null) {
                            payAwayInfo.yearPay.num = 12
                            payAwayInfo.yearPay.dRate =
                                payAwayInfo.yearPay.rate.replace("%", "").toDouble() * 0.01
                            if(!prodDetailInfo!!.isFree){
                                AppUtil.calHbfq(singleFee, payAwayInfo.yearPay)
                            }
                        }
                    }
                    //处理课程目录
                    var hasRealCatalogData = false
                    // The outline counts as real only if some second-level entry has non-empty
                    // content; the nested breaks stop at the first such entry.
                    if(data != null){
                        val catalogTypeBeans = data.contentList
                        if(catalogTypeBeans != null && catalogTypeBeans.isNotEmpty()){
                            for(firstCatalog in response.data.contentList){
                                val contentList = firstCatalog.contentList
                                if(contentList != null && contentList.isNotEmpty()){
                                    for(secondCatalog in firstCatalog.contentList){
                                        if(secondCatalog.content != null && secondCatalog.content!!.isNotEmpty()){
                                            hasRealCatalogData = true
                                            break
                                        }
                                    }
                                    if(hasRealCatalogData){
                                        break
                                    }
                                }
                            }
                        }
                    }
                    // Nulling contentList hides the outline title when no entry has content, for
                    // example two chapters whose sections all have null or empty content.
                    if(!hasRealCatalogData && data != null){
                        //不显示没有数据的课程大纲的标题
                        data.contentList = null
                    }
                    // Publishes only after the in-place changes above, and also publishes when
                    // response.data is null.
                    viewModel.prodDetailLiveData.value = response.data
                } catch (e: java.lang.Exception) {
                    // Failures during parsing or calculation are reported here with the product
                    // and spec IDs, so they do not reach the error handler below.
                    viewModel.processRuntimeException(
                        e,
                        "getProdDetail",
                        "prodID:$prodID,specID:$specID"
                    )
                }
            } else {//return data is fail
                AppUtil.showRespMsgAndCode(response)
                viewModel.errorLiveData.value = LiveDataErrorBean("getProdDetail", response)
            }
        }
        // Handles errors thrown by the request itself by showing a network error toast and posting
        // the throwable under getProdDetail.
        safeLaunch.setOnError {
            AppUtil.showNetReqErrorToast(it)
            viewModel.errorLiveData.value =
                LiveDataErrorBean("getProdDetail", it)
        }
    }

}
