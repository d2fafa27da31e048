/*
 * One face entry: its drawable, the one-character faceText, the transferText, and find, which
 * tells whether a string holds a bracketed tag of 1 to 3 characters.
 */
package com.dallalor.zenratia.widget.faceview;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceInfo {

    public int drawableId = 0;
    public String faceText = "";
    public String transferText = "";

    public static final String TAG_START = "[";
    public static final String TAG_END = "]";
    public static final String REGEX = "\\[.{1,3}\\]";

    public static boolean find(CharSequence s) {
        Pattern pattern = Pattern.compile(FaceInfo.REGEX, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(s);
        return matcher.find();
    }
}
