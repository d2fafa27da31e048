/*
 * Carries eight nullable strings describing a study item across Android Parcel boundaries.
 * writeToParcel writes them in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.dallalor.zenratia.bean

import android.os.Parcel
import android.os.Parcelable

class StudyItemBean() : Parcelable {
    var contentType: String? = null
    var contentName: String? = null

    var prodContentID: String? = null
    var videoID: String? = null
    var studyAnchor: String? = null

    var prodContentName: String? = null
    var prodID: String? = null
    var prodSpecsDetailID: String? = null

    /**
     * Reads must match writeToParcel's order field for field; swapping two lines would silently
     * put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        contentType = parcel.readString()
        contentName = parcel.readString()
        prodContentID = parcel.readString()
        videoID = parcel.readString()
        studyAnchor = parcel.readString()
        prodContentName = parcel.readString()
        prodID = parcel.readString()
        prodSpecsDetailID = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentType)
        parcel.writeString(contentName)
        parcel.writeString(prodContentID)
        parcel.writeString(videoID)
        parcel.writeString(studyAnchor)
        parcel.writeString(prodContentName)
        parcel.writeString(prodID)
        parcel.writeString(prodSpecsDetailID)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so it compiles to the static CREATOR field that Android looks up to rebuild
     * the object.
     */
    companion object CREATOR : Parcelable.Creator<StudyItemBean> {
        override fun createFromParcel(parcel: Parcel): StudyItemBean {
            return StudyItemBean(parcel)
        }

        override fun newArray(size: Int): Array<StudyItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
