package com.dallalor.zenratia.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dallalor.zenratia.HlsApp

/**
 * A text that shows its first lines with a "展开" toggle below it; the toggle expands the whole
 * text and collapses it again ("收起"). The toggle shows only when the text is longer.
 */
class ExpandLayoutTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    var collapsedLines = 3
    private var expanded = false
    private val contentView = TextView(context)
    private val toggleView = TextView(context).apply {
        gravity = Gravity.END
        setTextColor(HlsApp.mainColor)
        text = "展开"
        visibility = GONE
    }

    init {
        orientation = VERTICAL
        addView(contentView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(toggleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        toggleView.setOnClickListener {
            expanded = !expanded
            applyState()
        }
    }

    fun setText(text: CharSequence?) {
        contentView.text = text ?: ""
        expanded = false
        applyState()
        contentView.post {
            val lines = contentView.layout?.lineCount ?: 0
            val ellipsized = contentView.layout?.let { it.lineCount > 0 && it.getEllipsisCount(it.lineCount - 1) > 0 } ?: false
            toggleView.visibility = if (expanded || lines > collapsedLines || ellipsized) VISIBLE else GONE
        }
    }

    fun getText(): CharSequence = contentView.text

    private fun applyState() {
        contentView.maxLines = if (expanded) Int.MAX_VALUE else collapsedLines
        contentView.ellipsize = if (expanded) null else android.text.TextUtils.TruncateAt.END
        toggleView.text = if (expanded) "收起" else "展开"
    }
}
