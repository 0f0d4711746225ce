package com.melvetix.util;

public class RequestCodeUtil {

    /**
     * A request code made from the key: the same key always gives the same code, and it fits in
     * the lower 16 bits that FragmentActivity allows.
     */
    public static int getRequestCode(String key) {
        return key.hashCode() & 0xffff;
    }
}
