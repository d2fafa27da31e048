/*
 * Holds one exam paper's identifiers, name, status, point and period.
 */
package com.dallalor.zenratia.bean

/**
 * Des:           试卷信息实体
 */
class PaperIntroBean{
    var prodID: String? = null
    var paperID: String? = null
    /**
     * Starts at 120 unless a value is assigned.
     */
    var period = 120
    var paperName: String? = null
    var status: String? = null
    var point: String? = null

    override fun toString(): String {
        return "PaperIntroBean(prodID=$prodID, paperID=$paperID, period=$period, paperName=$paperName, status=$status, point=$point)"
    }


}
