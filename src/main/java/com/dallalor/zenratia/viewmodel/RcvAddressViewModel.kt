/*
 * Drives the receiving-address screens: it fetches the address list, the default address and the
 * last-used address, deletes, creates and updates addresses, loads districts, and parses free-text
 * addresses. Each method launches a coroutine through safeLaunch. The request runs in setBlock,
 * and thrown errors reach setOnError. Success goes to a method-specific LiveData, while every
 * failure goes to the shared errorLiveData as a LiveDataErrorBean tagged with the method name. The
 * default address is also cached as JSON in shared preferences under "default_rcv_addr" plus the
 * stored userID; both getRcvAddressList and getDefaultAddress write that entry. Create, update and
 * delete also post an EventBus event after success.
 */
package com.dallalor.zenratia.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.data.EventEntity
import com.dallalor.core.util.LogUtil
import com.dallalor.zenratia.bean.DistrictBean
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.RcvAddressBean
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.ProductsRepository
import com.dallalor.zenratia.net.repository.PublicRepository
import com.dallalor.zenratia.net.repository.UserRepository
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.util.SharePreferencesUtil
import org.greenrobot.eventbus.EventBus

class RcvAddressViewModel : BaseViewModel() {
    val repository = ProductsRepository.instance
    val userRepository = UserRepository.instance
    /**
     * Shared by every request, so observers tell failures apart by the tag string given to
     * LiveDataErrorBean, such as "getDistricts".
     */
    val errorLiveData by lazy { MutableLiveData<LiveDataErrorBean>() }
    val addressListLiveData by lazy { MutableLiveData<ArrayList<RcvAddressBean?>?>() }
    val updateAddressLiveData by lazy { MutableLiveData<Boolean>() }
    val createAddressLiveData by lazy { MutableLiveData<Boolean>() }
    val delAddressLiveData by lazy { MutableLiveData<Boolean>() }
    val districtsLiveData by lazy { MutableLiveData<ArrayList<DistrictBean?>?>() }
    val defaultAddressLiveData by lazy { MutableLiveData<RcvAddressBean?>() }
    val lastAddressListLiveData by lazy { MutableLiveData<RcvAddressBean?>() }
    val parseAddressLiveData by lazy { MutableLiveData<RcvAddressBean?>() }

    /**
     * 获取收货地址列表
     */
    fun getRcvAddressList() {
        // The block given to setOnError receives the thrown error as it and posts it under the
        // same tag as the response-level failure below.
        viewModelScope.safeLaunch("getRcvAddressList") {
            setBlock {
                val respArrDataEntity = userRepository.getRcvAddressList()
                if (respArrDataEntity.isSuccess) {
                    try {
                        // Exceptions thrown while posting are passed to processRuntimeException,
                        // so the default-address caching below still runs.
                        addressListLiveData.value = respArrDataEntity.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }

                    // The per-user key is removed before rescanning, so if no entry has isDefault
                    // == 1 the cache ends up empty rather than stale.
                    val key = "default_rcv_addr" + SharePreferencesUtil.getString("userID")
                    SharePreferencesUtil.removeKey(key)
                    val data = respArrDataEntity.data
                    if (data != null) {
                        // Each default entry overwrites the key, so if several entries are marked
                        // default, the last one in the list is the one cached.
                        for (bean in data) {
                            if (bean.isDefault == 1) {
                                val jsonAddrs = NetPkgUtil.gson.toJson(bean)
                                SharePreferencesUtil.saveString(key, jsonAddrs)
                            }
                        }
                    }

                } else {
                    // A non-success response shows the server's message and code before reporting
                    // the error.
                    AppUtil.showRespMsgAndCode(respArrDataEntity)
                    errorLiveData.value =
                        LiveDataErrorBean("getRcvAddressList", respArrDataEntity)
                }
            }
            setOnError {
                errorLiveData.value = LiveDataErrorBean("getRcvAddressList", it)
            }
        }
    }

