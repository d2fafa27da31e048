/*
 * Attaches StaticFaceSpan images over each occurrence of a face's faceText in a Spannable, using
 * the shared list from FaceHelper. processStaticRichText only adds spans, while
 * processStaticEditText first removes every StaticFaceSpan already there and then adds them, which
 * StaticRichEditText runs after each text change. getRichTextHelper hands out one lazily created
 * instance.
 */
package com.dallalor.zenratia.widget.faceview;

import android.content.Context;
import android.text.Spannable;

import java.util.ArrayList;

/**
 * 富文本帮助类
 */
public class RichTextHelper {

    private static RichTextHelper richTextHelper;

    private RichTextHelper() {
        super();
    }

    public synchronized static RichTextHelper getRichTextHelper() {
        if (richTextHelper == null) {
            richTextHelper = new RichTextHelper();
        }
        return richTextHelper;
    }

    /**
     * 处理文字表情,相当于Html.fromHtml("<img src=\"" + id + "\" width='20' height='20'>")，此方法能更精细的控制表情的大小
     *
     * @param context
     * @param spannable
     */
    public void processStaticRichText(final Context context, Spannable spannable, int size) {
        ArrayList<FaceInfo> faceInfoList = FaceHelper.getFaceInfoList();
        for (FaceInfo faceInfo: faceInfoList) {
            // Each face is scanned on its own, resuming just past the last match, so repeats side
            // by side each get a span: matches at 2 and 3 give spans [2,3) and [3,4).
            int start = spannable.toString().indexOf(faceInfo.faceText);
            while (start >= 0) {
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of a face out of its span.
                spannable.setSpan(
                        new StaticFaceSpan(context, faceInfo.drawableId, size), start,
                        start + faceInfo.faceText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = spannable.toString().indexOf(faceInfo.faceText,
                        start + faceInfo.faceText.length());
            }
        }
    }

    public void processStaticEditText(final Context context, Spannable spannable, int size) {
        // Old spans are cleared first so spans left over from edited or deleted text don't stay on
        // characters that are no longer faces.
        StaticFaceSpan[] spans = spannable.getSpans(0, spannable.length(), StaticFaceSpan.class);
        for (int i = 0; i < spans.length; i++) {
            spannable.removeSpan(spans[i]);
        }

        ArrayList<FaceInfo> faceInfoList = FaceHelper.getFaceInfoList();
        for (FaceInfo faceInfo: faceInfoList) {
            int start = spannable.toString().indexOf(faceInfo.faceText);
            while (start >= 0) {
                spannable.setSpan(
                        new StaticFaceSpan(context, faceInfo.drawableId, size), start,
                        start + faceInfo.faceText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = spannable.toString().indexOf(faceInfo.faceText,
                        start + faceInfo.faceText.length());
            }
        }
    }
}
