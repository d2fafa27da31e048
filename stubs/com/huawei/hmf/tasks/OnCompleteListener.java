// Stand-in for Huawei HMS Push (com.huawei.hms / com.huawei.hmf), served only by Huawei's repository. HMS Core
// is missing here; see HmsMessaging.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
