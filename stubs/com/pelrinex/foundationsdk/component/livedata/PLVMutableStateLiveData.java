// Stand-in for the state LiveData of the live-scenes SDK's foundation module (com.pelrinex.foundationsdk), which
// no registry serves: a MutableLiveData that holds the latest state.
package com.pelrinex.foundationsdk.component.livedata;

import androidx.lifecycle.MutableLiveData;

public class PLVMutableStateLiveData<T> extends MutableLiveData<T> {
}
