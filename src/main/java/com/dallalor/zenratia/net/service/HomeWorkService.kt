/*
 * Retrofit calls for class homework: status lookups, group and submission details, the homework
 * list, and two kinds of answer submission. Both submit calls return an untyped RespMapEntity.
 */
package com.dallalor.zenratia.net.service

import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.HomeWorkDetailBean
import com.dallalor.zenratia.entity.HomeWorkGroupEntity
import com.dallalor.zenratia.entity.HomeworkSubmitInfo
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.RespMapEntity
import com.dallalor.zenratia.entity.WorkStatusBean
import com.dallalor.zenratia.entity.req.ReqExercisesWorkBean
import com.dallalor.zenratia.entity.req.ReqSubmitHomeworkAnswer
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface HomeWorkService {
    /**
     * Status replies decode into a map from string keys to WorkStatusBean; getDayWorkStatus below
     * uses the same reply shape.
     */
    @POST("classes/v2/student/homework/getWorkGroupStatus")
    suspend fun getWorkGroupStatus(@Body map: Map<String, String>): BaseEntity<HashMap<String, WorkStatusBean>>

    @POST("classes/v2/student/homework/getDayWorkStatus")
    suspend fun getDayWorkStatus(@Body map: Map<String, String>): BaseEntity<HashMap<String, WorkStatusBean>>

    /**
     * The ID fills the path segment; getHomeworkSubmitDetail follows the same pattern for a
     * submission.
     */
    @GET("classes/v2/student/homeworkGroup/details/{ID}")
    suspend fun getHomeworkGroupDetail(@Path("ID") id: String): BaseEntity<HomeWorkGroupEntity>

    /**
     * 课时作业提交
     */
    @POST("classes/v2/student/homework/submit")
    suspend fun submitHomeworkAnswer(@Body bean: ReqSubmitHomeworkAnswer): RespMapEntity


    /**
     * 巩固练习
     */
    @POST("classes/v2/student/homework/exercisesSubmit")
    suspend fun submitExercisesWork(@Body bean: ReqExercisesWorkBean): RespMapEntity

    @GET("classes/v2/student/homework/submit/details/{ID}")
    suspend fun getHomeworkSubmitDetail(@Path("ID") id: String): BaseEntity<HomeworkSubmitInfo>

    /**
     * The list is requested by POST with a map body and comes back as one PageDataEntity page.
     */
    @POST("classes/v2/student/homework/list")
    suspend fun getHomeworkList(@Body map: Map<String, String>): BaseEntity<PageDataEntity<HomeWorkDetailBean>>
}
