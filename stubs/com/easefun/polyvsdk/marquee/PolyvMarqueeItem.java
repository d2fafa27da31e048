// Stand-in for the video SDK's marquee (watermark) settings (com.easefun.polyvsdk.marquee).
package com.easefun.polyvsdk.marquee;

public class PolyvMarqueeItem {
    String text = "";
    int size = 16;
    int color = 0xFF000000;
    int textAlpha = 100;
    int style, duration, interval, lifeTime, tweenTime, reappearTime, strokeWidth, strokeColor, strokeAlpha;
    boolean hasStroke, blurStroke;

    public PolyvMarqueeItem setStyle(int style) { this.style = style; return this; }
    public PolyvMarqueeItem setDuration(int duration) { this.duration = duration; return this; }
    public PolyvMarqueeItem setText(String text) { this.text = text == null ? "" : text; return this; }
    public PolyvMarqueeItem setSize(int size) { this.size = size; return this; }
    public PolyvMarqueeItem setColor(int color) { this.color = color; return this; }
    /** Opacity in percent. */
    public PolyvMarqueeItem setTextAlpha(int textAlpha) { this.textAlpha = textAlpha; return this; }
    public PolyvMarqueeItem setInterval(int interval) { this.interval = interval; return this; }
    public PolyvMarqueeItem setLifeTime(int lifeTime) { this.lifeTime = lifeTime; return this; }
    public PolyvMarqueeItem setTweenTime(int tweenTime) { this.tweenTime = tweenTime; return this; }
    public PolyvMarqueeItem setHasStroke(boolean hasStroke) { this.hasStroke = hasStroke; return this; }
    public PolyvMarqueeItem setBlurStroke(boolean blurStroke) { this.blurStroke = blurStroke; return this; }
    public PolyvMarqueeItem setStrokeWidth(int strokeWidth) { this.strokeWidth = strokeWidth; return this; }
    public PolyvMarqueeItem setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; return this; }
    public PolyvMarqueeItem setReappearTime(int reappearTime) { this.reappearTime = reappearTime; return this; }
    public PolyvMarqueeItem setStrokeAlpha(int strokeAlpha) { this.strokeAlpha = strokeAlpha; return this; }
}
