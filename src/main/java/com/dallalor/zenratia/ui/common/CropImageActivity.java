/*
 * Shows the image at the input path in a crop layout and writes the cropped result as a JPEG to
 * the output path. initData reads both paths and the shape type from the intent, decodes and
 * EXIF-rotates the picture, then sets a circle or square frame sized from the screen. The right
 * title-bar button crops, saves and finishes. The layout is inflated under the original density,
 * and the custom density is restored on the other activities when this one is destroyed.
 */
package com.dallalor.zenratia.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dallalor.core.base.ActivityTask;
import com.dallalor.core.base.BaseActivity;
import com.dallalor.core.util.BitmapUtils;
import com.dallalor.core.util.ToastUtil;
import com.dallalor.core.util.UIUtil;
import com.dallalor.core.view.TitleBar;
import com.dallalor.core.view.imagecrop.EnjoyCropLayout;
import com.dallalor.core.view.imagecrop.core.BaseLayerView;
import com.dallalor.core.view.imagecrop.core.clippath.ClipPathCircle;
import com.dallalor.core.view.imagecrop.core.clippath.ClipPathLayerView;
import com.dallalor.core.view.imagecrop.core.clippath.ClipPathSquare;
import com.dallalor.core.view.imagecrop.core.mask.ColorMask;
import com.dallalor.zenratia.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CropImageActivity extends BaseActivity {
    EnjoyCropLayout enjoyCrop;
    int type;//0代表圆形
    String mInpath, mOutpath;
    public static String EXTRA_INPATH = "inpath";
    public static String EXTRA_OUTPATH = "outpath";
    TitleBar titlebar;

    @Override
    protected int getLayoutResId() {
        // Switches to the original density before the layout is inflated; onDestroy puts the
        // custom density back.
        UIUtil.setOrginalDensity(mThis);
        return R.layout.activity_crop_image;
    }

    @Override
    protected void initView() {
        enjoyCrop = (EnjoyCropLayout) findViewById(R.id.enjoyCrop);
        titlebar = findViewById(com.dallalor.core.R.id.titlebar);
    }

    @Override
    protected void bindEvent() {
    }

    @Override
    protected void initData() {
        TextView tv_right = titlebar.tv_right;
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setEnabled(true);
        tv_right.setText(R.string.use);
        tv_right.setOnClickListener(this);


        Intent intent = getIntent();
        mInpath = intent.getStringExtra(EXTRA_INPATH);
        mOutpath = intent.getStringExtra(EXTRA_OUTPATH);
        // The shape comes from the "arg" extra; a missing extra gives 0, which selects the circle.
        type = intent.getIntExtra("arg", 0);

        // The bitmap is decoded with 2000 by 2000 bounds passed to BitmapUtils, then turned
        // upright from its EXIF orientation.
        Bitmap bitmap = BitmapUtils.decodeFile(new File(mInpath), 2000, 2000);
        bitmap = BitmapUtils.rotateBitmapByExif(mInpath, bitmap);
        enjoyCrop.setImage(bitmap);
        // The crop frame is defined only after the image is in place.
        defineCropParams();
    }

    @Override
    public void onClick(View v) {
        Bitmap bitmap = enjoyCrop.crop();

        if (bitmap == null) {//没有提供原图的裁剪
            ToastUtil.showToastShort("裁剪失败，获取不到原图");
            return;
        }
        File file = new File(mOutpath);
        File directory = file.getParentFile();
        // Parent folders are created first so the stream can open a new file in them.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        try (BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file))) {
            // The activity finishes whether or not the write succeeds. RESULT_OK is set only if no
            // exception occurs, so a failed save leaves Android's default RESULT_CANCELED.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            setResult(RESULT_OK);
        } catch (Exception e) {
            ToastUtil.showToastShort("裁剪失败，保存不了图片");
            e.printStackTrace();
        }
        finish();
    }

    private void defineCropParams() {
        BaseLayerView shape;
        shape = new ClipPathLayerView(this);
        ((ClipPathLayerView)shape).setMask(ColorMask.getTranslucentMask());
        DisplayMetrics dm = UIUtil.getDisplayMetrics(this);
        // The frame size is 46% of the shorter screen side, truncated. On a 1080 by 1920 screen it
        // is 496: the circle gets 496 and the square 992.
        int size = (int) (dm.widthPixels < dm.heightPixels ? dm.widthPixels * 0.46f : dm.heightPixels * 0.46f);
        if (type == 0) {//圆形
            ClipPathCircle clipPathCircle = new ClipPathCircle(size);
            ((ClipPathLayerView) shape).setShape(clipPathCircle);
        } else {
            ClipPathSquare clipPathSquare = new ClipPathSquare(size * 2);
            ((ClipPathLayerView) shape).setShape(clipPathSquare);
        }
        enjoyCrop.setLayerView(shape);
        enjoyCrop.setRestrict(true);
    }

    // Re-apply the custom density to the remaining activities
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Activity activity : ActivityTask.getInstance().activityList) {
            UIUtil.setCusomDensity(activity);
        }
    }
}
