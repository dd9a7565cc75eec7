/*
 * Reads the running app's own PackageInfo, including versionName and versionCode.
 */
package shop.ganyou.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 版本信息
 */
public final class UpdateUtils {

    /** 本应用的 PackageInfo（versionName / versionCode） */
    public static PackageInfo getInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so this case is treated as impossible and
            // rethrown unchecked; callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
