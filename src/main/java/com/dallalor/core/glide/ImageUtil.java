/*
 * Static helpers that load a bitmap with Glide from a URL wrapped by ImgLoader.createGlideUrl,
 * then size the target ImageView from the bitmap's aspect ratio before setting the bitmap. Each
 * loader follows the same path: return if the view is null, build the request, and do the sizing
 * in SimpleTarget.onResourceReady once the bitmap arrives. The loaders differ in how they choose
 * the target width or height, in caching options, and in whether they shrink the bitmap for very
 * tall views or large pixel counts. Exceptions thrown while the request is being built are caught
 * and printed.
 */
package com.dallalor.core.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.dallalor.core.util.BitmapUtils;
import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.StringUtil;
import com.dallalor.core.util.UIUtil;

public class ImageUtil {

    /**
     * Replaces a URL that StringUtil.isEmpty reports as empty with an empty string; any other URL
     * is returned unchanged.
     */
    public static String getUrl(String url) {
        String res = url;
        if (StringUtil.isEmpty(res)) {
            res = "";
        }
        return res;
    }

    //动态适配宽度
    public static void loadImgToSWidthSize(final Context context, final ImageView imageView, final String url, final int width) {
        // The view width is always forced to the given width, and the height follows the bitmap's
        // aspect ratio. For example, a 1000x3000 bitmap with width 500 gives a 500x1500 view.
        if (imageView == null) {
            return;
        }
        try {
            // skipMemoryCache makes each call decode again from disk or network. centerInside with
            // override(4000, 4000) shrinks the decoded bitmap to fit within 4000x4000 without
            // enlarging smaller ones.
            Glide.with(context).asBitmap()
                    .load(ImgLoader.INSTANCE.createGlideUrl(getUrl(url)))
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerInside()
                    .override(4000, 4000)
                    .listener(new RequestListener<Bitmap>() {
                        // Returning false from both callbacks lets Glide go on to deliver to the
                        // target below. Only this loader logs failures.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                            LogUtil.writeDebug("onLoadFailed :" + e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            int bWidth = resource.getWidth();
                            int bHeight = resource.getHeight();
                            LogUtil.writeDebug("onResourceReady bWidth:" + bWidth + ",bHeight:" + bHeight);
                            int maxWidth = width;
                            int w;
                            w = maxWidth;

                            // Screen height in pixels, used only to cap the bitmap resolution for
                            // very tall views.
                            DisplayMetrics displayMetrics = UIUtil.getDisplayMetrics(context);
                            int sh = displayMetrics.heightPixels;

                            // The view's parent must supply MarginLayoutParams, or this cast
                            // throws inside the callback.
                            ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                            para.width = w;
                            // If the view would be more than 3.05 screen heights tall, the bitmap
                            // is shrunk by h/sh/3.05 while the view keeps its full height. For
                            // example, a 1000x6100 bitmap at w 1000 and sh 1000 gives dh 6.1 and
                            // scale 2, so a 500x3050 bitmap is stretched into a 1000x6100 view by
                            // FIT_XY.
                            float dd = 1.0f * w / bWidth;
                            int h = (int) (bHeight * dd);
                            para.height = h;
                            double scale = 1.0d;
                            double dh = h * 1.0d / sh;
                            if (dh > 3.05d) {
                                scale = h * 1.0d / sh / 3.05d;
                            }
                            if (scale > 1.0d) {
                                int newW = (int) (bWidth / scale);
                                // Skips the resize when truncation would give a zero width or
                                // height.
                                if (newW != 0) {
                                    int newH = (int) (bHeight / scale);

                                    if (newH != 0) {
                                        resource = BitmapUtils.zoomBitmap(resource, newW, newH);
                                    }
                                }
                            }
                            Bitmap srcBit = resource;

                            imageView.setLayoutParams(para);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            // From here on, width and height are those of the possibly resized
                            // bitmap, shadowing the width parameter.
                            int width = srcBit.getWidth();
                            int height = srcBit.getHeight();
                            // The estimate counts 4 bytes per pixel and doubles the divisor until
                            // it is at most 100 MiB. For example, 6000x6000 is 144,000,000 bytes,
                            // over 104,857,600, so scaleTemp becomes 2 and the bitmap is drawn at
                            // 3000x3000.
                            int scaleTemp = 1;
                            // 超过100M时按2的倍数缩小
                            while (width * height * 4 / (scaleTemp * scaleTemp) > 1024 * 1024 * 100) {
                                scaleTemp = scaleTemp * 2;
                            }
                            if (scaleTemp > 1) {
                                Matrix matrix = new Matrix();
                                float scale1 = 1 * 1.0f / scaleTemp;
                                matrix.setScale(scale1, scale1);
                                srcBit = Bitmap.createBitmap(srcBit, 0, 0, width, height, matrix, false);
                            }
                            imageView.setImageBitmap(srcBit);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //如果原答案图片宽度小于等于400且不大于maxWidth则按（原答案图片宽度/400*maxWidth）的宽度设置，否则按maxWidth设置，最小为minWidth

    public static void loadPaperAnswerImg(final Context context, final ImageView imageView, final String url, final int maxWidth, final int minWidth) {
        // Unlike the first loader, this one keeps the memory cache, uses no override, and has no
        // memory cap; the SimpleTarget has no explicit size.
        if (imageView == null) {
            return;
        }
        try {
            Glide.with(context).asBitmap()
                    .load(ImgLoader.INSTANCE.createGlideUrl(getUrl(url)))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            int bWidth = resource.getWidth();
                            int bHeight = resource.getHeight();
                            int w;
                            // With maxWidth 600 and minWidth 100, a bitmap 200 wide gives
                            // 200/400*600 = 300. A bitmap 500 wide fails the 400 test and gets
                            // 600. A bitmap 300 wide with maxWidth 250 also takes the else branch
                            // and gets 250.
                            if (bWidth <= 400 && bWidth <= maxWidth) {
                                w = (int) ((bWidth * 1.0d / 400) * maxWidth);
                            } else {
                                w = maxWidth;
                            }
                            // The minimum is applied last, so it wins over maxWidth when minWidth
                            // is the larger of the two.
                            if (w < minWidth) {
                                w = minWidth;
                            }

                            DisplayMetrics displayMetrics = UIUtil.getDisplayMetrics(context);
                            int sh = displayMetrics.heightPixels;

                            ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                            para.width = w;
                            float dd = 1.0f * w / bWidth;
                            int h = (int) (bHeight * dd);
                            para.height = h;
                            double scale = 1.0d;
                            double dh = h * 1.0d / sh;
                            // Same tall-view cap as above: the view keeps height h, and the bitmap
                            // is reduced by h/sh/3.05 before FIT_XY stretches it.
                            if (dh > 3.05d) {
                                scale = h * 1.0d / sh / 3.05d;
                            }
                            if (scale > 1.0d) {
                                int newW = (int) (bWidth / scale);
                                if (newW != 0) {
                                    int newH = (int) (bHeight / scale);

                                    if (newH != 0) {
                                        resource = BitmapUtils.zoomBitmap(resource, newW, newH);
                                    }
                                }
                            }
                            Bitmap srcBit = resource;

                            imageView.setLayoutParams(para);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(srcBit);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bitmap at its own width, clamped to maxWidth and then raised to minWidth, with the
     * height following the aspect ratio.
     */
    public static void loadImgFitToImageView(final Context context, final ImageView imageView, final String url, final int maxWidth, final int minWidth) {
        if (imageView == null) {
            return;
        }
        try {
            Glide.with(context).asBitmap()
                    .load(ImgLoader.INSTANCE.createGlideUrl(getUrl(url)))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            int bWidth = resource.getWidth();
                            int bHeight = resource.getHeight();
                            int w;
                            // With maxWidth 600 and minWidth 400, a bitmap 300 wide ends up 400
                            // wide and is enlarged by FIT_XY. A bitmap 900 wide is cut down to
                            // 600.
                            if (bWidth <= maxWidth) {
                                w = bWidth;
                            } else {
                                w = maxWidth;
                            }
                            if (w < minWidth) {
                                w = minWidth;
                            }

                            DisplayMetrics displayMetrics = UIUtil.getDisplayMetrics(context);
                            int sh = displayMetrics.heightPixels;

                            ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                            para.width = w;
                            float dd = 1.0f * w / bWidth;
                            int h = (int) (bHeight * dd);
                            para.height = h;
                            double scale = 1.0d;
                            double dh = h * 1.0d / sh;
                            // Same tall-view cap: the bitmap is shrunk once the view exceeds 3.05
                            // screen heights, while the view size stays as computed.
                            if (dh > 3.05d) {
                                scale = h * 1.0d / sh / 3.05d;
                            }
                            if (scale > 1.0d) {
                                int newW = (int) (bWidth / scale);
                                if (newW != 0) {
                                    int newH = (int) (bHeight / scale);

                                    if (newH != 0) {
                                        resource = BitmapUtils.zoomBitmap(resource, newW, newH);
                                    }
                                }
                            }
                            Bitmap srcBit = resource;

                            imageView.setLayoutParams(para);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageBitmap(srcBit);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //等比例扩大
    public static void loadImgFitToWidth(final Context context, final ImageView imageView, final String url) {
        // Passes defaultWidth 0, so if the view has not been laid out yet, w and the computed
        // height are 0 and the view collapses.
        loadImgFitToWidth(context, imageView, url, 0);
    }

    /**
     * Only the view's height is set; its width stays as laid out, and the bitmap is not resized to
     * w beyond the memory cap.
     */
    public static void loadImgFitToWidth(final Context context, final ImageView imageView, final String url, final int defaultWidth) {
        if (imageView == null) {
            return;
        }
        try {
            Glide.with(context).asBitmap()
                    .load(ImgLoader.INSTANCE.createGlideUrl(getUrl(url)))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            int bWidth = resource.getWidth();
                            int bHeight = resource.getHeight();
                            int w;
                            // getWidth is 0 until the view's first layout pass, which is why the
                            // default width is used in that case.
                            int maxWidth = imageView.getWidth();
                            if (maxWidth < 1) {
                                w = defaultWidth;
                            } else {
                                w = maxWidth;
                            }
                            ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                            // For example, a 400x300 bitmap in a view 800 wide gives height 600.
                            float dd = 1.0f * w / bWidth;
                            int h = (int) (bHeight * dd);

                            Bitmap srcBit;
                            para.height = h;
                            imageView.setLayoutParams(para);
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            // Same 4-bytes-per-pixel estimate as above. The bitmap is redrawn
                            // through a Matrix at 1/scaleTemp, so the view's height is not changed
                            // by this reduction.
                            int scaleTemp = 1;
                            // 超过100M时按2的倍数缩小
                            while (width * height * 4 / (scaleTemp * scaleTemp) > 1024 * 1024 * 100) {
                                scaleTemp = scaleTemp * 2;
                            }
                            if (scaleTemp > 1) {
                                Matrix matrix = new Matrix();
                                float scale = 1 * 1.0f / scaleTemp;
                                matrix.setScale(scale, scale);
                                resource = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, false);
                            }
                            srcBit = resource;

                            imageView.setImageBitmap(srcBit);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //等比例扩大
    public static void loadImgFitToHeight(final Context context, final ImageView imageView, final String url) {
        // Passes defaultHeight 0, so before the view is laid out, its width becomes 0.
        loadImgFitToHeight(context, imageView, url, 0);
    }

    /**
     * Mirror of loadImgFitToWidth: w holds the target height and h the computed width, and only
     * the view's width is changed. This loader skips the memory cache, keeps Glide's default disk
     * strategy, and sets the bitmap unscaled.
     */
    public static void loadImgFitToHeight(final Context context, final ImageView imageView, final String url, final int defaultHeight) {
        if (imageView == null) {
            return;
        }
        try {
            Glide.with(context).asBitmap()
                    .load(ImgLoader.INSTANCE.createGlideUrl(getUrl(url)))
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            int bWidth = resource.getWidth();
                            int bHeight = resource.getHeight();
                            int w;
                            int maxHeight = imageView.getHeight();
                            if (maxHeight < 1) {
                                w = defaultHeight;
                            } else {
                                w = maxHeight;
                            }
                            ViewGroup.MarginLayoutParams para = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                            // For example, a 400x200 bitmap in a view 100 high gives width 200.
                            float dd = 1.0f * w / bHeight;
                            int h = (int) (bWidth * dd);
                            para.width = h;
                            imageView.setLayoutParams(para);
                            imageView.setImageBitmap(resource);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Enlarges small bitmaps so their shorter side reaches minSize. For a bitmap that was not
     * enlarged and is narrow compared with viewMinSize, it shows the bitmap at native size and
     * then zooms the PhotoView. Every result is composited onto white before display.
     */
    public static void loadExerciseImg(final Context context, final PhotoView imageView, final String url, final int minSize, final int viewMinSize) {
        if (imageView == null) {
            return;
        }
        try {
            Glide.with(context).asBitmap()
                    .load(ImgLoader.INSTANCE.createGlideUrl(getUrl(url)))
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            int bWidth = resource.getWidth();
                            int bHeight = resource.getHeight();
                            int w;
                            int h;
                            int v = Math.min(bWidth, bHeight);
                            double rate = 1.0d;
                            // For example, a 100x300 bitmap with minSize 200 gives rate 2 and
                            // becomes 200x600. The 1.0001 threshold skips resizing when the rate
                            // is effectively 1.
                            if (v < minSize) {
                                rate = minSize * 1.0d / v;
                            }
                            boolean compress = false;
                            if (rate > 1.0001d) {
                                w = (int) (bWidth * rate);
                                h = (int) (bHeight * rate);
                                resource = BitmapUtils.zoomBitmap(resource, w, h);
                                compress = true;
                            }
                            int width = resource.getWidth();
                            // The integer division truncates: viewMinSize 900 gives a threshold of
                            // 600, so only bitmaps up to 600 wide take this branch.
                            if (width <= viewMinSize * 2 / 3 && width <= viewMinSize) {
                                //图片自动放大
                                if (!compress) {
                                    // With viewMinSize 900, a width of 300 gives sc 2 because 600
                                    // < 900. A width of 500 gives sc 900/500 = 1.8.
                                    float sc = 1.0f;
                                    if (width * 2 < viewMinSize) {
                                        sc = 2.0f;
                                    } else {
                                        sc = viewMinSize * 1.0f / width;
                                    }
                                    if (sc > 1.0001f) {
                                        final float autoScale = sc;
                                        // The zoom is applied 300 ms later through the view's
                                        // message queue, not right away.
                                        imageView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                imageView.setScale(autoScale);
                                            }
                                        }, 300);
                                    }
                                }
                                // CENTER shows the bitmap unscaled in the middle. The other branch
                                // uses FIT_CENTER, which fits it to the view.
                                imageView.setScaleType(ImageView.ScaleType.CENTER);
                            } else {
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }

                            // Creates a new bitmap every time, so transparent areas appear white
                            // instead of showing the view's background.
                            resource = addWhiteBackground(resource);
                            imageView.setImageBitmap(resource);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the source onto a white rectangle of the same size and config, so transparent pixels
     * come out white. The result is a new bitmap and the source is left untouched.
     */
    public static Bitmap addWhiteBackground(Bitmap sourceBitmap) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        Bitmap newBit = Bitmap.createBitmap(width, height, sourceBitmap.getConfig());
        Canvas canvas = new Canvas(newBit);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);// 设置为白色
        // 绘制一个和原图一样大小的矩形区域
        canvas.drawRect(0, 0, width, height, paint);
        // 在矩形区域的基础上绘制原图
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        return newBit;
    }

}
