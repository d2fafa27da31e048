/*
 * Each call returns a new, empty MutableLiveData for one page of product intro beans.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ProductIntroBean
import com.dallalor.zenratia.bean.ResponsePageList

private object ProductsLiveDataInit : () -> MutableLiveData<ResponsePageList<ProductIntroBean>> by { MutableLiveData() }
