/*
 * Turns an authorization code into a user profile in two chained network steps through
 * NoEncryptRepository. getWxAccessToken fetches a token and, if access_token is non-empty, calls
 * getWxUserInfo with that token and openid; a reply with a non-empty unionid is published on
 * wxUserInfoLiveData. Failures from either step go to the shared errorLiveData, tagged with the
 * step name, so one observer covers both. A failure is either an empty key field in the reply or
 * an error handed to setOnError.
 */
package com.dallalor.zenratia.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.NewsDetailBean
import com.dallalor.zenratia.bean.WxUserInfo
import com.dallalor.zenratia.net.repository.NoEncryptRepository
import com.dallalor.zenratia.net.safeLaunch

class NoEncryptViewModel : BaseViewModel() {
    private val noEncryptRepository = NoEncryptRepository.getInstance()

    /**
     * Lazy delegation creates the holder on first access, and every later read returns that same
     * instance.
     */
    val errorLiveData: MutableLiveData<LiveDataErrorBean> by lazy { MutableLiveData() }
    val newsDetailLiveData: MutableLiveData<NewsDetailBean> by lazy { MutableLiveData() }

    val wxUserInfoLiveData: MutableLiveData<WxUserInfo> by lazy { MutableLiveData() }

    fun getWxAccessToken(code: String) {
        viewModelScope.safeLaunch {
            setBlock {
                noEncryptRepository.getWxAccessToken(code).let {
                    LogUtil.writeDebug("获取token:$it")
                    // An empty access_token marks failure, so errmsg is both toasted and published
                    // with code "0".
                    if (TextUtils.isEmpty(it.access_token)) {
                        ToastUtil.showToastShort(it.errmsg)
                        val bean =
                            LiveDataErrorBean("getWxAccessToken", "0", it.errmsg)
                        errorLiveData.value = bean
                    } else {
                        // This starts a separate launch, so this block ends without waiting for
                        // the user info.
                        getWxUserInfo(it.access_token, it.openid)
                    }
                }
            }
            setOnError {
                val bean = LiveDataErrorBean("getWxAccessToken", it)
                errorLiveData.value = bean
            }
        }
    }

    /**
     * 获取用户信息
     */
    fun getWxUserInfo(access_token: String, openid: String) {
        viewModelScope.safeLaunch {
            setBlock {
                noEncryptRepository.getWxUserInfo(access_token, openid).let {
                    LogUtil.writeDebug("获取用户:$it")
                    // In this step, success depends on a non-empty unionid rather than on the
                    // token.
                    if (TextUtils.isEmpty(it.unionid)) {
                        ToastUtil.showToastShort(it.errmsg)
                        errorLiveData.value =
                            LiveDataErrorBean("getWxUserInfo", "0", it.errmsg)
                    } else {
                        wxUserInfoLiveData.value = it
                    }
                }
            }
            setOnError {
                errorLiveData.value = LiveDataErrorBean("getWxUserInfo", it)
            }
        }
    }
}
