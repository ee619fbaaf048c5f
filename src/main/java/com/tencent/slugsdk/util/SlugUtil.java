package com.tencent.slugsdk.util;

public class SlugUtil {
    public static boolean strIsEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
