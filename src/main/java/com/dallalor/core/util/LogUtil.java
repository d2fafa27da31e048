package com.dallalor.core.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug log of the app, under one tag.
 */
public class LogUtil {

    public static final String TAG = "HlsApp";

    public static void writeDebug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Two texts (a tag and a message, in either order) logged on one line.
     */
    public static void writeDebug(String first, String second) {
        Log.d(TAG, first + " " + second);
    }

    public static void writeDebug(String msg, Throwable tr) {
        Log.d(TAG, msg + "\n" + getStackTraceString(tr));
    }

    /**
     * The full stack trace of tr, causes included; "" for null.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
