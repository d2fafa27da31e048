/*
 * Each call returns a new, empty MutableLiveData for a list of chat users.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.bean.ChatUserBean

object ChatUsersLiveDataFactory : () -> MutableLiveData<ArrayList<ChatUserBean>> {
    override fun invoke() = MutableLiveData<ArrayList<ChatUserBean>>()
}
