/*
 * Contract used by collection list hosts for edit mode and bulk removal.
 */
package com.dallalor.zenratia.ui.collect

interface EditAble {
    fun canEdit(): Boolean

    fun setEdit(bEdit: Boolean)

    fun checkAll(bCheck: Boolean)

    fun delCollect()
}
