/*
 * Wraps the login service calls so that coroutine callers can make them from any dispatcher,
 * including the main thread. Each suspend method switches to Dispatchers.IO and passes its bean or
 * parameter map unchanged to the matching service method. It then returns that method's result
 * with the type inferred, and any thrown error reaches the caller. Callers share an eagerly built
 * companion instance, whose service is taken from RetrofitLoginManager at construction.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.RespMapEntity
import com.dallalor.zenratia.net.RetrofitLoginManager
import com.dallalor.zenratia.net.service.LoginService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.http.Body

class LoginRepository {

    //登录服务实例
    private val loginService: LoginService
    //单例实例化LoginRepository
    companion object{
        /**
         * Built when the companion is first loaded, so the first access also runs the service
         * lookup in init.
         */
        val instance = LoginRepository()
        /**
         * The property above compiles to a JVM getter named getInstance, which would clash with
         * this function. The rename lets both exist, and Java callers reach this one as
         * instanceOf.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }
    //初始化登录服务实例
    init {
        // Read once here, so the instance keeps this reference and does not see later changes to
        // the manager's field.
        loginService = RetrofitLoginManager.loginService
    }

    /**
     * withContext suspends the caller until the call finishes and then returns its value.
     * Cancelling the caller's coroutine also cancels the wait.
     */
    suspend fun updateUserInfo(bean: UserInfoBean) = withContext(Dispatchers.IO) {
        loginService.updateUserInfo(bean)
    }

    /**
     * 手机号密码登陆
     */
    suspend fun mobilePwdLogin(params: MutableMap<String, String>) =  withContext(Dispatchers.IO) {
        loginService.mobilePwdLogin(params)
    }

    /**
     * 内部用户免密登陆
     */
    suspend fun internalLogin(params: MutableMap<String, String>) =  withContext(Dispatchers.IO) {
        loginService.internalLogin(params)
    }
    /**
     * 发送手机验证码
     */
    suspend fun sendVerifyCode(@Body params: MutableMap<String, String>) =  withContext(Dispatchers.IO){
        loginService.sendVerifyCode(params)
    }

    /**
     * 手机验证码登陆
     */
    suspend fun mobileVCodeLogin(params: MutableMap<String, String>) =  withContext(Dispatchers.IO){
        loginService.mobileVCodeLogin(params)
    }

    /**
     * 一键登陆
     */
    suspend fun mobileOneKeyLogin(params: MutableMap<String, String>) =  withContext(Dispatchers.IO){
        loginService.mobileOneKeyLogin(params)
    }

    //微信登陆注册
    suspend fun wechatRegisterOrLogin(map: MutableMap<String, String>) = withContext(Dispatchers.IO) {
        loginService.wechatLogin(map)
    }

    //验证原手机号   新手机号绑定
    suspend fun verifyOldMobile(map: MutableMap<String, String>) = withContext(Dispatchers.IO) {
        loginService.verifyOldMobile(map)
    }
    //修改新手机号   新手机号绑定
    suspend fun bindMobile(map: MutableMap<String, String>) = withContext(Dispatchers.IO) {
        loginService.bindMobile(map)
    }
    //根据手机账号判断是否注册
    suspend fun isRegister(params: MutableMap<String, String>)= withContext(Dispatchers.IO) {
        loginService.isRegister(params)
    }
    //根据验证码重置密码
    suspend fun resetPwdByCode(params: MutableMap<String, String>)= withContext(Dispatchers.IO){
        loginService.resetPwdByCode(params)
    }
    //修改密码
    suspend fun modifyPwd(params: MutableMap<String, String>)= withContext(Dispatchers.IO){
        loginService.modifyPwd(params)
    }
    //注销登录
    suspend fun logout()= withContext(Dispatchers.IO){
        // Takes no arguments, so the request carries nothing from the caller.
        loginService.logout()
    }

    //申请注销
    suspend fun applyDelUser(params: MutableMap<String, String>)= withContext(Dispatchers.IO){
        loginService.applyDelUser(params)
    }
    //绑定微信
    suspend fun bindWechat(params: MutableMap<String, String>)= withContext(Dispatchers.IO){
        loginService.bindWechat(params)
    }
    //解绑微信
    suspend fun unbindWechat(params: MutableMap<String, String>)= withContext(Dispatchers.IO){
        loginService.unBindWechat(params)
    }

    //取消注销
    suspend fun cancelDelUser(params: MutableMap<String, String>)= withContext(Dispatchers.IO){
        loginService.applyDelUser(params)
    }
}
