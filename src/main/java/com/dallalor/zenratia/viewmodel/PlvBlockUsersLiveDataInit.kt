/*
 * Supplies a new MutableLiveData for an ArrayList of PlvChatUserInfo on each invocation, holding
 * no value until one is set.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.PlvChatUserInfo
import java.util.ArrayList

private object PlvBlockUsersLiveDataInit : Function0<MutableLiveData<ArrayList<PlvChatUserInfo>>> {
    override fun invoke(): MutableLiveData<ArrayList<PlvChatUserInfo>> = MutableLiveData()
}
