/*
 * Ensures a directory exists, creating missing parents; null yields false.
 */
package shop.ganyou.utils;

import java.io.File;

/**
 * 文件工具类
 */
public final class FileUtils {

    /** 创建目录（含上级目录），已存在或创建成功返回 true */
    public static boolean createFile(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }
}
