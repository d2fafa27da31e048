/*
 * Keeps the labels in its own list and hands the base class null, so the base tabText returns the
 * bare title and the override here appends the label.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import com.dallalor.core.R;

/**
 * The tab strip with each tab's label (a count) at the end of its title in parentheses, in gray.
 */
public class PagerSlidingCenterTabEndLabelStrip extends PagerSlidingCenterTabStrip {

    private java.util.List<String> endLabels;

    public PagerSlidingCenterTabEndLabelStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingCenterTabEndLabelStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLabels(java.util.List<String> labels) {
        this.endLabels = labels;
        super.setLabels(null);
    }

    @Override
    protected CharSequence tabText(int position) {
        CharSequence title = super.tabText(position);
        // A position past the list, a null label or an empty label leaves the title as it is.
        String label = endLabels != null && position < endLabels.size() ? endLabels.get(position) : null;
        if (label == null || label.isEmpty()) {
            return title;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(title);
        int start = sb.length();
        // For the title "Hot" and the label "12" the text is "Hot(12)", and both spans cover
        // "(12)", from index 3 to 7, at three quarters of the size.
        sb.append("(").append(label).append(")");
        sb.setSpan(new RelativeSizeSpan(0.75f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray9)), start, sb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
