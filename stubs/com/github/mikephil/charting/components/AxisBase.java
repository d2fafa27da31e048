// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), served only by JitPack:
// an axis: its range (computed from the data unless set), label count, granularity, lines and labels.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return value == Math.round(value) ? String.valueOf(Math.round(value))
                    : String.format(java.util.Locale.ROOT, "%.1f", value);
        }
    };

    private Float axisMinimum, axisMaximum;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private int labelCount = 6;
    private boolean centerAxisLabels, drawAxisLine = true, drawGridLines = true, drawLabels = true;
    private int axisLineColor = Color.GRAY, gridColor = Color.LTGRAY;
    private ValueFormatter valueFormatter;

    public boolean hasAxisMinimum() { return axisMinimum != null; }
    public boolean hasAxisMaximum() { return axisMaximum != null; }
    /**
     * With no minimum set, this stub returns 0, unlike MPAndroidChart, which returns the minimum
     * it computed from the data; getAxisMaximum likewise returns 0.
     */
    public float getAxisMinimum() { return axisMinimum == null ? 0f : axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMaximum() { return axisMaximum == null ? 0f : axisMaximum; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
    public float getGranularity() { return granularity; }
    public void setGranularity(float g) { granularity = g; granularityEnabled = true; }
    public boolean isGranularityEnabled() { return granularityEnabled; }
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }
    public int getLabelCount() { return labelCount; }
    public void setLabelCount(int count) { labelCount = Math.max(2, Math.min(25, count)); }
    /**
     * The force flag is ignored here, unlike MPAndroidChart, where true makes the axis draw
     * exactly that many labels.
     */
    public void setLabelCount(int count, boolean force) { setLabelCount(count); }
    public void setCenterAxisLabels(boolean center) { centerAxisLabels = center; }
    public boolean isCenterAxisLabelsEnabled() { return centerAxisLabels; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }
    /** Never null: a null formatter means the default one. */
    public ValueFormatter getValueFormatter() { return valueFormatter == null ? DEFAULT_FORMATTER : valueFormatter; }
    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }
}
