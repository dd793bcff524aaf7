/*
 * Emptiness checks that accept null: a null argument counts as empty instead of throwing. A string
 * made only of whitespace is not empty.
 */
package com.dornemex.infrastructure.utils;

import java.util.List;

/**
 * 字符串工具类。
 */
public class StringUtils {

    /**
     * 字符串为null或""时返回true。
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * 列表为null或没有元素时返回true。
     */
    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }
}
