/*
 * Static helpers shared across the app: image-loader presets, toasts and dialog guards, hashing,
 * image URL joining, decimal formatting, paging, id and file-name generation, version comparison,
 * date formatting, distance text, tablet detection and saving an ImageView's picture. The methods
 * hold no state between calls; the only shared values are the three DisplayImageOptions built once
 * at class load.
 */
package shop.ganyou.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import shop.ganyou.member.IUrlConstant;
import shop.ganyou.member.R;

/**
 * 通用工具类
 */
public final class AppUtils {

    /** 列表图片、二维码 */
    public static final DisplayImageOptions options = imageOptions(ImageScaleType.IN_SAMPLE_POWER_OF_2);
    /** 大图、轮播图（也用于 drawable:// 资源） */
    public static final DisplayImageOptions largeImageOptions = imageOptions(ImageScaleType.EXACTLY);
    /** 头像 */
    public static final DisplayImageOptions options_usr = imageOptions(ImageScaleType.EXACTLY);

    /**
     * All presets share the placeholder and the memory and disk caches and differ only in scale
     * type. RGB_565 uses half the memory of ARGB_8888 but has no alpha.
     */
    private static DisplayImageOptions imageOptions(ImageScaleType scaleType) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_placeholder)
                .showImageForEmptyUri(R.drawable.ic_placeholder)
                .showImageOnFail(R.drawable.ic_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(scaleType)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static void showMessage(Context context, String msg) {
        // A short toast using the given context.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** 显示对话框（已显示时不重复显示，可在 onDismiss 中再次调用） */
    public static void showDialog(Dialog dialog) {
        // The isShowing check keeps a showing dialog from being shown again.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /** 关闭对话框，dialog 可为 null */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** 32位小写MD5，null 返回 null */
    public static String MD5(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes each byte unsigned so it prints as exactly two hex digits, e.g. -1
                // becomes 255 and prints "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 is present on standard Java platforms, so a lookup failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** 拼接图片完整地址，null 返回 null，已是完整地址的原样返回 */
    public static String mergeImageUrl(String path) {
        // The "http" prefix also matches https addresses.
        if (path == null || path.startsWith("http")) {
            return path;
        }
        // One leading slash is removed before joining, e.g. "/img/a.png" becomes BASE_IMAGE_URL +
        // "img/a.png".
        return IUrlConstant.BASE_IMAGE_URL + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** 保留两位小数 */
    public static String formatDouble(double value) {
        return formatDouble(value, 2);
    }

    /** 保留 scale 位小数 */
    public static String formatDouble(double value, int scale) {
        // BigDecimal.valueOf goes through Double.toString, so 2.675 rounds HALF_UP to "2.68"
        // rather than the "2.67" its binary value would give.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** 最多保留三位小数，去掉末尾的0 */
    public static String formatDouble3(double value) {
        // Trailing zeros are stripped after rounding, e.g. 1.2000 gives "1.2"; toPlainString keeps
        // 20.0 as "20" instead of "2E+1".
        return BigDecimal.valueOf(value).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** 金额四舍五入到两位小数 */
    public static double formatDoubleValue(double value) {
        // Rounded like formatDouble but returned as a double, so it can still carry binary
        // representation error.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** 下一页的页码（从0开始） */
    public static int getPage(int itemCount, int pageSize) {
        // With 40 items loaded and pages of 20, the next page is 2. 45 items also gives 2, so a
        // partly filled last page is fetched again; a pageSize of 0 throws ArithmeticException.
        return itemCount / pageSize;
    }

    public static String generalDbId() {
        // A random UUID without its dashes: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generalImageName() {
        // Millisecond timestamp, so two calls within the same millisecond return the same name.
        return "IMG_" + dateFormat(System.currentTimeMillis(), "yyyyMMdd_HHmmssSSS") + ".png";
    }

    /** 比较版本号（如 1.2.10），local 较旧时返回负数 */
    public static int compareVersion(String local, String server) {
        // A null version counts as having no parts, and missing parts count as 0, so "1.2" equals
        // "1.2.0". Parts compare as numbers: "1.2.10" against "1.2.9" gives 1.
        String[] a = local == null ? new String[0] : local.trim().split("\\.");
        String[] b = server == null ? new String[0] : server.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? versionPart(a[i]) : 0;
            int y = i < b.length ? versionPart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int versionPart(String s) {
        try {
            // Non-digits are removed first, so "3-beta" counts as 3; "rc" leaves an empty string,
            // and that case, like an int overflow, counts as 0.
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String dateFormat(long millis, String pattern) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** 两点间距离，如 "350m"、"1.2km"；当前位置未知（0,0）时返回空串 */
    public static String getDistanceStr(double lat1, double lng1, double lat2, double lng2) {
        // Only the second point is checked for (0,0); the first is used as given.
        if (lat2 == 0 && lng2 == 0) {
            return "";
        }
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine formula with a mean Earth radius of 6371 km.
        double meters = 2 * 6371000 * Math.asin(Math.sqrt(h));
        // 350.4 m gives "350m" and 1234 m gives "1.2km"; Locale.US keeps the decimal point. Values
        // from 999.5 m up to 1000 m round to "1000m".
        return meters < 1000 ? Math.round(meters) + "m" : String.format(Locale.US, "%.1fkm", meters / 1000);
    }

    public static boolean isTablet(Context context) {
        // Size bits of large or above count as a tablet, including xlarge.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** 把 ImageView 当前显示的图片保存为 PNG */
    public static void saveBitmap(ImageView imageView, File file) throws IOException {
        Drawable drawable = imageView.getDrawable();
        // Drawables with no intrinsic size, such as a ColorDrawable that reports -1, cannot be
        // sized into a bitmap and are rejected.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            throw new IOException("no image");
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable is drawn at its full intrinsic size, so the PNG has the image's own
        // dimensions rather than the view's.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The stream is closed even if compress throws.
            out.close();
        }
    }
}
