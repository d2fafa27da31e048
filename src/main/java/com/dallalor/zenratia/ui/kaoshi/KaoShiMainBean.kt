/*
 * Serializable bundle of exam settings that KaoShiPaperIndexActivity fills in and hands to
 * KaoShiExerciseMainActivity; seconds defaults to 120 and isShowReport to 1.
 */
package com.dallalor.zenratia.ui.kaoshi

import com.dallalor.zenratia.bean.KaoShiPaperBean

import java.io.Serializable

class KaoShiMainBean : Serializable {
    var cardID: String? = null
    var paperType = 0
    var paperName: String? = null
    var subPaperList: ArrayList<KaoShiPaperBean>? = null
    var examinationID: String? = null
    var doType = 0
    var paperUrl: String? = null
    var isContinue = 0
    var seconds = 120
    var isShowReport = 1
    var defaultSubCardID: String? = null
}
