package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.ExerciseExtraInfo

//initialize liveData
@Suppress("RemoveExplicitTypeArguments")
//习题扩展信息
private val ExerciseExtraInfoLiveDataFactory = { MutableLiveData<ExerciseExtraInfo>() }
