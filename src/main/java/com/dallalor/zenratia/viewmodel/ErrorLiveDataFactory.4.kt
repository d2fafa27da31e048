package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.LiveDataErrorBean

//错误信息liveData
private val ErrorLiveDataFactory = { MutableLiveData<LiveDataErrorBean>() }
