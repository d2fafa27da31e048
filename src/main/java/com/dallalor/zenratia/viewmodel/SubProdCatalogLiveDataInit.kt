/*
 * Each call returns a new, empty MutableLiveData for a list of catalog groups.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.CatalogGroupBean
import java.util.ArrayList

private object SubProdCatalogLiveDataInit : () -> MutableLiveData<ArrayList<CatalogGroupBean>> by { MutableLiveData() }
