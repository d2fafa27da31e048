/*
 * Retrofit GET calls for a student's classes, class files, homework subjects, exam records and
 * follow messages, each decoded into a BaseEntity wrapper, most of them holding a PageDataEntity
 * page.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.bean.FollowMsgBean
import com.dallalor.zenratia.bean.KaoShiPaperBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.ClassDetailInfo
import com.dallalor.zenratia.entity.ClassInfo
import com.dallalor.zenratia.entity.CloudFileInfo
import com.dallalor.zenratia.entity.DataEntity
import com.dallalor.zenratia.entity.PageDataEntity
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ClassWorkService {

    /**
     * Same endpoint as getClassDetailInfoList; the two differ only in the item type the response
     * is decoded into, so the caller picks the shape it needs.
     */
    @GET("classes/class/student/list")
    suspend fun getClasInfoList(@QueryMap params: Map<String, String>): BaseEntity<PageDataEntity<ClassInfo>>

    @GET("classes/class/student/list")
    suspend fun getClassDetailInfoList(@QueryMap params: Map<String, String>): BaseEntity<PageDataEntity<ClassDetailInfo>>

    @GET("classes/classFile/get")
    suspend fun getClassFiles(@QueryMap map: Map<String, String>): BaseEntity<PageDataEntity<CloudFileInfo>>

    /**
     * The ID argument fills the {ID} path segment, so each call requests one class.
     */
    @GET("classes/class/student/info/" + "{ID}")
    suspend fun getClassInfo(@Path("ID") id: String): BaseEntity<ClassDetailInfo>

    /**
     * Paging is fixed in the path, so this always asks for page 1 with size 20 and takes no
     * arguments.
     */
    @GET("classes/v2/student/homework/subjectList?page=1&size=20")
    suspend fun getHomeworkSubject(): BaseEntity<PageDataEntity<DataEntity>>


    /**
     * 获取我的考试记录-客户端
     */
    @GET("client/studyRecord/userPaperLog")
    suspend fun getMyKaoShiRecord(@QueryMap params: Map<String, String>): BaseEntity<PageDataEntity<KaoShiPaperBean>>

    /**
     *关注信息列表
     */
    @GET("client/class-user-track/list")
    suspend fun getFollowMsgList(@QueryMap param: MutableMap<String, String>): BaseEntity<PageDataEntity<FollowMsgBean>>

}
