/*
 * Shows a swipeable full-screen gallery of image URLs passed in an Intent, with a row of page dots
 * and a long-press option to save the shown image. Callers go through showActivity, which packs
 * the list, start index and dot visibility into extras; initData reads them back, builds one
 * zoomable PhotoView per page and one dot view per image. The dot list is shared by initData,
 * which creates the dots and marks the start page, and the page-change listener set in bindEvent,
 * which moves the mark. Saving runs in three steps: a permission request, then an asynchronous
 * Glide bitmap download, then a write through BitmapUtils.
 */
package com.dallalor.zenratia.ui.myclass.file;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ftd.livepermissions.LivePermissions;
import com.ftd.livepermissions.PermissionResult;
import com.github.chrisbanes.photoview.PhotoView;
import com.dallalor.core.base.BaseActivity;
import com.dallalor.core.dialog.DialogCallBack;
import com.dallalor.core.dialog.IDialog;
import com.dallalor.core.glide.ImgLoader;
import com.dallalor.core.util.BitmapUtils;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.StringUtil;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.zenratia.HlsApp;
import com.dallalor.zenratia.R;

import java.util.ArrayList;
import java.util.List;

public class CloudImageActivity extends BaseActivity {
    private ViewPager mPager;
    private boolean gone;


    /**
     * Static, so the long-press hint toast appears only the first time initData runs in this
     * process; later openings skip it.
     */
    public static boolean showTips = false;

    /**
     * Image URLs read from the IMGS extra. The list must be present, because getCount and the dot
     * loop call size() on it.
     */
    private ArrayList<String> imgs;

    public static final String IMGS = "imgs";
    public static final String POS = "position";
    public static final String HIDE_DOT = "hide_dot";
    /**
     * Start page index from the POS extra, default 0. It only sets the initial page and dot and is
     * not updated on swipes.
     */
    private int position;

