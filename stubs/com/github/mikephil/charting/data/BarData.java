// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), served only by JitPack:
// the data of a BarChart: bar width in x units and grouping of several series side by side.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData(BarDataSet... sets) {
        super(sets);
    }

    public float getBarWidth() { return barWidth; }
    public void setBarWidth(float width) { barWidth = width; }

    /**
     * Puts the i-th bars of all data sets side by side in group i, groups starting at fromX:
     * each group is (barWidth + barSpace) * sets + groupSpace wide.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int max = 0;
        for (BarDataSet s : getDataSets()) max = Math.max(max, s.getEntryCount());
        float groupWidth = (barWidth + barSpace) * getDataSetCount() + groupSpace;
        for (int i = 0; i < max; i++) {
            float start = fromX + i * groupWidth + groupSpace / 2f;
            for (BarDataSet s : getDataSets()) {
                if (i < s.getEntryCount()) s.getEntryForIndex(i).setX(start + barSpace / 2f + barWidth / 2f);
                start += barWidth + barSpace;
            }
        }
    }
}
