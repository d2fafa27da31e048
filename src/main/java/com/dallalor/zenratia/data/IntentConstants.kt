/*
 * Collects string key constants in one object so that every writer and reader of a value uses the
 * same literal.
 */
package com.dallalor.zenratia.data

object IntentConstants {
    /**
     * Several values differ from their constant names, so changing a value breaks data stored
     * under the old key.
     */
    const val INTENT_EXTRA_TITLE = "web_title"
    const val INTENT_EXTRA_URL = "extra_url"
    const val INTENT_EXTRA_RESUME_REFRESH = "resume_refresh"
    const val INTENT_VCODE = "vcode"
    const val INTENT_TELEPHONE = "telephone"
    const val INTENT_ARG = "arg"
    const val INTENT_ARG1 = "arg1"
    const val INTENT_ARG2 = "arg2"
    const val INTENT_ARG3 = "arg3"
    const val INTENT_ARG4 = "arg4"
    const val INTENT_TEACHER_ID = "teacherID"
    const val INTENT_PROD_ID = "prodID"
}
