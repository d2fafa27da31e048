/*
 * Creates a new, empty MutableLiveData for a page of VideoAskAnsBean items each time it is
 * invoked. It starts with no value set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.PageDataEntity
import com.dallalor.zenratia.entity.VideoAskAnsBean

object VideoAskAnsListLiveDataInitializer : Function0<MutableLiveData<PageDataEntity<VideoAskAnsBean>>> {
    override fun invoke(): MutableLiveData<PageDataEntity<VideoAskAnsBean>> {
        return MutableLiveData()
    }
}
