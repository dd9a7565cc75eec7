/*
 * Blank checks for strings, where null, empty and whitespace-only all count as blank.
 */
package shop.ganyou.utils;

/**
 * 字符串工具类
 */
public final class StringUtils {

    /** 任一参数为 null 或空白即返回 true */
    public static boolean isNull(String... strs) {
        // A null array, as when the varargs are passed null, counts as blank.
        if (strs == null) {
            return true;
        }
        for (String s : strs) {
            if (s == null || s.trim().length() == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }
}
