/*
 * Keeps the shared face catalogue and converts text between the two forms each face has.
 * getFaceInfoList builds the list once from the face and face_name string arrays, giving each face
 * a one-character faceText and its transferText; FaceContainer, RichTextHelper and both converters
 * share that same list. getFaceText turns transferText into faceText, and getTransferText turns it
 * back. Pixel sizes are computed on first call and cached in statics.
 */
package com.dallalor.zenratia.widget.faceview;

import android.text.TextUtils;

import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.ResourceUtil;
import com.dallalor.core.util.UIUtil;
import com.dallalor.zenratia.HlsApp;
import com.dallalor.zenratia.R;

import java.util.ArrayList;

/**
 * 表情管理类
 */

public class FaceHelper {

    /**
     * Null until the first getFaceInfoList call and never rebuilt after.
     */
    private static ArrayList<FaceInfo> faceInfoList;

    /**
     * 0 means not computed yet, for both sizes.
     */
    private static int faceSize;
    private static int faceSizeLarge;

    public FaceHelper() {
        super();
    }

    public static int getFaceSize() {
        if (faceSize == 0) {
            faceSize = UIUtil.dp2px(HlsApp.instance, 24);
        }
        return faceSize;
    }

    public static int getFaceLargeSize() {
        if (faceSizeLarge == 0) {
            faceSizeLarge = UIUtil.dp2px(HlsApp.instance, 28.5f);
        }
        return faceSizeLarge;
    }

    public int getFaceCount() {
        return HlsApp.instance.getResources().getStringArray(R.array.face).length;
    }

    public static ArrayList<FaceInfo> getFaceInfoList() {
        if (faceInfoList == null) {
            faceInfoList = new ArrayList<>();
            String pngs[] = HlsApp.instance.getResources().getStringArray(R.array.face);
            String faceTexts[] = HlsApp.instance.getResources().getStringArray(R.array.face_name);
            // face_name must have at least as many entries as face, since both are read at index
            // i.
            for (int i = 0, len = pngs.length; i < len; i++) {
                FaceInfo info = new FaceInfo();
                info.transferText = faceTexts[i];
                // Face i gets the single character i + 1 + 0xF100, so the first face is 0xF101 and
                // every face's code differs.
                info.faceText = String.valueOf((char) (i + 1 + 0XF100));
                // The drawable is looked up by the name in the face array.
                info.drawableId = ResourceUtil.getDrawableIdByName(HlsApp.instance, pngs[i]);
                faceInfoList.add(info);
            }
        }
        return faceInfoList;
    }

    public static String getFaceText(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        ArrayList<FaceInfo> faceInfoList = getFaceInfoList();
        // A regex check for a bracketed tag of 1 to 3 characters skips the loop when nothing in s
        // looks like a face.
        if (FaceInfo.find(s)) {
            LogUtil.writeDebug("可能有表情");
            for (FaceInfo faceInfo : faceInfoList) {
                s = s.replace(faceInfo.transferText, faceInfo.faceText);
                // The loop ends early once no bracketed tag is left to replace.
                if (!FaceInfo.find(s)) {
                    LogUtil.writeDebug("已经没有表情");
                    break;
                } else {
                    LogUtil.writeDebug("还可能有表情");
                }
            }
        } else {
            LogUtil.writeDebug("没有表情");
        }
        return s;
    }

    public static String getTransferText(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        ArrayList<FaceInfo> faceInfoList = getFaceInfoList();
        // No pre-check here: every face character is swapped for its transferText; empty or null
        // input gives "".
        for (FaceInfo faceInfo : faceInfoList) {
            s = s.replace(faceInfo.faceText, faceInfo.transferText);
        }
        return s;
    }

    private static String wrapFaceText(String s) {
        StringBuffer sbStringBuffer = new StringBuffer("[");
        sbStringBuffer.append(s);
        sbStringBuffer.append("]");
        return sbStringBuffer.toString();
    }
}
