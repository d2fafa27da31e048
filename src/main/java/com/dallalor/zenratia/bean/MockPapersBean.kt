/*
 * Holds a mock-exam list: an ordered list of paper entries and a string-keyed map of them.
 */
package com.dallalor.zenratia.bean

/**
 * Des:           模考列表数据实体
 */
class MockPapersBean{
    var papers: ArrayList<PaperIntroBean>? = null
    var card: HashMap<String, PaperIntroBean>? = null

    override fun toString(): String {
        return "MockPapersBean(papers=$papers, card=$card)"
    }

}
