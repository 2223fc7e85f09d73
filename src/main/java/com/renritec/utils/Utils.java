/*
 * Static helpers for null-tolerant equality, joining two arrays of one element type, and replacing
 * or appending a file name's extension.
 */
package com.renritec.utils;

import org.apache.commons.lang.ArrayUtils;

public class Utils {

    public static boolean nullableEquals(Object object1, Object object2) {
        return object1 == null && object2 == null || object1 != null && object1.equals(object2);
    }

    public static <T> T[] addAll(T[] array1, T[] array2) {
        return (T[]) ArrayUtils.addAll(array1, array2);
    }

    public static String changeExtension(String fileName, String newExtension){
        // Only the last dot counts, so "a.tar.gz" with "wav" gives "a.tar.wav"; a name without a
        // dot just gets ".wav" appended.
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            return fileName.substring(0, index) + "." + newExtension;
        }
        return fileName + "." + newExtension;
    }
}
