// Stand-in for NewbieGuide's highlight-drawn listener (com.app.hubert.guide.listener).
package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
