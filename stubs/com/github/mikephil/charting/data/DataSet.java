// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), served only by JitPack:
// the entries of one series with their label, colours and value text settings.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private final List<T> values;
    private final String label;
    private int[] colors = {0xFF8CEAFF};
    private boolean drawValues = true;
    private float valueTextSize = 9f;
    private int valueTextColor = Color.BLACK;
    private ValueFormatter valueFormatter;

    public DataSet(List<T> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
    }

    public List<T> getValues() { return values; }
    @Override public String getLabel() { return label; }
    @Override public int getEntryCount() { return values.size(); }
    @Override public T getEntryForIndex(int index) { return values.get(index); }
    @Override public int getEntryIndex(Entry e) { return values.indexOf(e); }

    /**
     * An empty array keeps the old colours here; the library takes it and is left with no colour.
     */
    public void setColors(int... colors) { if (colors.length > 0) this.colors = colors; }
    public void setColor(int color) { colors = new int[]{color}; }
    @Override public int getColor() { return colors[0]; }
    @Override public int getColor(int index) { return colors[index % colors.length]; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    @Override public boolean isDrawValuesEnabled() { return drawValues; }
    public void setValueTextSize(float size) { valueTextSize = size; }
    @Override public float getValueTextSize() { return valueTextSize; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    @Override public int getValueTextColor() { return valueTextColor; }
    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
    /**
     * Unset, this gives null, unlike the library, which hands back its default formatter then.
     */
    @Override public ValueFormatter getValueFormatter() { return valueFormatter; }
}
