package com.dallalor.zenratia.util

import android.graphics.Color

/**
 * A label drawn before a title (StyleUtil): its text, background colour and text colour.
 */
data class TxtStyleBean @JvmOverloads constructor(
    var txt: String?,
    var bgColor: Int,
    var txtColor: Int = Color.WHITE
)
