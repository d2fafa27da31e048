// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), served only by JitPack:
// the chart's description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "";

    public String getText() { return text; }
    public void setText(String text) { this.text = text == null ? "" : text; }
}
