/*
 * Full-screen pager of zoomable images with a row of dot indicators. Callers start it through
 * showActivity, which packs the image list, start index and dot-hiding flag into the intent.
 * initData reads them, installs an adapter that builds a PhotoView per page, and adds one dot per
 * image. The dot for the shown page is disabled and all others enabled, both at start and on each
 * page change. Tapping any image closes the screen.
 */
package com.dallalor.zenratia.ui.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.dallalor.core.R;
import com.dallalor.core.base.BaseActivity;
import com.dallalor.core.glide.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity {
    private ViewPager mPager;
    private ArrayList<String> imgs;
    private int position;
    private LinearLayout ll_point;
    /**
     * Dots are kept in page order, so index i is the indicator for page i.
     */
    private List<View> dot_view = new ArrayList<>();
    private boolean gone;
    public static final String IMGS = "imgs";
    public static final String POS = "position";
    public static final String HIDE_DOT = "hide_dot";

    @Override
    protected int getLayoutResId() {
        return com.dallalor.zenratia.R.layout.activity_image_pager;
    }

    @Override
    protected void initView() {
        mPager = (ViewPager) findViewById(R.id.view_pager);
        ll_point = (LinearLayout) findViewById(com.dallalor.zenratia.R.id.ll_point);
        dot_view.clear();
    }

    @Override
    protected void bindEvent() {
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int j) {

            }

            @Override
            public void onPageSelected(int i) {
                // The disabled state marks the current dot. Every dot is re-enabled first, so only
                // the selected page's dot stays disabled.
                for (View v : dot_view) {
                    v.setEnabled(true);
                }
                // Guards against page changes that arrive before the dots exist, such as
                // setCurrentItem in initData.
                if (i < dot_view.size()) {
                    dot_view.get(i).setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        gone = intent.getBooleanExtra(HIDE_DOT, false);
        // This only hides or shows the dot row; the dots themselves are still created below.
        setDot_view(gone);
        imgs = intent.getStringArrayListExtra(IMGS);
        position = intent.getIntExtra(POS, 0);
        // Negative start indexes fall back to the first page.
        if (position < 0) {
            position = 0;
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgs.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                PhotoView view = new PhotoView(ImagePagerActivity.this
                );
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                ImgLoader.INSTANCE.displayWithPlaceholder(
                        mThis,
                        imgs.get(position), view, com.dallalor.zenratia.R.drawable.default_square_img);
                // The view itself is returned as the page key. isViewFromObject matches it by
                // identity, and destroyItem removes it from the container.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });
        // This runs before the dots are added, so the starting dot is disabled separately at the
        // end of this method.
        mPager.setCurrentItem(position);
        for (int i = 0; i < imgs.size(); i++) {
            View view = new View(this);
            view.setBackgroundResource(com.dallalor.zenratia.R.drawable.selector_banner_dot);
            // Each dot is a d_4dp square with a d_10dp right margin.
            int size = (int) getResources().getDimension(com.dallalor.zenratia.R.dimen.d_4dp);
            int space = (int) getResources().getDimension(com.dallalor.zenratia.R.dimen.d_10dp);
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(size, size);
            lparam.rightMargin = space;
            dot_view.add(view);
            ll_point.addView(view, lparam);
        }
        // Marks the starting page's dot. The size check skips this when position is past the last
        // image.
        if (dot_view.size() > position)
            dot_view.get(position).setEnabled(false);
    }

    /**
     * Single-image shortcut that starts at index 0 with the dot row hidden.
     */
    public static void showActivity(Context context, String img) {
        ArrayList<String> list = new ArrayList<>();
        list.add(img);
        showActivity(context, list, 0, true);
    }

    public static void showActivity(Context context, ArrayList<String> imgs, int position, boolean hide_dot) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra(IMGS, imgs);
        intent.putExtra(POS, position);
        intent.putExtra(HIDE_DOT, hide_dot);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The row is visible unless gone is true. GONE also removes the row's space from the layout.
     */
    public void setDot_view(boolean gone) {
        if (gone) {
            ll_point.setVisibility(View.GONE);
        } else ll_point.setVisibility(View.VISIBLE);
    }

}
