// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), served only by JitPack:
// the data sets of one chart and the value settings applied to all of them.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    private final List<T> dataSets;

    @SafeVarargs
    public ChartData(T... sets) {
        dataSets = new ArrayList<>(Arrays.asList(sets));
    }

    public ChartData(List<T> sets) {
        dataSets = sets;
    }

    public List<T> getDataSets() { return dataSets; }
    public void addDataSet(T set) { dataSets.add(set); }
    public T getDataSetByIndex(int index) { return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null; }
    public int getDataSetCount() { return dataSets.size(); }

    public void setDrawValues(boolean enabled) {
        for (T s : dataSets) if (s instanceof DataSet) ((DataSet<?>) s).setDrawValues(enabled);
    }

    public void setValueTextSize(float size) {
        for (T s : dataSets) if (s instanceof DataSet) ((DataSet<?>) s).setValueTextSize(size);
    }

    public void setValueFormatter(ValueFormatter f) {
        for (T s : dataSets) if (s instanceof DataSet) ((DataSet<?>) s).setValueFormatter(f);
    }

    /** [xMin, xMax, yMin, yMax] over all entries; zeros when there are none. */
    public float[] bounds() {
        // bounds() is not a library method: the library's ChartData offers getXMin, getXMax,
        // getYMin and getYMax, kept up to date as data sets are added.
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        boolean any = false;
        for (T s : dataSets) {
            for (int i = 0; i < s.getEntryCount(); i++) {
                Entry e = s.getEntryForIndex(i);
                b[0] = Math.min(b[0], e.getX());
                b[1] = Math.max(b[1], e.getX());
                b[2] = Math.min(b[2], e.getY());
                b[3] = Math.max(b[3], e.getY());
                any = true;
            }
        }
        return any ? b : new float[]{0, 0, 0, 0};
    }
}
