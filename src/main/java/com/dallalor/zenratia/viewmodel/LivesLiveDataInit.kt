/*
 * Supplies a new MutableLiveData for a PageDataEntity parameterised with ClassLiveBean on each
 * invocation; observers see nothing until a value is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ClassLiveBean
import com.dallalor.zenratia.entity.PageDataEntity

private object LivesLiveDataInit : Function0<MutableLiveData<PageDataEntity<ClassLiveBean>>> {
    override fun invoke(): MutableLiveData<PageDataEntity<ClassLiveBean>> = MutableLiveData()
}
