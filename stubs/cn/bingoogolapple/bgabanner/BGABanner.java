// Stand-in for BGABanner (cn.bingoogolapple.bgabanner). The only served version (2.1.7) is built on the old
// support library, whose resources clash with AndroidX's under the build's aapt. This one is a page per model
// (inflated from the given layout and filled by the adapter) in an AndroidX ViewPager with page dots; it turns
// the pages by itself every few seconds when auto-play is on and calls the delegate when a page is clicked.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.bgabanner.transformer.TransitionEffect;

/**
 * setData rebuilds every page, the dots and the pager adapter in one pass, and fillAll runs again
 * from setAdapter, so the adapter and the data may be set in either order. Auto-play wraps from
 * the last page back to the first (with 3 pages, page 2 turns to (2 + 1) % 3 = 0) and runs only
 * while attached with more than one page.
 */
public class BGABanner extends RelativeLayout {
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private static final int AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager viewPager;
    private final LinearLayout dots;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> views = new ArrayList<>();
    private final List<Object> models = new ArrayList<>();
    private Adapter adapter;
    private Delegate delegate;
    private boolean autoPlayAble = true;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (views.size() > 1) viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size(), true);
            handler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(dots, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots();
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        restartAutoPlay();
    }

    /**
     * The effect is ignored in this stub, unlike BGABanner, which turns it into a page transformer
     * on its pager.
     */
    public void setTransitionEffect(TransitionEffect effect) {
    }

    /** One page per model, each inflated from layoutResId; tips are the pages' captions (not shown). */
    public void setData(int layoutResId, List<?> models, List<String> tips) {
        views.clear();
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
            for (int i = 0; i < models.size(); i++) {
                View v = LayoutInflater.from(getContext()).inflate(layoutResId, viewPager, false);
                final int position = i;
                v.setOnClickListener(view -> {
                    if (delegate != null) delegate.onBannerItemClick(this, view, this.models.get(position), position);
                });
                views.add(v);
            }
        }
        fillAll();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = views.get(position);
                if (v.getParent() == null) container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        dots.removeAllViews();
        if (views.size() > 1) {
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < views.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(size, size);
                p.setMargins(size / 2, size, size / 2, size);
                dots.addView(dot, p);
            }
        }
        updateDots();
        restartAutoPlay();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        fillAll();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    private void fillAll() {
        if (adapter == null) return;
        for (int i = 0; i < views.size(); i++) adapter.fillBannerItem(this, views.get(i), models.get(i), i);
    }

    private void updateDots() {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : 0x80FFFFFF);
            dots.getChildAt(i).setBackground(d);
        }
    }

    private void restartAutoPlay() {
        handler.removeCallbacks(autoPlay);
        if (autoPlayAble && views.size() > 1 && isAttachedToWindow()) handler.postDelayed(autoPlay, AUTO_PLAY_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }
}
