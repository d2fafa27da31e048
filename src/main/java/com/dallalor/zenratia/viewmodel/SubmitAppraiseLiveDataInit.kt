/*
 * Each call returns a new, empty MutableLiveData typed Any for appraisal results.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData

private object SubmitAppraiseLiveDataInit : () -> MutableLiveData<Any> by { MutableLiveData() }
