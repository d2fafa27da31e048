/*
 * Builds one TextView per tab inside a horizontal LinearLayout and redraws them all through
 * updateState whenever the tabs, labels or position change; updateState also scrolls the current
 * tab into view and triggers onDraw for the indicator. currentPosition is the shared state: taps
 * change it through selectTab after the fast-click check and the listener's consent, and an
 * attached ViewPager changes it on page selection without asking the listener. A changed tab list
 * needs notifyDataSetChanged, since updateState only walks the existing children.
 */
package com.dallalor.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallalor.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable row of tabs with an indicator under the current one. The tabs come from a
 * ViewPager's page titles (setViewPager) or from a list (setTabs). A tapped tab asks the
 * OnTabChangedListener, which may refuse the change; the current tab is scrolled to about
 * scrollOffset from the start. Each tab may carry a small label (a count) after its title.
 */
public class PagerSlidingCenterTabStrip extends HorizontalScrollView {

    public interface OnTabChangedListener {
        /** Return true to accept the switch to position. */
        boolean onTabChanged(int position);
    }

    protected final LinearLayout tabsContainer;
    private ViewPager pager;
    private final List<String> tabs = new ArrayList<>();
    private List<String> labels;
    private List<Integer> labelColors;
    private int currentPosition;
    private int scrollOffset;
    private boolean forbidFastClick;
    private long lastClickTime;
    private OnTabChangedListener onTabChangedListener;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int normalColor;
    private final int selectedColor;

    public PagerSlidingCenterTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingCenterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab row to at least the strip's width; setWillNotDraw(false)
        // is needed because a ViewGroup skips onDraw by default.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        selectedColor = context.getResources().getColor(R.color.main_color);
        normalColor = context.getResources().getColor(R.color.gray6);
        indicatorPaint.setColor(selectedColor);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            // Page titles replace the tabs; a page without a title keeps a tab set by setTabs.
            List<String> titles = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence title = adapter.getPageTitle(i);
                boolean none = title == null || title.length() == 0;
                // With tabs ["A","B"] and page titles [null,"Y",null] the result is ["A","Y",""]:
                // an untitled page past the old list gets an empty tab.
                titles.add(none && i < tabs.size() ? tabs.get(i) : (none ? "" : title.toString()));
            }
            tabs.clear();
            tabs.addAll(titles);
        }
        currentPosition = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes and pager.setCurrentItem arrive here, without the listener's consent or
                // the fast-click check.
                currentPosition = position;
                updateState();
            }
        });
        notifyDataSetChanged();
    }

    public void setTabs(List<String> tabs) {
        this.tabs.clear();
        if (tabs != null) {
            this.tabs.addAll(tabs);
        }
        // Falls back to the first tab when the list shrinks past the current one, including to
        // empty.
        if (currentPosition >= this.tabs.size()) {
            currentPosition = 0;
        }
        notifyDataSetChanged();
    }

    /** Labels shown after the tab titles, by position (null: none). */
    public void setLabels(List<String> labels) {
        this.labels = labels;
        updateState();
    }

    /** Colours of the labels, by position. */
    public void setLabelColors(List<Integer> colors) {
        this.labelColors = colors;
        updateState();
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        this.onTabChangedListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        // Only stores the value; the tabs and the indicator show it at the next updateState.
        this.currentPosition = position;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public boolean getForbidFastClick() {
        return forbidFastClick;
    }

    /** Ignore a tap within 500 ms of the previous one. */
    public void setForbidFastClick(boolean forbidFastClick) {
        this.forbidFastClick = forbidFastClick;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            tab.setPadding(pad, 0, pad, 0);
            // A final copy of the index is captured so that each click listener selects its own
            // tab.
            final int position = i;
            tab.setOnClickListener(v -> selectTab(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        updateState();
    }

    private void selectTab(int position) {
        if (forbidFastClick) {
            // Only an accepted tap resets lastClickTime, and the check runs before the listener,
            // so a tap the listener refuses still starts a new 500 ms window.
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < 500) {
                return;
            }
            lastClickTime = now;
        }
        // A listener that returns false leaves the position, the pager and the tabs unchanged.
        if (onTabChangedListener != null && !onTabChangedListener.onTabChanged(position)) {
            return;
        }
        currentPosition = position;
        if (pager != null) {
            // When the page differs, the pager's onPageSelected sets the same position again and
            // redraws.
            pager.setCurrentItem(position);
        }
        updateState();
    }

    /** The text of a tab: its title, then its label. */
    protected CharSequence tabText(int position) {
        // Title "News" with label "3" gives "News 3", and the spans cover " 3" from index 4 to 6.
        SpannableStringBuilder sb = new SpannableStringBuilder(tabs.get(position));
        String label = labels != null && position < labels.size() ? labels.get(position) : null;
        if (label != null && !label.isEmpty()) {
            int start = sb.length();
            sb.append(" ").append(label);
            sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A colour is applied only when the colour list reaches this position; otherwise the
            // label keeps the tab's text colour.
            if (labelColors != null && position < labelColors.size()) {
                sb.setSpan(new ForegroundColorSpan(labelColors.get(position)), start, sb.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    /** Redraws the tabs for currentPosition and scrolls it into place. */
    public void updateState() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == currentPosition;
            tab.setText(tabText(i));
            tab.setSelected(selected);
            tab.setTextColor(selected ? selectedColor : normalColor);
            tab.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        // getChildAt returns null for a position outside the children, e.g. with no tabs, and then
        // the scroll is skipped.
        View current = tabsContainer.getChildAt(currentPosition);
        if (current != null) {
            // Posted so that the tab's left is read after any pending layout. A tab at left 300 px
            // with scrollOffset 100 scrolls the strip to 200; a tab left of the offset scrolls it
            // to 0.
            post(() -> smoothScrollTo(Math.max(0, current.getLeft() - scrollOffset), 0));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        // The bar covers the middle half of the current tab along the bottom edge: a tab from 0 to
        // 200 gets a bar from 50 to 150. The canvas is in scrolled content coordinates, so the
        // child's left and right are used directly.
        int inset = current.getWidth() / 4;
        canvas.drawRect(current.getLeft() + inset, getHeight() - indicatorHeight,
                current.getRight() - inset, getHeight(), indicatorPaint);
    }
}
