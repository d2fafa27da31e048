/*
 * Returns a new, empty MutableLiveData holding one page of collected exercise subjects each time
 * it is invoked; observers receive nothing until a page is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.ExerciseCollectSubjectEntity
import com.dallalor.zenratia.entity.PageDataEntity

/**
 * 用于初始化收藏题目分页列表的数据流
 */
internal object CollectExerciseSubjectsLiveDataInitializer :
    Function0<MutableLiveData<PageDataEntity<ExerciseCollectSubjectEntity>>> {
    override fun invoke(): MutableLiveData<PageDataEntity<ExerciseCollectSubjectEntity>> {
       return MutableLiveData()
    }
}
