/*
 * Generates QR code bitmaps with ZXing and decodes QR codes from image files or bitmaps.
 * createQrcodeImage encodes the content with zero margin into a size-by-size matrix and builds an
 * ARGB pixel array from it. An optional logo, scaled to fit a sixth of the side, is centred on the
 * code, and its pixels replace the code's modules wherever the logo is not fully transparent.
 * Decoding runs from file to bounded bitmap, to luminance source, to hybrid binarizer, to
 * QRCodeReader, and any failure yields null instead of an exception.
 */
package com.dallalor.core.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dallalor.core.CoreConfig;
import com.dallalor.core.data.Size;

import java.io.File;
import java.util.Hashtable;

/**
 * 二维码工具类
 */

public class QrCodeUtil {
    private static final int BLACK = 0xff000000; //黑色
    private static final int WHITE = 0xfffffffe; //白色
    /**
     * Only the exact value 0 (alpha and all colour channels zero) lets the code show through;
     * semi-transparent logo pixels are copied unchanged.
     */
    private static final int CLEAR = 0;//透明色

    // 中心LOGO相关
    public static final int qrcodeScale = 6;// Logo 缩放比例为二维码的1/6
    public static final boolean hasLogo = false; //是否需要居中logo图片

    /**
     * 生成二维码Bitmap
     *
     * @param content 内容
     * @param size    图片宽度，单位像素
     * @param logo    logo图片 可传null
     * @return
     */
    public static Bitmap createQrcodeImage(String content, int size, Bitmap logo) {
        // Null or empty content returns null before any encoding.
        if (TextUtils.isEmpty(content)) return null;

        try {
            Bitmap logoBitmap = getScaleLogo(logo, size, size);
            int logoWidth = size, logoHeight = size;
            // These defaults are read only when logoBitmap is non-null, and then they are
            // overwritten first; with no logo the first test in the pixel loop short-circuits.
            int logoLeft = logoWidth / 2, logoTop = logoHeight / 2;
            // 调整logoBitmap中logo的位置 居中显示
            if (logoBitmap != null) {
                logoWidth = logoBitmap.getWidth();
                logoHeight = logoBitmap.getHeight();
                // Example: size 600 with a logo scaled to 100x50 gives left 250 and top 275, so
                // the logo covers x 250–349 and y 275–324.
                logoLeft = (size - logoWidth) / 2;
                logoTop = (size - logoHeight) / 2;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置字符转码格式
            // A margin of 0 lets the modules fill the full size, because ZXing scales the symbol
            // up to the requested width and height.
            hints.put(EncodeHintType.MARGIN, 0);// 把边距设置为0
            QRCodeWriter qrWriter = new QRCodeWriter();
            // 使用ZXing生成二维码矩阵
            BitMatrix encode = qrWriter.encode(content, BarcodeFormat.QR_CODE, size, size, hints);

            // 生成二维码bitmap并添居中图标
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // 如果logoBitmap为空或x，y坐标不在logo图片上，需要绘制二维码部分
                    if (logoBitmap == null || x < logoLeft || x >= logoLeft + logoWidth || y < logoTop || y >= logoTop + logoHeight) {
                        if (encode.get(x, y)) {
                            pixels[y * size + x] = BLACK;
                        } else {
                            pixels[y * size + x] = WHITE;
                        }
                        // 上面是二维码bitmap生成代码
                    } else {
                        // 如果logo图片上的点是纯透明色，绘制二维码部分
                        int pixColor = logoBitmap.getPixel(x - logoLeft, y - logoTop);
                        if (pixColor == CLEAR) {
                            if (encode.get(x, y)) {
                                pixColor = BLACK;
                            } else {
                                pixColor = WHITE;
                            }
                        }
                        pixels[y * size + x] = pixColor;
                    }
                }
            }

            // ARGB_8888 keeps the alpha of logo pixels copied into the array.
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 缩放logo图片大小
     *
     * @param bitmap 原始logo图片 可传null
     * @return
     */
    private static Bitmap getScaleLogo(Bitmap bitmap, int qrcodeBitmapWidth, int qrcodeBitmapHeight) {
        if (bitmap == null) return null;
        Matrix m = new Matrix();
        // Both factors aim at one sixth of the code's side. The smaller one is applied to both
        // axes so the aspect ratio is kept; e.g. size 600 with a 200x100 logo gives sx 0.5 and sy
        // 1.0, so the scale is 0.5 and the result is 100x50.
        float sx = (float) qrcodeBitmapWidth * 1.0f / qrcodeScale / bitmap.getWidth();
        float sy = (float) qrcodeBitmapHeight * 1.0f / qrcodeScale / bitmap.getHeight();
        m.postScale(Math.min(sx, sy), Math.min(sx, sy));// 设置缩放比例
        // The filter flag smooths the scaled logo.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * 识别二维码
     *
     * @param filePath 图片路径
     * @return
     */
    public static Result scanningImage(String filePath) {
        Size size = BitmapUtils.getImageSize(filePath);
        // Reading the size first rejects paths whose image bounds can't be read, before any full
        // decode is attempted.
        if (size == null || size.width <= 0 || size.height <= 0) return null;
        int displayHeight = UIUtil.getDisplayMetrics(CoreConfig.getInstance().getApplication()).heightPixels;

        // The screen height is passed as both size limits for the decoded bitmap.
        Bitmap scanBitmap = BitmapUtils.decodeFile(new File(filePath), displayHeight, displayHeight);
        return scanningImage(scanBitmap);
    }

    /**
     * 同步识别二维码 该方法需要放到子线程中执行
     *
     * @param scanBitmap
     * @return
     */
    public static Result scanningImage(Bitmap scanBitmap) {
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");//设置字符转码格式
        // 获得待解析的图片
        int width = scanBitmap.getWidth();
        int height = scanBitmap.getHeight();

        int[] imgData = new int[width * height];
        scanBitmap.getPixels(imgData, 0, width, 0, 0, width, height);

        // The reader needs luminance, built here from the packed ARGB ints; HybridBinarizer turns
        // it into the black-and-white data the reader consumes.
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, imgData);
        BinaryBitmap bitData = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(bitData, hints);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
