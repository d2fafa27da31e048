package com.dallalor.core.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * Android Resource 工具类
 */

public class ResourceUtil {
    /**
     * 通过String名称 获取 value
     *
     * @param context
     * @param strName
     * @return
     */
    public static String getString(Context context, String strName) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int strId = getStringIdByName(context, strName);
        return context.getResources().getString(strId);
    }
    
    /**
     * 通过String名称 获取String Value
     *
     * @param context
     * @param strName
     * @return
     */
    public static String getStringByResName(Context context, String strName) {
        // An empty name throws RuntimeException before the lookup. An unknown name fails in
        // getString as above.
        if (TextUtils.isEmpty(strName)) throw new RuntimeException("string name is empty");
        int strId = context.getResources().getIdentifier(strName, "string", context.getPackageName());
        return context.getResources().getString(strId);
    }

    /**
     * 通过String名称 获取String 资源Id
     *
     * @param context
     * @param strName
     * @return
     */
    public static int getStringIdByName(Context context, String strName) {
        // A result of 0 means no string resource has this name, so check it before use.
        if (TextUtils.isEmpty(strName)) throw new RuntimeException("string name is empty");
        return context.getResources().getIdentifier(strName, "string", context.getPackageName());
    }

    /**
     * 通过图片名称 获取图片 资源ID
     *
     * @param context
     * @param drawableName
     * @return
     */
    public static int getDrawableIdByName(Context context, String drawableName) {
        if (TextUtils.isEmpty(drawableName)) {
            throw new RuntimeException("string name is empty");
        }
        // Looks only in this app's own package, not in framework resources.
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    /**
     * 通过图片名称 获取图片 资源ID
     *
     * @param context
     * @param drawableName
     * @return
     */
    public static int getMipmapIdByName(Context context, String drawableName) {
        if (TextUtils.isEmpty(drawableName)) {
            throw new RuntimeException("string name is empty");
        }
        // Same as getDrawableIdByName but searches the mipmap type.
        return context.getResources().getIdentifier(drawableName, "mipmap", context.getPackageName());
    }

    /**
     * 通过颜色名称 获取颜色 资源ID
     *
     * @param context
     * @param colorName
     * @return
     */
    public static int getColorIdByName(Context context, String colorName) {
        if (TextUtils.isEmpty(colorName)) {
            throw new RuntimeException("string name is empty");
        }
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }
    
    /**
     * 返回给定id的dimension
     *
     * @param context
     * @param id      r.id 值
     * @return
     */
    public static int getDimensionPixelOffset(Context context, int id) {
        // Truncates the pixel value. getDimenPixelSize rounds instead and never returns 0 for a
        // non-zero size.
        return context.getResources().getDimensionPixelOffset(id);
    }

    /**
     * 返回R.dimen中定义Pixel Size
     *
     * @param context
     * @param id      Resource ID
     * @return
     */
    public static int getDimenPixelSize(Context context, int id) {
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * 返回R.dimen中定义Pixel float
     *
     * @param context
     * @param id      Resource ID
     * @return
     */
    public static float getDimension(Context context, int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * 返回R.dimen中定义的原始数值(取整)
     *
     * @param context
     * @param id      Resource ID
     * @return
     */
    public static int getDimensionNumber(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        context.getResources().getValue(id, typedValue, true);
        // Gives the declared number before unit conversion, cut to an int. A 12.5dp value gives 12
        // whatever the screen density.
        return (int)TypedValue.complexToFloat(typedValue.data);
    }

    /**
     * 返回给定资源ID的资源名称
     *
     * @param context
     * @param rid     Resource ID
     * @return
     */
    public static String getResourceName(Context context, int rid) {
        // Returns the full "package:type/entry" name. An unknown id throws
        // Resources.NotFoundException.
        return context.getResources().getResourceName(rid);
    }

}
