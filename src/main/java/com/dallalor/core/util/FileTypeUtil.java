/*
 * Identifies an image format from its leading bytes rather than its extension. getFileHeader reads
 * up to three bytes, bytesToHexString turns them into uppercase hex, and getImagesFormat matches
 * that string against fixed prefixes to return one of the int constants. A missing or unreadable
 * file gives a null header and UNKNOW.
 */
package com.dallalor.core.util;

import android.text.TextUtils;

import java.io.FileInputStream;

public class FileTypeUtil {

    public static final int UNKNOW = 0;
    public static final int JPG = 1;
    public static final int PNG = 2;
    public static final int GIF = 3;
    public static final int BMP = 4;
    public static final int WEBP = 5;

    private static String getFileHeader(final String filePath) {
        FileInputStream is = null;
        String value = null;
        try {
            is = new FileInputStream(filePath);
            // A file shorter than three bytes leaves the unread slots at zero, so they appear as
            // 00 in the header.
            final byte[] b = new byte[3];
            /*
             * int read() 从此输入流中读取一个数据字节。 int read(byte[] b) 从此输入流中将最多 b.length
             * 个字节的数据读入一个 byte 数组中。 int read(byte[] b, int off, int len)
			 * 从此输入流中将最多 len 个字节的数据读入一个 byte 数组中。
			 */
            is.read(b, 0, b.length);
            value = bytesToHexString(b);
        } catch (final Exception e) {
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (final Exception e) {
                }
            }
        }
        // Prints each header to standard output as well as returning it.
        System.out.println("header:" + value);
        return value;
    }

    private static String bytesToHexString(final byte[] src) {
        final StringBuilder builder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        String hv;
        for (int i = 0; i < src.length; i++) {
            // 以十六进制（基数 16）无符号整数形式返回一个整数参数的字符串表示形式，并转换为大写
            hv = Integer.toHexString(src[i] & 0xFF).toUpperCase();
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();
    }

    public static int getImagesFormat(final String filePath) {
        final String header = getFileHeader(filePath);

        if (!TextUtils.isEmpty(header)) {
            if (header.startsWith("FFD8FF")) {
                return JPG;
            } else if (header.startsWith("89504E")) {
                return PNG;
            } else if (header.startsWith("474946")) {
                return GIF;
            } else if (header.startsWith("424D")) {
                return BMP;
            } else if (header.startsWith("524946")) {
                return WEBP;
            }
        }
        return UNKNOW;
    }
}
