package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

//交卷事件liveData
private val FinishPaperLiveDataFactory = { MutableLiveData<Any>() }
