/*
 * Holds the settings shared by a paper-answering session and carries them between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor move the fields in one
 * fixed order, and CREATOR rebuilds an instance through that constructor. Any new field must
 * therefore be added at the same position in both methods.
 */
package com.dallalor.zenratia.ui.paper

import android.os.Parcel
import android.os.Parcelable

//答题全局参数
class PaperMainBean() : Parcelable {
    var paperType = 0 //试题类型(1 测评 2 专项 3 模考 4 阶段测 5 考点详情)
    var prodID: String?=null //商品ID 产品ID
    var prodSpecsDetailID: String?=null //商品规格明细ID 课程明细ID
    var paperID: String?=null //试卷ID
    var paperName: String?=null //试卷名称
    var score: String?=null //试卷总分
    var paperFlowID = 0 //试卷流程ID
    var flowID: String?=null //节点ID
    var paperOpenTime: String?=null //试卷开放时间
    var analyzeMode = 0 //解析模式(0 不可见 1 做完可见  2 提交后可见)
    var doType = 0 //做题类型(1在线测试、2生成PDF)
    var isContinue = 0 //是否续答(1 做题记录续答 2 收藏记录续答)
    var errorAnalyze = 0 //错题试卷是否可提交(0 不可提交 1 可提交)

    var paperModeType = 0 //试卷模式类型(0 普通模式 1 考中模式 2 笔记模式)
    var isExperience = 0 //是否是体验(1 体验 2 正式)
    var prodWorkID:String?=null //产品工作流ID
    var exerciseIDs: ArrayList<String>? = null //题目id

    /**
     * The reads must mirror writeToParcel field for field. A shifted read would assign later
     * values to the wrong fields, for example reading a String where an Int was written.
     */
    constructor(parcel: Parcel) : this() {
        paperType = parcel.readInt()
        prodID = parcel.readString()
        prodSpecsDetailID = parcel.readString()
        paperID = parcel.readString()
        paperName = parcel.readString()
        score = parcel.readString()
        paperFlowID = parcel.readInt()
        flowID = parcel.readString()
        paperOpenTime = parcel.readString()
        analyzeMode = parcel.readInt()
        doType = parcel.readInt()
        isContinue = parcel.readInt()
        errorAnalyze = parcel.readInt()
        paperModeType = parcel.readInt()
        isExperience = parcel.readInt()
        prodWorkID = parcel.readString()
        // A null list written by writeList reads back as null. The safe cast also gives null if
        // the result is not an ArrayList.
        exerciseIDs = parcel.readArrayList(String::class.java.classLoader) as? ArrayList<String>
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(paperType)
        parcel.writeString(prodID)
        parcel.writeString(prodSpecsDetailID)
        parcel.writeString(paperID)
        parcel.writeString(paperName)
        parcel.writeString(score)
        parcel.writeInt(paperFlowID)
        parcel.writeString(flowID)
        parcel.writeString(paperOpenTime)
        parcel.writeInt(analyzeMode)
        parcel.writeInt(doType)
        parcel.writeInt(isContinue)
        parcel.writeInt(errorAnalyze)
        parcel.writeInt(paperModeType)
        parcel.writeInt(isExperience)
        parcel.writeString(prodWorkID)
        // The list is written untyped, with each String stored as a generic value that
        // readArrayList can restore.
        parcel.writeList(exerciseIDs as List<Any?>?)
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's unmarshaller through a static field named CREATOR, and naming
     * the companion object CREATOR provides that field.
     */
    companion object CREATOR : Parcelable.Creator<PaperMainBean> {
        override fun createFromParcel(parcel: Parcel): PaperMainBean {
            return PaperMainBean(parcel)
        }

        override fun newArray(size: Int): Array<PaperMainBean?> {
            return arrayOfNulls(size)
        }
    }
}