    /**
     * One dot per image in page order, so dot i matches page i; the current page's dot is the one
     * set disabled.
     */
    private List<View> dot_view = new ArrayList<>();
    private LinearLayout ll_point;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_pager;
    }

    /**
     * Single-image shortcut: wraps the URL in a one-element list, starts at index 0 and passes
     * hideDot true so the dot row is hidden.
     */
    public static void showActivity(Context context, String img) {
        ArrayList<String> images = new ArrayList<>();
        images.add(img);
        showActivity(context, images, 0, true);
    }

    /**
     * pos is not checked against the list size here; initData guards the dot marking instead.
     */
    public static void showActivity(Context context, ArrayList<String> imgs, int pos, boolean hideDot) {
        Intent intent = new Intent(context, CloudImageActivity.class);
        intent.putStringArrayListExtra(IMGS, imgs);
        intent.putExtra(POS, pos);
        intent.putExtra(HIDE_DOT, hideDot);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        mPager = (ViewPager) findViewById(com.dallalor.core.R.id.view_pager);

        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        // Starts the dot list empty, because initData appends to it and dot indices must line up
        // with page indices.
        dot_view.clear();
    }


    @Override
    protected void initData() {
        if (!showTips) {
            showTips = true;
            ToastUtil.showToastShort("可长按图片保存");
        }
        Intent intent = getIntent();
        gone = intent.getBooleanExtra(HIDE_DOT, false);
        // ll_point must already be set by initView, or setDot_view fails on the null layout.
        setDot_view(gone);

        imgs = intent.getStringArrayListExtra(IMGS);
        position = intent.getIntExtra(POS, 0);

        mPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return imgs.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Each page gets a new PhotoView, full width with wrap-content height and
                // fit-centred. Views are not recycled; destroyItem just removes them.
                PhotoView iv = new PhotoView(CloudImageActivity.this);
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A tap on the image closes the viewer.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                // Long press opens a one-item dialog; choosing index 0 requests storage
                // permissions and, once granted, saves this page's image. The position used here
                // is the adapter's final parameter, which shadows the activity field, so the saved
                // URL is the one on the pressed page.
                iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ArrayList<String> items = new ArrayList<>();
                        items.add("保存图片");
                        IDialog.getInstance().showItemDialog(mThis, null, items, null, new DialogCallBack() {
                            @Override
                            public void onClick(int which) {
                                if (which == 0) {
                                    //保存图片
                                    new LivePermissions(mThis)
                                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                            .observe(mThis, new Observer<PermissionResult>() {
                                                @Override
                                                public void onChanged(PermissionResult permissionResult) {
                                                    // Rationale and outright denial give the same toast,
                                                    // and nothing is saved in either case.
                                                    if (permissionResult instanceof PermissionResult.Grant) {
                                                        // Glide must be started on the main thread and
                                                        // loads asynchronously.
                                                        saveImage(imgs.get(position));
                                                    } else if (permissionResult instanceof PermissionResult.Rationale) {
                                                        ToastUtil.showToastShort("请打开文件存储权限后重试");
                                                    } else {
                                                        ToastUtil.showToastShort("请打开文件存储权限后重试");
                                                    }
                                                }
                                            });
                                }

                            }
                        });
                        // Returning true consumes the long press, so the tap listener's finish is
                        // not also triggered.
                        return true;
                    }
                });

                // Loads the page image through ImgLoader, showing default_square_img as the
                // placeholder.
                ImgLoader.INSTANCE.displayWithPlaceholder(mThis, imgs.get(position), iv, R.drawable.default_square_img);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the view itself, since instantiateItem returns the PhotoView
                // it added.
                return view == object;
            }
        });
        mPager.setCurrentItem(position);
        // Dots are built even when the row is hidden: one per image, each square sized by d_6dp
        // with a right margin of d_10dp. Example: three images with position 1 give dots 0 and 2
        // enabled and dot 1 disabled.
        for (int i = 0; i < imgs.size(); i++) {
            View view = new View(this);
            view.setBackgroundResource(R.drawable.selector_banner_dot);
            int size = (int) getResources().getDimension(R.dimen.d_6dp);
            int margin = (int) getResources().getDimension(R.dimen.d_10dp);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.rightMargin = margin;
            dot_view.add(view);
            ll_point.addView(view, layoutParams);
        }
        // Guards a start index past the end, e.g. position 5 with three images: no dot is disabled
        // instead of an IndexOutOfBoundsException.
        if (dot_view.size() > position) {
            dot_view.get(position).setEnabled(false);
        }
    }

    @Override
    protected void bindEvent() {
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Re-enables every dot, then disables only the newly selected one, so one dot is
            // marked after each page change.
            @Override
            public void onPageSelected(int position) {
                for (View view :
                        dot_view) {
                    view.setEnabled(true);
                }
                if (position < dot_view.size()) {
                    dot_view.get(position).setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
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
     * Only changes the row's visibility; the dots still exist and are still updated on page
     * changes.
     */
    public void setDot_view(boolean gone) {
        if (gone) {
            ll_point.setVisibility(View.GONE);
        } else {
            ll_point.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only URLs starting with "http" (which includes https) are downloaded; any other string
     * returns with no file and no toast. A null url throws inside the try and ends as the failure
     * toast.
     */
    public void saveImage(String url) {
        try {
            if (url.startsWith("http")) {
                Glide.with(mThis)
                        .asBitmap()
                        .load(url)
                        .listener(new RequestListener<Bitmap>() {
                            // A failed download is only logged, with no toast. Returning false
                            // lets Glide carry on with its normal handling of the target.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                LogUtil.writeDebug("下载失败");
                                return false;
                            }

                            // Returning false leaves delivery to the SimpleTarget below, where the
                            // file is written.
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                return false;
                            }
                        })
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // The returned path picks the toast, and any exception thrown
                                // while writing also ends as the failure toast.
                                try {
                                    String filePath = BitmapUtils.savePictureToLocal(mThis, resource);
                                    if (!StringUtil.isEmpty(filePath)) {
                                        // The toast is posted to the app's main handler, and only
                                        // when a non-empty file path comes back. An empty path
                                        // means the write failed.
                                        HlsApp.instance.getMHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showToastShort("保存成功");
                                            }
                                        });

                                    } else {
                                        runOnUiThread(() -> ToastUtil.showToastShort("保存失败"));
                                    }
                                } catch (Exception e) {
                                    runOnUiThread(() -> ToastUtil.showToastShort("保存失败"));
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            runOnUiThread(() -> ToastUtil.showToastShort("保存失败"));
            e.printStackTrace();
        }
    }
}
