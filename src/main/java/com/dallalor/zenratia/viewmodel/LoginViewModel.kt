/*
 * Collects the user's input for each account action into a string map and starts one request per
 * call in viewModelScope through safeLaunch. The actions are login, password reset or change,
 * phone verification and binding, WeChat bind or unbind, profile update and sending a verification
 * code. Most calls set a block to run and an onError handler on the safeLaunch builder. Those
 * handler and block objects take this view model as an argument. The MutableLiveData fields are
 * created lazily on first access. The public methods are independent of each other, so no call
 * order is required.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallalor.core.util.ToastUtil
import com.dallalor.zenratia.bean.LiveDataErrorBean
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.net.safeLaunch
import com.dallalor.zenratia.net.NetPkgUtil
import com.dallalor.zenratia.net.repository.LoginRepository
import com.dallalor.zenratia.util.AppUtil

class LoginViewModel : BaseViewModel() {
    /**
     * Fetched once, when the view model is constructed, and exposed as a public val.
     */
    val loginRepository = LoginRepository.getInstance()
    //error
    val errorLiveData by lazy { MutableLiveData<LiveDataErrorBean>() }
    //登陆
    val loginLiveData by lazy { MutableLiveData<UserInfoBean>() }
    //发送验证码
    val sendVCodeLiveData by lazy { MutableLiveData<HashMap<String, String>>() }
    //验证手机号是否注册
    val isRegisterLiveData by lazy { MutableLiveData<Boolean>() }
    //未注册消息
    val notRegisterMsgLiveData by lazy { MutableLiveData<String>() }

    /**
     * 验证码重置密码
     */
    fun resetPwdByCode(mobile: String, code: String, password: String) {

        // resetPwdByCode, isRegister and mobileVCodeLogin start from a plain empty HashMap rather
        // than NetPkgUtil.generateMap(). Their maps therefore hold only the keys set in those
        // methods.
        val params: HashMap<String, String> = HashMap()
        params["code"] = code
        params["mobile"] = mobile
        params["password"] = password
        safeLaunch(viewModelScope) {
            // ResetPwdByCodeBlock is assigned directly as the block, while
            // thirdPartyRegisterOrLogin and others wrap their work in a lambda.
            block = ResetPwdByCodeBlock(this@LoginViewModel, params) //重置密码成功
            onError = ResetPwdByCodeError(this@LoginViewModel)
        }
    }

    //重置密码
    val resetPwdByCodeLiveData by lazy { MutableLiveData<Any>() }

    /**
     * 修改密码
     */
    fun modifyPwd(oldPsw: String, newPsw: String) {

        val params: HashMap<String, String> = NetPkgUtil.generateMap()
        params["oldPsw"] = oldPsw
        params["newPsw"] = newPsw
        safeLaunch(viewModelScope) {
            block = ModifyPwdBlock(this@LoginViewModel, params) //修改成功
            onError = ModifyPwdError(this@LoginViewModel) //修改失败
        }
    }

    //修改密码成功
    val modifyPwdLiveData by lazy { MutableLiveData<Any>() }

    /**
     * 第三方信息(微信登陆信息)
     */
    fun thirdPartyRegisterOrLogin(code: String) {
        val params: HashMap<String, String> = NetPkgUtil.generateMap()
        params["code"] = code
        // The source label is a fixed string, and mobileVCodeLogin sends the same value.
        params["source"] = "安卓,自然访客"
        safeLaunch(viewModelScope) {
            block = { thirdPartyRegisterOrLoginWork(params, code) }
            onError = ThirdPartyRegisterOrLoginErrorHandler(this@LoginViewModel)
        }
    }

    //第三方信息(微信登陆信息)
    val thirdLoginLiveData by lazy { MutableLiveData<BaseEntity<UserInfoBean>>() }

    /**
     * 绑定信息
     */
    fun bindWechat(code: String) {

        safeLaunch(viewModelScope) {
            // No block or onError is set here. The builder receiver is passed to
            // BindWechatSafeLaunch, which does all of the configuration; mobileOneKeyLogin uses
            // the same pattern.
            BindWechatSafeLaunch(code, this@LoginViewModel)(this) //绑定微信成功
        }
    }

    //绑定微信
    val bindWechatLiveData by lazy { MutableLiveData<Any>() }

    /**
     * 解绑微信
     */
    fun unbindWechat() {
        safeLaunch(viewModelScope) {
            block = { unbindWechatWork() }
            onError = UnbindWechatErrorHandler(this@LoginViewModel)
        }
    }

    //解绑微信
    val unBindWechatLiveData by lazy { MutableLiveData<Any>() }

    /**
     * 验证原有手机号是否正确
     */
    fun verifyOldMobile(mobile: String, code: String) {
        val params: HashMap<String, String> = NetPkgUtil.generateMap()
        params["mobile"] = mobile
        params["code"] = code
        safeLaunch(viewModelScope) {
            block = { verifyOldMobileWork(params) } //原手机号验证成功
            onError = VerifyOldMobileErrorHandler(this@LoginViewModel)
        }
    }

    //验证原手机号
    val verifyOldMobileLiveData by lazy { MutableLiveData<String>() }

    /**
     * 改变手机号信息
     */
    fun bindMobile(mobile: String, code: String, action: String, changeCode: String? = null) {

        val params: HashMap<String, String> = NetPkgUtil.generateMap()
        params["mobile"] = mobile
        params["code"] = code
        params["action"] = action
        // changeCode is added only when it is both non-null and non-empty. For example, null or ""
        // leaves the key out of the map, while "A1" adds changeCode=A1.
        changeCode?.let {
            if (it.isNotEmpty()) {
                params["changeCode"] = changeCode
            }
        }
        safeLaunch(viewModelScope) {
            // A new BindMobileBlock is built and invoked each time the lambda runs, rather than
            // once when bindMobile is called.
            block = { BindMobileBlock(this@LoginViewModel, params)() } //绑定成功
            onError = BindMobileOnError(this@LoginViewModel)
        }
    }

    //绑定手机成功
    val bindTelLiveData by lazy { MutableLiveData<Any>() }

    /**
     * 验证手机号是否注册
     */
    fun isRegister(mobile: String) {
        val params = HashMap<String, String>()
        params["mobile"] = mobile
        safeLaunch(viewModelScope) {
            block = { IsRegisterBlock(this@LoginViewModel, params)() }
            onError = IsRegisterOnError(this@LoginViewModel)
        }
    }

    /**
     * 更新个人信息
     */
    fun updateUserInfo(bean: UserInfoBean) {
        // This call passes an extra name string to safeLaunch, as mobilePwdLogin and internalLogin
        // do. The other calls omit it.
        safeLaunch(viewModelScope, "updateUserInfo") {
            block = { updateUserInfoWork(bean) } //更新成功
            onError = UpdateUserInfoErrorHandler(this@LoginViewModel)
        }
    }

    //更新信息
    val updateUserInfoLiveData by lazy { MutableLiveData<Any>() }

    /**
     * 一键登陆
     */
    fun mobileOneKeyLogin(AccessToken: String) {
        safeLaunch(viewModelScope) {
            MobileOneKeyLoginCallback(AccessToken, this@LoginViewModel)(this) //一键登陆成功
        }
    }

    //一键登陆
    val mobileOnKeyLoginLiveData by lazy { MutableLiveData<BaseEntity<UserInfoBean>>() }

    /**
     * 验证码登陆
     */
    fun mobileVCodeLogin(mobile: String, code: String) {
        val params = HashMap<String, String>()
        params["code"] = code
        params["mobile"] = mobile
        // The type is fixed to "register" even though this is the login path, and the caller
        // cannot change it.
        params["type"] = "register"
        params["source"] = "安卓,自然访客"
        safeLaunch(viewModelScope) {
            block = MobileVCodeLoginBlock(this@LoginViewModel, params, mobile) //返回登陆信息
            onError = MobileVCodeLoginError(this@LoginViewModel)
        }
    }

    /**
     * 发送手机验证码
     */
    fun sendVerifyCode(tel: String, mode: String, type: String = "register") {

        // Only the exact empty string is rejected, so a number made of spaces still goes through.
        // On rejection, errorLiveData is set and a toast is shown before returning, so no request
        // starts. Setting value means this method must be called on the main thread.
        if ("".equals(tel)) {
            errorLiveData.value = LiveDataErrorBean().apply { msg = "手机号为空" }
            ToastUtil.showToastShort("手机号为空")
            return
        }
        val params: HashMap<String, String> = NetPkgUtil.generateMap()
        params["tel"] = tel
        params["type"] = type
        params["mode"] = mode
        // The value sent is AppUtil.getServerTime() divided by 1000, converted to text.
        params["timeNow"] = (AppUtil.getServerTime() / 1000).toString()
        // The action is fixed at "2" for every verification-code request. Only tel, type and mode
        // come from the caller.
        params["action"] = "2"
        safeLaunch(viewModelScope) {
            // MutableLiveData.value may only be set on the main thread, so this block and the
            // others like it must run there. The response data (e.g. "show") is published.
            block = { sendVerifyCodeWork(params, mode) }
            onError = SendVerifyCodeErrorHandler(this@LoginViewModel)
        }
    }

    /**
     * 手机号密码登陆
     */
    fun mobilePwdLogin(username: String, password: String) {

        val params: HashMap<String, String> = NetPkgUtil.generateMap()
        params["username"] = username
        params["password"] = password
        safeLaunch(viewModelScope, "mobilePwdLogin") {
            block = MobilePwdLoginBlock(this@LoginViewModel, params, username)
            onError = MobilePwdLoginError(this@LoginViewModel)
        }
    }

    //手机注册登陆
    fun internalLogin(username: String) {

        val params: HashMap<String, String> = NetPkgUtil.generateMap()
        params["username"] = username
        // The password is a fixed value, so the username is the only caller-supplied field in this
        // request.
        params["password"] = "xxxxxxx"
        safeLaunch(viewModelScope, "internalLogin") {
            block = { InternalLoginBlock(this@LoginViewModel, params, username)() }
            onError = InternalLoginOnError(this@LoginViewModel)
        }
    }
}
