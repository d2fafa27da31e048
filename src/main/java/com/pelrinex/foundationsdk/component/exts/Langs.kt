/*
 * Treats a nullable string as true only for "true", "1", "yes", "y" or "on", ignoring case.
 */
package com.pelrinex.foundationsdk.component.exts

import java.util.Locale

fun String?.isLiteralTrue(): Boolean {
    return this != null && arrayOf("true", "1", "yes", "y", "on").contains(lowercase(Locale.ROOT))
}
