package com.dallalor.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * True when both lists hold the same elements, each as often, in any order (two nulls are
     * equal). Example: [0, 2] and [2, 0] are equal, [0, 2] and [0] are not.
     */
    public static boolean isEqualsContent(List<?> a, List<?> b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.size() != b.size()) {
            return false;
        }
        List<Object> rest = new ArrayList<>(b);
        for (Object o : a) {
            if (!rest.remove(o)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The elements joined by separator; "" for an empty or null list.
     */
    public static String listToString(List<?> list, String separator) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
