/*
 * Builds one child view per adapter item, wires each to toggle its position on tap, and keeps the
 * set of selected positions that decides each child's selected state. The adapter's preselected
 * positions are applied whenever the views are rebuilt, both on setAdapter and on every
 * notifyDataChanged, and each rebuild first drops the taps made so far. Child index always equals
 * position, which setChildChecked relies on.
 */
package com.dallalor.core.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A FlowLayout of tags from a TagAdapter that the user selects by tapping. At most
 * maxSelectCount tags are selected (-1: no limit); with a limit of 1 a tap moves the selection.
 * A selected tag view is in the selected state, so its drawables show it.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnSelectListener {
        void onSelected(HashSet<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        /**
         * The returned boolean is not used here; the tap has already toggled the tag when this
         * runs.
         */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    /**
     * -1 means no limit; 1 makes a tap move the selection instead of adding to it.
     */
    private int maxSelectCount = -1;
    private final HashSet<Integer> selected = new HashSet<>();
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    public TagAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        if (adapter != null) {
            adapter.setOnDataChangedListener(this);
        }
        selected.clear();
        changeAdapter();
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    public void setMaxSelectCount(int count) {
        // Lowering the limit below the current count clears the whole selection and unselects
        // every tag; -1 or a limit at or above the count keeps it.
        if (count >= 0 && selected.size() > count) {
            selected.clear();
            for (int i = 0; i < getChildCount(); i++) {
                setChildChecked(i, false);
            }
        }
        this.maxSelectCount = count;
    }

    /** The selected positions (a copy). */
    public HashSet<Integer> getSelectedList() {
        return new HashSet<>(selected);
    }

    @Override
    public void onChanged() {
        // Taps made so far are discarded; only the adapter's preselected positions come back.
        selected.clear();
        changeAdapter();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void changeAdapter() {
        // Views are rebuilt from index 0, so child index and position stay equal.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // The raw type lets getItem's value go back into getView without knowing T.
        TagAdapter raw = adapter;
        HashSet<Integer> preChecked = adapter.getPreCheckedList();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = raw.getView(this, i, raw.getItem(i));
            addView(tag);
            final int position = i;
            // A tag the adapter gave its own click keeps it.
            if (!tag.hasOnClickListeners()) tag.setOnClickListener(v -> {
                // Toggled before the tag listener runs, so that listener already sees the new
                // selection.
                toggle(v, position);
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                }
            });
            // Preselected positions are applied without checking maxSelectCount.
            if (preChecked.contains(i)) {
                selected.add(i);
                setChildChecked(i, true);
            }
        }
    }

    private void setChildChecked(int position, boolean checked) {
        View view = getChildAt(position);
        // A position with no child does nothing.
        if (view == null) {
            return;
        }
        // The selected state lets the tag's state drawables show the selection; the adapter hears
        // of the change too.
        view.setSelected(checked);
        if (checked) {
            adapter.onSelected(position, view);
        } else {
            adapter.unSelected(position, view);
        }
    }

    private void toggle(View view, int position) {
        if (selected.contains(position)) {
            selected.remove(position);
            setChildChecked(position, false);
        } else if (maxSelectCount == 1 && selected.size() == 1) {
            // Single choice: e.g. with {2} selected, tapping 5 unselects 2 and selects 5.
            Iterator<Integer> it = selected.iterator();
            int old = it.next();
            selected.clear();
            setChildChecked(old, false);
            selected.add(position);
            setChildChecked(position, true);
        } else if (maxSelectCount > 0 && selected.size() >= maxSelectCount) {
            // Limit reached: e.g. max 3 with {0,1,2} selected, tapping 4 changes nothing and the
            // select listener is not called.
            return;
        } else {
            selected.add(position);
            setChildChecked(position, true);
        }
        if (onSelectListener != null) {
            // Reached only after a change; the listener gets a copy, not the live set.
            onSelectListener.onSelected(new HashSet<>(selected));
        }
    }
}
