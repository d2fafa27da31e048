/*
 * Wraps paper, answer and note network calls as suspend functions that each switch to the IO
 * dispatcher and return the service's parsed response unchanged. Most calls go to one
 * paperService, read from RetrofitStudyManager when the repository is built. Question bodies come
 * from the ebank service instead. Paper detail and intro are fetched from full URLs built from the
 * paper id. Callers share one object through instance or getInstance, and no other state is kept,
 * so the methods need no call order.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.ExerciseExtraInfo
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.PaperIntro
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.entity.PaperStatusEntity
import com.dallalor.zenratia.entity.RespArrDataEntity
import com.dallalor.zenratia.entity.RespMapEntity
import com.dallalor.zenratia.entity.req.ReqPaperNoteBean
import com.dallalor.zenratia.entity.req.ReqStartPaperBean
import com.dallalor.zenratia.net.RetrofitEBankManager
import com.dallalor.zenratia.net.RetrofitStudyManager
import com.dallalor.zenratia.net.service.PaperService
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.entity.req.ReqExerciseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PaperRepository {

  companion object {
    /**
     * Created eagerly with the companion, so RetrofitStudyManager.paperService is read at that
     * point.
     */
    val instance = PaperRepository()
    /**
     * The instance property already compiles to a JVM getter named getInstance, so this function
     * is renamed to instanceOf for Java to avoid a clashing signature.
     */
    @JvmName("instanceOf")
    fun getInstance() = instance
  }

  /**
   * Captured once per repository, so a later change to RetrofitStudyManager.paperService is not
   * picked up here.
   */
  private val paperService: PaperService = RetrofitStudyManager.paperService

  suspend fun getPaperDetail(id: String): PaperQuestionInfo = withContext(Dispatchers.IO) {
    // The server time goes into the t query parameter, so the request URL changes with each time
    // value.
    val t = AppUtil.getServerTime()
    val url = "https://papers.example/ebank/paper/guest/aes/$id.json?t=$t"
    paperService.getPaperDetail(url)
  }

  suspend fun getPaperIntro(id: String): PaperIntro = withContext(Dispatchers.IO) {
    // Unlike the detail request, this URL has no time parameter; id "42" yields the path segment
    // "42_intro.json".
    val url = "https://papers.example/ebank/paper/guest/aes/${id}_intro.json"
    paperService.getPaperIntro(url)
  }

  suspend fun getLastPaper(params: Map<String, String>): BaseEntity<PaperStatusEntity> =
    withContext(Dispatchers.IO) {
      paperService.getLastPaper(params)
    }

  suspend fun startDoPaper(bean: ReqStartPaperBean): BaseEntity<Int> = withContext(Dispatchers.IO) {
    paperService.startDoPaper(bean)
  }

  suspend fun submitAnswer(bean: PaperAnswerBean): BaseEntity<Any> = withContext(Dispatchers.IO) {
    paperService.submitAnswer(bean)
  }

  suspend fun submitPaper(params: Map<String, String>): BaseEntity<Any> = withContext(Dispatchers.IO) {
    paperService.submitPaper(params)
  }

  suspend fun getStudyFlowID(params: Map<String, String>): RespMapEntity = withContext(Dispatchers.IO) {
    paperService.getStudyFlowID(params)
  }

  suspend fun getMyAnswers(params: Map<String, String>): RespArrDataEntity<PaperAnswerBean> =
    withContext(Dispatchers.IO) {
      paperService.getMyAnswers(params)
    }

  suspend fun getExerciseExtraInfo(params: Map<String, String>): BaseEntity<ExerciseExtraInfo> =
    withContext(Dispatchers.IO) {
      paperService.getExerciseExtraInfo(params)
    }

  suspend fun getPaperQuestions(ids: List<String>): RespArrDataEntity<ExerciseItemBean> =
    withContext(Dispatchers.IO) {
      // The request body carries only the question id list; an empty list is sent as is.
      val bean = ReqExerciseBean()
      bean.questionIDs = ids
      // Goes through RetrofitEBankManager rather than paperService, so it uses that manager's
      // service and not the one captured above.
      RetrofitEBankManager.ebankService.getEBankExercises(bean)
    }

  suspend fun getFeaturedExerciseNotes(id: String, params: Map<String, String>): BaseEntity<PageDataEntity<ExerciseNoteBean>> =
    withContext(Dispatchers.IO) {
      paperService.getFeaturedExerciseNotes(id, params)
    }

  suspend fun getMyExerciseNotes(params: Map<String, String>): BaseEntity<PageDataEntity<ExerciseNoteBean>> =
    withContext(Dispatchers.IO) {
      paperService.getMyExerciseNotes(params)
    }

  suspend fun submitExerciseNote(bean: ReqPaperNoteBean): BaseEntity<Any> = withContext(Dispatchers.IO) {
    paperService.submitExerciseNote(bean)
  }

  suspend fun updateExerciseNotes(bean: ReqPaperNoteBean): BaseEntity<Any> = withContext(Dispatchers.IO) {
    paperService.updateExerciseNotes(bean)
  }

  suspend fun deleteExerciseNotes(id: String): BaseEntity<Any> = withContext(Dispatchers.IO) {
    paperService.deleteExerciseNotes(id)
  }

  suspend fun notesLike(params: Map<String, String>): BaseEntity<Any> = withContext(Dispatchers.IO) {
    paperService.notesLike(params)
  }

  suspend fun getMyNotes(params: Map<String, String>): BaseEntity<PageDataEntity<ExerciseNoteBean>> =
    withContext(Dispatchers.IO) {
      paperService.getMyNotes(params)
    }

}
