/*
 * Supplies a new, empty MutableLiveData holding a paper's last-study info each time it is invoked.
 */
package com.dallalor.zenratia.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dallalor.zenratia.entity.PaperStatusEntity

private object StartDoPaperLiveDataFactory : () -> MutableLiveData<PaperStatusEntity.LastStudyInfo> {
    override fun invoke(): MutableLiveData<PaperStatusEntity.LastStudyInfo> = MutableLiveData()
}
