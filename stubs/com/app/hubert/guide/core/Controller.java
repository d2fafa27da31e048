// Stand-in for NewbieGuide's controller (com.app.hubert.guide.core): puts each page over the activity's
// content as a dimmed layer with the highlighted views cut out and the page's layout on top; a click on one of
// the page's dismiss views (or anywhere, when the page allows it) goes to the next page, and after the last
// one the guide is removed and its label remembered.
package com.app.hubert.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;

/**
 * One controller shows one builder's pages in order, with index holding the page on show so that
 * each dismiss click steps to index + 1. The label is stored as shown as soon as the layer is
 * added, before any page has been clicked through, and remove() can end the guide from any page.
 */
public class Controller {
    private static final String PREFS = "NewbieGuide";
    private final Builder builder;
    private FrameLayout layer;
    private int index = -1;

    Controller(Builder builder) {
        this.builder = builder;
    }

    private SharedPreferences prefs() {
        return builder.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void show() {
        if (builder.pages.isEmpty()) return;
        if (!builder.alwaysShow && builder.label != null && prefs().getBoolean(builder.label, false)) return;
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        if (content == null) return;
        layer = new FrameLayout(builder.activity);
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.label != null) prefs().edit().putBoolean(builder.label, true).apply();
        if (builder.listener != null) builder.listener.onShowed(this);
        showPage(0);
    }

    private void showPage(int i) {
        index = i;
        final GuidePage page = builder.pages.get(i);
        layer.removeAllViews();
        layer.addView(new Mask(layer.getContext(), page), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View.OnClickListener next = v -> showNextOrRemove();
        if (page.getLayoutRes() != 0) {
            View view = LayoutInflater.from(layer.getContext()).inflate(page.getLayoutRes(), layer, false);
            layer.addView(view);
            for (int id : page.getClickToDismissIds()) {
                View target = view.findViewById(id);
                if (target != null) target.setOnClickListener(next);
            }
            if (page.getOnLayoutInflatedListener() != null) page.getOnLayoutInflatedListener().onLayoutInflated(view, this);
        }
        layer.setClickable(true);
        layer.setOnClickListener(page.isEverywhereCancelable() ? next : null);
    }

    private void showNextOrRemove() {
        if (index + 1 < builder.pages.size()) showPage(index + 1);
        else remove();
    }

    public void remove() {
        if (layer == null) return;
        ViewGroup parent = (ViewGroup) layer.getParent();
        if (parent != null) parent.removeView(layer);
        layer = null;
        if (builder.listener != null) builder.listener.onRemoved(this);
    }

    /** The dim layer with the page's highlighted views cut out. */
    private static class Mask extends View {
        private final GuidePage page;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final java.util.Map<RectF, GuidePage.Item> drawn = new java.util.HashMap<>();

        Mask(Context context, GuidePage page) {
            super(context);
            this.page = page;
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xB0000000);
            int[] me = new int[2];
            getLocationInWindow(me);
            drawn.clear();
            for (GuidePage.Item item : page.getHighLights()) {
                int[] loc = new int[2];
                item.view.getLocationInWindow(loc);
                RectF r = new RectF(loc[0] - me[0] - item.padding, loc[1] - me[1] - item.padding,
                        loc[0] - me[0] + item.view.getWidth() + item.padding, loc[1] - me[1] + item.view.getHeight() + item.padding);
                drawn.put(r, item);
                if (item.shape == HighLight.Shape.CIRCLE || item.shape == HighLight.Shape.OVAL) {
                    if (item.shape == HighLight.Shape.CIRCLE) {
                        float rad = Math.max(r.width(), r.height()) / 2;
                        canvas.drawCircle(r.centerX(), r.centerY(), rad, clear);
                    } else {
                        canvas.drawOval(r, clear);
                    }
                } else {
                    canvas.drawRoundRect(r, item.round, item.round, clear);
                }
                if (item.options != null && item.options.drewListener != null) item.options.drewListener.onHighlightDrew(canvas, r);
            }
        }

        @Override
        public boolean onTouchEvent(android.view.MotionEvent event) {
            for (java.util.Map.Entry<RectF, GuidePage.Item> e : drawn.entrySet()) {
                HighlightOptions o = e.getValue().options;
                if (o != null && o.onClickListener != null && e.getKey().contains(event.getX(), event.getY())) {
                    if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP) o.onClickListener.onClick(e.getValue().view);
                    return true;
                }
            }
            return false;
        }
    }
}
