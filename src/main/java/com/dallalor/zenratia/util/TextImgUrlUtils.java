package com.dallalor.zenratia.util;

import android.text.Html;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits rich-text HTML (question stems, product details, notices) into its plain text and the
 * URLs of its images.
 */
public class TextImgUrlUtils {
    private static final Pattern IMG = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>",
            Pattern.CASE_INSENSITIVE);

    /**
     * The text of the HTML without its images; the image URLs are added to imgs in order when
     * imgs is given.
     */
    public static String getTextAndImgsByHtml(String html, List<String> imgs) {
        if (html == null || html.isEmpty()) return "";
        Matcher m = IMG.matcher(html);
        while (m.find()) {
            if (imgs != null && !m.group(1).isEmpty()) imgs.add(m.group(1));
        }
        return getTextByHtml(m.replaceAll(""));
    }

    /** The plain text of the HTML (tags dropped, entities decoded, object marks removed). */
    public static String getTextByHtml(String html) {
        if (html == null || html.isEmpty()) return "";
        return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString().replace("\uFFFC", "").trim();
    }
}