    /**
     * 获取默认收货地址
     */
    fun getDefaultAddress() {
        viewModelScope.safeLaunch("getDefaultAddress") {
            setBlock {
                val baseEntity = userRepository.getDefaultAddress()
                val address = baseEntity.data
                // Success alone is not enough: a missing address or an empty ID is reported as an
                // error.
                if (baseEntity.isSuccess && address != null && address.ID != null && address.ID!!.isNotEmpty()) {
                    try {
                        if (address.areaNews != null && address.areaNews!!.isNotEmpty()) {
                            // Reversing makes the last server element index 0, so indexes 0, 1 and
                            // 2 fill province, city and district. For example, [district, city,
                            // province] becomes [province, city, district].
                            address.areaNews?.reverse()
                            address.receiveProvinceID = address.areaNews!![0]?.ID
                            if (address.areaNews!!.size > 1) address.receiveCityID =
                                address.areaNews!![1]?.ID
                            if (address.areaNews!!.size > 2) {
                                address.receiveDistrictID = address.areaNews!![2]?.ID
                                //保存地区的所有ID
                                address.areaNews?.reverse()
                                val jsonAddrss = NetPkgUtil.gson.toJson(address)
                                SharePreferencesUtil.saveString(
                                    "default_rcv_addr" + SharePreferencesUtil.getString("userID"),
                                    jsonAddrss
                                )
                            } else {
                                // With fewer than three levels the order is restored without
                                // caching, and receiveDistrictID is left as the server sent it.
                                address.areaNews?.reverse()
                            }
                        }
                        // Both province and city IDs are required. With a single areaNews entry
                        // only the province is set here, so the city ID must already have come
                        // from the server or the call reports an error.
                        if (address.receiveProvinceID != null && address.receiveProvinceID!!.isNotEmpty() && address.receiveCityID != null && address.receiveCityID!!.isNotEmpty()
                        ) {
                            defaultAddressLiveData.value = address
                        } else {
                            errorLiveData.value =
                                LiveDataErrorBean("getDefaultAddress", baseEntity)
                        }
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    errorLiveData.value = LiveDataErrorBean("getDefaultAddress", baseEntity)
                }
            }
            setOnError {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("getDefaultAddress", it)
            }
        }
    }

    /**
     * 获取上次设置的收货地址
     */
    fun getLastAddress() {
        viewModelScope.safeLaunch("getLastAddress") {
            setBlock {
                val baseEntity = userRepository.getLastAddress()
                if (baseEntity.isSuccess) {
                    try {
                        val bean = baseEntity.data
                        // A successful response without a city ID posts nothing at all, neither
                        // data nor an error.
                        if (bean != null && bean.receiveCityID != null && bean.receiveCityID!!.isNotEmpty()
                        ) {
                            // Copies the receive* fields into the fields the rest of the address
                            // code reads, and areaID takes the city ID.
                            bean.areaID = bean.receiveCityID
                            bean.address = bean.receiveAddress
                            bean.addressAll = bean.receiveFullAddress
                            bean.name = bean.receiveName
                            bean.tel = bean.receiveTelephone
                            lastAddressListLiveData.value = bean
                        }
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    AppUtil.showRespMsgAndCode(baseEntity)
                    errorLiveData.value = LiveDataErrorBean("getLastAddress", baseEntity)
                }
            }
            setOnError {
                errorLiveData.value = LiveDataErrorBean("getLastAddress", it)
            }
        }
    }


    /**
     * 删除收货地址
     */
    fun deleteAddress(ID: String) {
        // No tag is passed to safeLaunch here, unlike the three methods above.
        viewModelScope.safeLaunch {
            setBlock {
                val baseEntity = userRepository.deleteAddress(ID)
                if (baseEntity.isSuccess) {
                    try {
                        delAddressLiveData.value = true
                        // The deleted ID travels as the event payload, so subscribers can match it
                        // against their own addresses.
                        EventBus.getDefault().post(
                            EventEntity(
                                "del_address",
                                ID
                            )
                        )
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    AppUtil.showRespMsgAndCode(baseEntity)
                    errorLiveData.value =
                        LiveDataErrorBean("deleteAddress", baseEntity)
                }
            }
            setOnError {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("deleteAddress", it)
            }
        }
    }

    /**
     * 新建收货地址
     */
    fun createRecAddress(params: RcvAddressBean) {
        viewModelScope.safeLaunch {
            setBlock {
                // Creation and update send the bean through the same manageRcvAddress call; they
                // differ only in which LiveData is set and which event is posted.
                val baseEntity = userRepository.manageRcvAddress(params)
                if (baseEntity.isSuccess) {
                    try {
                        createAddressLiveData.value = true
                        // The add event carries no payload, so subscribers must reload to see the
                        // new address.
                        EventBus.getDefault().post(
                            EventEntity(
                                "add_address",
                                null
                            )
                        )
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    AppUtil.showRespMsgAndCode(baseEntity)
                    errorLiveData.value =
                        LiveDataErrorBean("createRecAddress", baseEntity)
                }
            }
            setOnError {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("createRecAddress", it)
            }
        }
    }

    /**
     * 更新地址
     */
    fun updateRecAddress(params: RcvAddressBean) {
        viewModelScope.safeLaunch {
            setBlock {
                val baseEntity = userRepository.manageRcvAddress(params)
                if (baseEntity.isSuccess) {
                    try {
                        updateAddressLiveData.value = true
                        // The update event carries the submitted params, not a bean returned by
                        // the server.
                        EventBus.getDefault().post(
                            EventEntity(
                                "update_address",
                                params
                            )
                        )
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    AppUtil.showRespMsgAndCode(baseEntity)
                    errorLiveData.value =
                        LiveDataErrorBean("updateRecAddress", baseEntity)
                }
            }
            setOnError {
                showErrorToast(it)
                errorLiveData.value = LiveDataErrorBean("updateRecAddress", it)
            }
        }
    }

    /**
     * 获取地区
     */
    fun getDistricts() {
        viewModelScope.safeLaunch {
            setBlock {
                val baseEntity = repository.getDistricts()
                val data = baseEntity.data
                // An empty district list is treated as a failure, the same as a failed response.
                if (baseEntity.isSuccess && data != null && data.isNotEmpty()) {
                    try {
                        districtsLiveData.value = baseEntity.data
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    errorLiveData.value = LiveDataErrorBean("getDistricts", baseEntity)
                }
            }
            // The error is posted before the toast is shown, which is the reverse of the order in
            // the other methods.
            setOnError { throwable ->
                errorLiveData.value = LiveDataErrorBean("getDistricts", throwable)
                showErrorToast(throwable)
            }
        }
    }

    /**
     * 解析地址
     */
    fun getDeliverAddress(address: String) {
        // Input made only of digits is dropped without a request or an error post.
        // TextUtils.isDigitsOnly also returns true for an empty string, so empty input stops here
        // too.
        if (TextUtils.isDigitsOnly(address)) {
            LogUtil.writeDebug("只有数字，不符合逻辑")
            return
        }
        // The generated base parameter map gets the raw text added under "address".
        val generateMap = NetPkgUtil.generateMap()
        generateMap["address"] = address
        viewModelScope.safeLaunch {
            setBlock {
                val baseEntity = PublicRepository.instance.getDeliverAddress(generateMap)
                if (baseEntity.isSuccess && baseEntity.data != null) {
                    try {
                        val bean = baseEntity.data
                        val rcvAddressBean = RcvAddressBean()
                        // Area is filled only when a district exists along with a province or a
                        // city. Null parts become empty strings, so province "A", city null and
                        // district "C" give area "AC".
                        if (bean!!.district != null && bean.district!!.isNotEmpty() && (bean.province != null && bean.province!!.isNotEmpty() || bean.city != null && bean.city!!.isNotEmpty())) {
                            rcvAddressBean.area = (bean.province ?: "") + (bean.city ?: "") + bean.district
                            rcvAddressBean.areaID = bean.districtID
                        }
                        // Name, phone and street address are copied even when the area could not
                        // be built.
                        rcvAddressBean.name = bean.name
                        rcvAddressBean.tel = bean.phone
                        rcvAddressBean.address = bean.address
                        parseAddressLiveData.value = rcvAddressBean
                    } catch (e: Exception) {
                        processRuntimeException(e)
                    }
                } else {
                    errorLiveData.value = LiveDataErrorBean("getDeliverAddress", baseEntity)
                }
            }
            // Parse failures are only posted to errorLiveData, with no toast.
            setOnError { throwable ->
                errorLiveData.value = LiveDataErrorBean("getDeliverAddress", throwable)
            }
        }
    }
}
