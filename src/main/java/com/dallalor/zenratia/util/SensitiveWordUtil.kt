package com.dallalor.zenratia.util

/**
 * Masks the server's sensitive words in live-chat text. Longer words win where words overlap.
 */
object SensitiveWordUtil {
    private var wordsByFirstChar: Map<Char, List<String>> = emptyMap()

    @JvmStatic
    fun init(words: List<String>?) {
        wordsByFirstChar = (words ?: emptyList()).filter { it.isNotEmpty() }.distinct()
            .sortedByDescending { it.length }.groupBy { it[0] }
    }

    /** Each occurrence of a sensitive word is replaced by [replacement]. */
    @JvmStatic
    fun replaceSensitiveWord(text: String, replacement: String): String {
        if (wordsByFirstChar.isEmpty() || text.isEmpty()) return text
        val sb = StringBuilder()
        var i = 0
        while (i < text.length) {
            val word = wordsByFirstChar[text[i]]?.firstOrNull { text.startsWith(it, i) }
            if (word != null) {
                sb.append(replacement)
                i += word.length
            } else {
                sb.append(text[i])
                i++
            }
        }
        return sb.toString()
    }
}
