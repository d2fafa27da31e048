/*
 * Decodes, scales, rotates, re-encodes and saves Android bitmaps, mostly to shrink an image toward
 * a target width, height and byte count. The main file path runs isShouldCompress, then decodeFile
 * to load a subsampled bitmap, rotateBitmapByExif to apply the EXIF orientation, FileTypeUtil to
 * choose JPEG or PNG from the source header, and compressQualityToFile to lower quality in steps
 * until the bytes fit. Other overloads skip sampling and stretch an in-memory bitmap with
 * zoomBitmap before the same quality loop. SAVE_PIC_PATH is fixed once at class load and is shared
 * by savePictureToLocal and getTempPictureFile. Many methods catch their own exceptions and report
 * failure as false, null or an empty string.
 */
package com.dallalor.core.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.dallalor.core.data.Size;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
    //照片缓存的路径
    public static String SAVE_PIC_PATH = null;

    static {
        // Runs once when the class loads. Mounted external storage puts saved pictures under the
        // public DCIM directory; otherwise they go to an images folder under the data directory.
        // Later changes in storage state do not update the path.
        String state = Environment.getExternalStorageState();
        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {//如果有SD卡
            SAVE_PIC_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        } else
            SAVE_PIC_PATH = Environment.getDataDirectory().getAbsolutePath() + "/images/";
    }


    public static boolean checkSDCardAvailable() {
        // Compares the state string exactly, and every write in saveBitmapToFile depends on this
        // returning true.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 不压缩保存图片
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        // Returns false without touching the file when storage is not mounted. It also returns
        // false for a null bitmap, although by then the opened stream has created an empty file.
        boolean result = false;
        if (checkSDCardAvailable()) {
            // Deleting first means a failed write does not leave the old image in place. Missing
            // parent folders are created before the stream opens.
            if (file.exists())
                file.delete();

            File dirFile = file.getParentFile();
            if (!dirFile.exists())
                dirFile.mkdirs();

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                if (bitmap != null) {
                    // PNG is lossless, so the quality value of 100 has no effect and only the
                    // pixels decide the file size.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        fos.flush();
                        result = true;
                        LogUtil.writeDebug("存储后大小：" + file.length());
                    } else {
                        result = false;
                    }
                }
            } catch (Exception e) {
                result = false;
                // A write error removes the partly written file so that a truncated image is not
                // left behind.
                file.delete();
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return result;
    }

    /**
     * 按照前后图质量来压缩
     *
     * @param destBmp-  待压缩的图片源
     * @param destSize- 期望得到的文件大小
     * @param file-     写入的File
     * @param format-   文件格式
     */
    public static void compressQualityToFile(Bitmap destBmp, int destSize,
                                             File file, Bitmap.CompressFormat format) {
        // Encodes at quality 100, then re-encodes at 90, 80 and so on down to 20 until the byte
        // count is at most destSize, which allows at most eight retries. A destSize of zero or
        // less skips the loop and keeps the quality-100 bytes. Example: a 300 KB first pass with
        // destSize 100 KB stops at 70 if that pass comes to 95 KB. With PNG the quality is
        // ignored, so each retry gives the same size and the loop runs all the way to 20.
        LogUtil.writeDebug("compressQualityToFile format:" + format);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，把压缩后的数据存到baos中
        int options = 100;
        destBmp.compress(format, 100, baos);

        // 循环判断如果压缩后图片是否大于destsize,大于继续压缩
        while ((destSize > 0) && (baos.toByteArray().length > destSize) && (options > 20)) {
            // 重置baos即让下一次的写入覆盖之前的内容
            baos.reset();
            options -= 10;// 图片质量每次减少10
            destBmp.compress(format, options, baos);
        }
        // Whatever the loop ends with is written, even if it is still larger than destSize.
        byte[] bytes = baos.toByteArray();

        try {
            // Write failures are printed and swallowed, so the caller gets no signal and destFile
            // may be missing or incomplete.
            if (file.exists())
                file.delete();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.writeDebug("压缩完成");
    }

    /**
     * 按照前后图质量来压缩
     *
     * @param destBmp-  待压缩的图片源
     * @param destSize- 期望得到的文件大小
     * @param format-   文件格式
     */
    public static Bitmap compressQualityToBitmap(Bitmap destBmp, int destSize,
                                                 Bitmap.CompressFormat format) {
        // Uses the same quality loop as compressQualityToFile but without the destSize > 0 guard,
        // so a destSize of zero or less drives quality down to 20.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，把压缩后的数据存到baos中
        int options = 100;
        destBmp.compress(format, options, baos);

        // 循环判断如果压缩后图片是否大于destsize,大于继续压缩
        while ((baos.toByteArray().length > destSize) && (options > 20)) {
            // 重置baos即让下一次的写入覆盖之前的内容
            baos.reset();
            options -= 10;// 图片质量每次减少10
            destBmp.compress(format, options, baos);
        }
        Bitmap resultBitmap = null;

        // Decoding the compressed bytes gives a bitmap with the source's width and height; only
        // the encoding loss carries over. Returns null if decoding fails.
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());
        // 把压缩后的数据baos存放到ByteArrayInputStream中
        resultBitmap = BitmapFactory.decodeStream(isBm, null, null);
        // 把ByteArrayInputStream数据生成图片
        try {
            isBm.close();
            baos.close();
        } catch (Exception e) {
        }
        return resultBitmap;
    }


    public static Bitmap decodeFile(File f, int width, int height) {
        // Uses 1080 as the short-side floor for the sampling adjustment.
        return decodeFile(f, width, height, 1080);
    }

    /**
     * 返回压缩后的Bitmap
     *
     * @param width       - 期望压缩的宽度
     * @param height      - 期望压缩的高度
     * @param maxPicWidth - 阈值
     */
    public static Bitmap decodeFile(File f, int width, int height,
                                    int maxPicWidth) {
        // Reads only the bounds first, works out inSampleSize from them, and then decodes once
        // with it. Any exception yields null.
        try {
            // 通过以下方式，获取图片的宽高大小
            String filepath = f.getAbsolutePath();
            BitmapFactory.Options o = new BitmapFactory.Options();
            // 设置此参数为true，可以不加载图片到内存，仅返回图片的宽高信息
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, o);
            int imgWidth = o.outWidth;
            int imgHeight = o.outHeight;

            // Bounds decoding reports -1 when it cannot parse the file. The EXIF image length and
            // width tags are then tried, each defaulting to 1.
            if (imgWidth == -1 || imgHeight == -1) {
                try {
                    ExifInterface exif = new ExifInterface(filepath);

                    imgHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                    imgWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Short sides are compared with short sides and long sides with long sides, so a
            // portrait file still lines up with a landscape target.
            float imgMinSize = Math.min(imgWidth, imgHeight);
            float imgMaxSize = Math.max(imgWidth, imgHeight);

            float destMinSize = Math.min(width, height);
            float destMaxSize = Math.max(width, height);

            double minRatio = imgMinSize / destMinSize;
            double maxRatio = imgMaxSize / destMaxSize;

            double ratio = 1;

            // Sampling applies only when both sides exceed the target. Each ratio is rounded up
            // and the larger one is used. Example: 4000x3000 against 800x600 gives 5 and 5, so
            // sampleSize is 5. Against 800x1600, the short ratio 3.75 becomes 4 and the long ratio
            // 2.5 becomes 3, giving 4.
            if ((minRatio > 1) && (maxRatio > 1)) {
                minRatio = Math.ceil(minRatio);
                maxRatio = Math.ceil(maxRatio);
                ratio = Math.max(maxRatio, minRatio);
            }
            // ratio is already a whole number here, so adding 0.5 before truncating leaves it
            // unchanged.
            int sampleSize = (int) (ratio + 0.5);

            // 通过maxPicWidth进行做一次再控制
            if (maxPicWidth > 0) {
                // If sampling would make the short side smaller than maxPicWidth, the sample size
                // is eased back. It drops by 2 when the side falls short by more than half,
                // otherwise by 1, and never below 1. In the first example with maxPicWidth 1080,
                // the short side 3000/5 = 600 is under 1080 and 1080/600 = 1.8, so sampleSize
                // becomes 4.
                double tempImgSize = Math.min(imgWidth * 1.0 / sampleSize, imgHeight
                        * 1.0 / sampleSize);
                if (tempImgSize < maxPicWidth) {
                    if (maxPicWidth / tempImgSize > 2) {
                        sampleSize -= 2;
                    } else {
                        sampleSize -= 1;
                    }
                    if (sampleSize < 1)
                        sampleSize = 1;
                }
            }


            // 重新设置options的值
            o.inJustDecodeBounds = false;
            // BitmapFactory rounds inSampleSize down to a power of two. A 4 decodes 4000x3000 at
            // 1000x750, and a 5 behaves like 4.
            o.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(filepath, o);
        } catch (Exception ex) {
            LogUtil.writeDebug("decodeFile:" + ex);
            return null;
        }
    }

    /**
     * 按指定宽高对原Bitmap进行缩放
     * to resize the original bitmap
     */
    public static Bitmap zoomBitmap(Bitmap initiaBitmap, int width, int height) {

        //获得图片的宽和高
        int initWidth = initiaBitmap.getWidth();
        int initHeight = initiaBitmap.getHeight();
        Matrix matrix = new Matrix();
        //计算缩放比例
        float scaleWidth = (float) width / initWidth;
        // Width and height are scaled independently, so the aspect ratio is not kept: 400x200
        // scaled to 100x100 uses factors 0.25 and 0.5. Filtering is on, and the source bitmap is
        // not recycled.
        float scaleHeight = (float) height / initHeight;
        //取得想要缩放的matrix参数
        matrix.postScale(scaleWidth, scaleHeight);
        //得到新的图片
        return Bitmap.createBitmap(initiaBitmap, 0, 0, initWidth, initHeight, matrix, true);

    }

    /**
     * 按照当前的图片的最长边来压缩图片
     */
    public static void compressPicToFile(File srcFile, File destFile, int destW,
                                         int destH, int destSize) {
        try {
            // A source that needs no compression is copied byte for byte to destFile after any old
            // copy is deleted. Any exception is swallowed, leaving destFile in whatever state it
            // reached.
            if (isShouldCompress(srcFile, destW, destH, destSize)) {
                Bitmap bmp = decodeFile(srcFile, destW, destH);
                if (bmp != null) {
                    // rotateBitmapByExif may recycle the decoded bitmap and return a new one, so
                    // only its result is used from here on.
                    bmp = rotateBitmapByExif(srcFile.getAbsolutePath(), bmp);
                    int type = FileTypeUtil.getImagesFormat(srcFile.getAbsolutePath());
                    Bitmap.CompressFormat cmpFormat = Bitmap.CompressFormat.PNG;
                    // Only a JPEG header keeps JPEG. PNG, GIF, BMP, WEBP and unknown sources are
                    // all re-encoded as PNG, where the quality loop cannot shrink the file.
                    if (FileTypeUtil.JPG == type) {
                        cmpFormat = Bitmap.CompressFormat.JPEG;
                    }
                    compressQualityToFile(bmp, destSize, destFile, cmpFormat);
                }
            } else {
                if (destFile.exists())
                    destFile.delete();
                FileUtil.copyFile(srcFile, destFile);
            }
        } catch (Exception e) {
        }
    }


    public static void compressPicToFile(Bitmap bmp, File destFile, int destW, int destH,
                                         int destSize, Bitmap.CompressFormat cmpFormat) {
        try {
            if (bmp != null) {
                // zoomBitmap stretches to exactly destW by destH, unlike the File overload, which
                // subsamples uniformly and keeps proportions. The caller's bitmap is not recycled.
                bmp = zoomBitmap(bmp, destW, destH);
                compressQualityToFile(bmp, destSize, destFile, cmpFormat);
            }
        } catch (Exception e) {
        }
    }

    public static void compressPicToFile(Bitmap bmp, File destFile,
                                         int destW, int destH, int destSize) {
        try {
            if (bmp != null) {
                // Always encodes as PNG, so destSize cannot be reached by lowering quality.
                bmp = zoomBitmap(bmp, destW, destH);
                compressQualityToFile(bmp, destSize, destFile, Bitmap.CompressFormat.PNG);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 按照当前的图片的最长边来压缩图片
     */
    public static Bitmap compressPicToBitmap(File srcFile, int destW, int destH,
                                             int destSize) {
        try {
            // Unlike the File overload of compressPicToFile, this applies no EXIF rotation, so the
            // result keeps the stored orientation.
            Bitmap bmp = decodeFile(srcFile, destW, destH);
            if (bmp != null) {
                int type = FileTypeUtil.getImagesFormat(srcFile.getAbsolutePath());
                Bitmap.CompressFormat cmpFormat = Bitmap.CompressFormat.PNG;
                if (FileTypeUtil.JPG == type) {
                    cmpFormat = Bitmap.CompressFormat.JPEG;
                }
                return compressQualityToBitmap(bmp, destSize, cmpFormat);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 按照当前的图片的最长边来压缩图片
     */
    public static Bitmap compressPicToBitmap(Bitmap bmp, int destW, int destH, int destSize) {
        try {
            if (bmp != null) {
                // Always PNG, so the result is the stretched bitmap after a lossless round trip.
                bmp = zoomBitmap(bmp, destW, destH);
                return compressQualityToBitmap(bmp, destSize, Bitmap.CompressFormat.PNG);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static Bitmap compressPicToBitmap(Bitmap bmp, int destW, int destH, int destSize,
                                             Bitmap.CompressFormat cmpFormat) {
        try {
            if (bmp != null) {
                // Returns null for a null bitmap or for any failure in scaling or compressing.
                bmp = zoomBitmap(bmp, destW, destH);
                return compressQualityToBitmap(bmp, destSize, cmpFormat);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 判断是否应该对当前图片进行压缩
     */
    private static boolean isShouldCompress(File file, int destW, int destH,
                                            int maxFileSize) {
        // Returns true when the file is larger than maxFileSize bytes, or when both its short and
        // long sides exceed the target's. A read failure returns false, which makes
        // compressPicToFile copy the file unchanged. Example: a 4000x3000 file of 500 KB against
        // 800x600 and 1 MB gives true from the sides alone.
        try {
            // 通过以下方式，获取图片的宽高大小
            String filepath = file.getAbsolutePath();
            BitmapFactory.Options o = new BitmapFactory.Options();
            // 设置此参数为true，可以不加载图片到内存，仅返回图片的宽高信息
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, o);
            int imgWidth = o.outWidth;
            int imgHeight = o.outHeight;

            if (imgWidth == -1 || imgHeight == -1) {
                try {
                    ExifInterface exif = new ExifInterface(filepath);

                    imgHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                    imgWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            float imgMinSize = Math.min(imgWidth, imgHeight);
            float imgMaxSize = Math.max(imgWidth, imgHeight);

            float destMinSize = Math.min(destW, destH);
            float destMaxSize = Math.max(destW, destH);
            LogUtil.writeDebug("imgMinSize:" + imgMinSize + ",imgMaxSize:"
                    + imgMaxSize + ",destMinSize:" + destMinSize
                    + ",destMaxSize:" + destMaxSize);
            boolean result = (imgMinSize > destMinSize)
                    && (imgMaxSize > destMaxSize);
            result = (file.length() > maxFileSize) || result ? true : false;
            return result;
        } catch (Exception ex) {
            LogUtil.writeDebug("decodeFile:" + ex);
            return false;
        }
    }


    /**
     * Reads the w and h query parameters so the given display width keeps their proportion.
     * Example: width 300 with w=600 and h=400 gives 300x200, with any fraction truncated. A null
     * or empty URL, or a missing parameter, gives a width-by-width square. A non-numeric value
     * throws NumberFormatException to the caller.
     */
    public static Size getImageSize(String url, int width) {
        Size size = new Size();
        if (TextUtils.isEmpty(url)) {
            size.width = width;
            size.height = width;
        } else {
            // HTML-escaped ampersands are turned back into plain ones first; otherwise the second
            // parameter would be read under the name amp;h.
            url = url.replaceAll("&amp;", "&");
            Uri uri = Uri.parse(url);
            String w = uri.getQueryParameter("w");
            String h = uri.getQueryParameter("h");

            if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h)) {
                double r = width * 1.0 / Integer.valueOf(w);
                int height = (int) (r * Integer.valueOf(h));
                size.width = width;
                size.height = height;
            } else {
                size.width = width;
                size.height = width;
            }
        }
        return size;
    }

    /**
     * Returns the displayed size. Bounds come from the header, or from the EXIF length and width
     * when the bounds are below 1, and are swapped for 90 or 270 degree orientation. Example: a
     * 4000x3000 file tagged 90 degrees gives width 3000 and height 4000. If the second EXIF read
     * throws, the Size is returned before its width and height are set from the file.
     */
    public static Size getImageSize(String picPath) {
        Size size = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picPath, options);

            size = new Size();
            if (options.outWidth < 1 || options.outHeight < 1) {
                try {
                    ExifInterface exif = new ExifInterface(picPath);
                    options.outHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 1);
                    options.outWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            ExifInterface exif = new ExifInterface(picPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                int w = options.outWidth;
                options.outWidth = options.outHeight;
                options.outHeight = w;
            }
            size.width = options.outWidth;
            size.height = options.outHeight;
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Rotates by an EXIF orientation of 90, 180 or 270 degrees. Any other value, including the
     * mirrored ones, returns bmp untouched. When a rotation happens, the input is recycled and
     * must not be used again. An EXIF read error also returns bmp.
     */
    public static Bitmap rotateBitmapByExif(final String imgPath,
                                            final Bitmap bmp) {
        try {
            final ExifInterface exif = new ExifInterface(imgPath);
            final int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degree = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
            if (degree != 0) {
                final Matrix m = new Matrix();
                m.postRotate(degree);
                final Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0,
                        bmp.getWidth(), bmp.getHeight(), m, true);
                if (bmp != null)
                    bmp.recycle();
                return newBmp;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Always encodes as PNG at quality 100, whatever the source format; a null bitmap throws.
     */
    public static byte[] bmpToByteArray(final Bitmap bm) {
        // 创建一个字节数组输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 设置位图的压缩格式，质量为100%，并放入字节数组输出流中
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // 将字节数组输出流转化为字节数组byte[]
        return baos.toByteArray();
    }

    /**
     * Fills a rounded rectangle in a solid paint on a transparent canvas, then draws the source
     * with SRC_IN. Source pixels survive only where the rectangle was drawn, so the corners become
     * transparent. The output is a new ARGB_8888 bitmap of the same size, and the source is left
     * as it is.
     */
    public static Bitmap getRoundedCornerBitmap(final Bitmap bitmap, final float roundPx) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 保存图片到系统相册 直接保存到相册
     *
     * @throws IOException
     */
    public static String savePictureToLocal(final Context context,
                                            final Bitmap pic) throws IOException {
        File file = null;
        try {
            // If this throws, file stays null and "" is returned. Failures after this point also
            // return "".
            file = getTempPictureFile();
            final BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            try {
                // Always JPEG at quality 90, matching the .jpg name that getFileNameForTime
                // produces.
                pic.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                bos.flush();
            } finally {
                bos.close();
            }

            // Registers the saved path and MIME type with MediaStore and then asks the media
            // scanner to scan the file. The returned uri is only logged.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            LogUtil.writeDebug("---uri:" + uri);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
        } catch (Exception e) {
            // Any failure, including in the MediaStore insert, deletes the written file, so the
            // method returns an empty string instead of a path.
            LogUtil.writeDebug(SAVE_PIC_PATH + ",异常:" + e);
            e.printStackTrace();
            if (file != null)
                file.delete();
            file = null;

        }

        if (file == null) {
            return "";
        }

        return file.getAbsolutePath();
    }

    /**
     * Creates the folder and an empty file named by getFileNameForTime. If a file of that name
     * already exists, it is reused and later overwritten.
     */
    private static File getTempPictureFile() throws IOException {
        File dir = new File(SAVE_PIC_PATH);
        if (!dir.exists())
            dir.mkdirs();
        final File tempFile = new File(dir, getFileNameForTime());
        if (!tempFile.exists())
            tempFile.createNewFile();
        return tempFile;
    }

    /**
     * The name is TimeUtil's date string, an underscore, the last ten digits of the current
     * millisecond count and .jpg, so two saves in the same millisecond share a name. The two
     * currentTimeMillis calls can straddle a tick, so the parts may come from different instants.
     */
    public static String getFileNameForTime() {
        final String mSysTime = String.valueOf(System.currentTimeMillis());
        return TimeUtil.getyMdForamtStr(System.currentTimeMillis()) + "_"
                + mSysTime.substring(mSysTime.length() - 10, mSysTime.length())
                + ".jpg";
    }

    /**
     * 将一个view转换成Bitmap
     */
    public static Bitmap convertViewToBitmap(final View v) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        final Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bmp);
        v.draw(canvas);

        return bmp;
    }

    /**
     * get image bitmap from url
     *
     * @return bitmap
     */
    public static Bitmap getNetImageByUrl(final String url) {
        // Blocks the calling thread for both the connection and the download, with a connect
        // timeout of 6 seconds. Any failure, including a malformed URL or undecodable data,
        // returns null.
        Bitmap bitmap = null;
        try {
            final URL picUrl = new URL(url);
            // 获得连接
            final HttpURLConnection conn = (HttpURLConnection) picUrl
                    .openConnection();
            // 设置超时时间为6000毫秒，conn.setConnectionTiem(0);表示没有时间限制
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // 连接设置获得数据流
            conn.connect();
            final InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return bitmap;
    }

    public static void compressImgWH(File file, File destFile, int destW,
                                     int destH, int destSize) {

        // Decodes at full resolution, without the bounds pass or sampling used by decodeFile, then
        // stretches to exactly destW by destH with no EXIF rotation. The format is then chosen
        // from the header as in compressPicToFile, and any failure is swallowed.
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
            if (bmp != null) {
                bmp = zoomBitmap(bmp, destW, destH);
                int type = FileTypeUtil.getImagesFormat(file.getAbsolutePath());
                Bitmap.CompressFormat cmpFormat = Bitmap.CompressFormat.PNG;
                if (FileTypeUtil.JPG == type) {
                    cmpFormat = Bitmap.CompressFormat.JPEG;
                }
                BitmapUtils.compressQualityToFile(bmp, destSize, destFile, cmpFormat);
            }
        } catch (Exception e) {
        }
    }
}
