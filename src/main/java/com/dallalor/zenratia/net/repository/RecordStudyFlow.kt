/*
 * Posts a study record to an endpoint chosen by which content ID the params carry, going through
 * the repository's study service.
 */
package com.dallalor.zenratia.net.repository

import com.dallalor.zenratia.entity.BaseEntity
import com.dallalor.zenratia.entity.req.ReqStudyFlowBean

suspend fun recordStudyFlow(params: ReqStudyFlowBean, repository: StudyRepository): BaseEntity<HashMap<String, Any>> {
    // The endpoint depends on which kind of content the record belongs to
    val urlEnd = if (params.videoID.isNullOrEmpty().not()) {
        "client/studyRecord/userVideoRecord"
    } else {
        // A video ID wins over a live ID, which wins over a document ID; null and empty count as
        // absent.
        if (params.liveID.isNullOrEmpty().not()) {
            "client/studyRecord/userLiveRecord"
        } else {
            if (params.documentID.isNullOrEmpty().not()) "client/studyRecord/userDocumentRecord" else ""
        }
    }
    return repository.studyService.recordStudyFlow("https://study-api.example/$urlEnd",  params)
}
