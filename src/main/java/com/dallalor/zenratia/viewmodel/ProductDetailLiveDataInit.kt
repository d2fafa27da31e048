/*
 * Each call returns a new, empty MutableLiveData for product detail beans.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ProductDetailBean

private object ProductDetailLiveDataInit : () -> MutableLiveData<ProductDetailBean> by { MutableLiveData() }
