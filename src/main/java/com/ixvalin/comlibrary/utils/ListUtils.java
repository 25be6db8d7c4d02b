/*
 * Treats a null list the same as an empty one.
 */
package com.ixvalin.comlibrary.utils;

import java.util.List;

public class ListUtils {

    /**
     * null 或者没有元素
     */
    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }
}
