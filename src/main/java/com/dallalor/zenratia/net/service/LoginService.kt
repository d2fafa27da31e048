/*
 * Retrofit calls for login, account and binding management. The login calls all decode a
 * BaseEntity holding UserInfoBean, while the profile, password and binding calls mostly return an
 * untyped payload.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.RespMapEntity
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginService {

    /**
     * Request fields are caller-built map keys; Retrofit sends the map as the body without
     * checking them.
     */
    @POST("login")
    suspend fun mobilePwdLogin(@Body map: Map<String, String>): BaseEntity<UserInfoBean>

    @POST("numberAuth/app/getMobile")
    suspend fun mobileOneKeyLogin(@Body map: Map<String, String>): BaseEntity<UserInfoBean>

    @POST("api/codeLogin")
    suspend fun mobileVCodeLogin(@Body map: Map<String, String>): BaseEntity<UserInfoBean>

    //微信登陆
    @POST("api/wechatLogin")
    suspend fun wechatLogin(@Body map: Map<String, String>): BaseEntity<UserInfoBean>

    /**
     * Posts the whole UserInfoBean, the type the login calls return, so a fetched profile can be
     * edited and sent back.
     */
    @POST("client/personal/changePersonal")
    suspend fun updateUserInfo(@Body bean: UserInfoBean): BaseEntity<Any>

    /**
     * Same endpoint as internalTestLogin below; that variant sends list values per key instead of
     * single strings.
     */
    @POST("internalLogin")
    suspend fun internalLogin(@Body map: Map<String, String>): BaseEntity<UserInfoBean>

    @POST("internalLogin")
    suspend fun internalTestLogin(@Body map: Map<String, ArrayList<String>>): BaseEntity<UserInfoBean>

    @POST("client/personal/changePassword")
    suspend fun modifyPwd(@Body map: Map<String, String>): BaseEntity<Any>

    /**
     * 通过短信验证码重置密码
     */
    @POST("api/resetPsw")
    suspend fun resetPwdByCode(@Body map: Map<String, String>): BaseEntity<Any>

    /**
     * Returns RespMapEntity, an untyped map reply, unlike the BaseEntity calls around it.
     */
    @POST("api/sendCode")
    suspend fun sendVerifyCode(@Body map: Map<String, String>): RespMapEntity

    @POST("api/checkMobile")
    suspend fun isRegister(@Body map: Map<String, String>): BaseEntity<Any>

    /**
     * 绑定手机号
     */
    @POST("client/binding/bindMobile")
    suspend fun bindMobile(@Body map: Map<String, String>): BaseEntity<Any>

    /**
     * 验证原手机号
     */
    @POST("client/binding/changeBindMobile")
    suspend fun verifyOldMobile(@Body map: Map<String, String>): BaseEntity<String>

    /**
     * 绑定/重新绑定微信
     */
    @POST("client/binding/bindWechat")
    suspend fun bindWechat(@Body map: Map<String, String>): RespMapEntity

    /**
     * 解绑微信
     */
    @POST("client/binding/unbindWechat")
    suspend fun unBindWechat(@Body map: Map<String, String>): BaseEntity<Any>

    /**
     * 退出登录
     */
    @POST("logout")
    suspend fun logout(): BaseEntity<Any>

    /**
     * 申请注销账号
     */
    @POST("client/login/cancel")
    suspend fun applyDelUser(@Body params: Map<String, String>): BaseEntity<Any>


}
