/*
 * Downloads an APK from a URL on a shared background executor into the app's external files
 * directory and shows percent progress in a modal dialog. It then hands the file to the system
 * package installer on the main thread. showDownloadDialog is the entry point: download runs off
 * the main thread, and the result comes back through the main-looper handler, which dismisses the
 * dialog and either installs or shows a retry message.
 */
package shop.ganyou.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import shop.ganyou.http.BaseHttpConstant;
import shop.ganyou.http.Logger;
import shop.ganyou.member.IConstant;

/**
 * 下载并安装新版本APK
 */
public class UpdateManager {

    private final Context context;
    /**
     * Bound to the main looper so the download thread's result is handled on the UI thread, where
     * dismissing the dialog and starting an activity belong.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context) {
        this.context = context;
    }

    /** 显示下载进度，下载完成后打开安装界面 */
    public void showDownloadDialog(final String apkUrl) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle("正在下载新版本");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        IConstant.EXECUTOR_SERVICE.execute(() -> {
            // The same file name is used on every run, so each download overwrites the previous
            // one.
            final File apk = new File(context.getExternalFilesDir(null), "update.apk");
            boolean ok = download(apkUrl, apk, dialog);
            handler.post(() -> {
                dialog.dismiss();
                if (ok) {
                    install(apk);
                } else {
                    AppUtils.showMessage(context, "下载失败，请稍后重试");
                }
            });
        });
    }

    private static boolean download(String apkUrl, File apk, ProgressDialog dialog) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            conn.setConnectTimeout(BaseHttpConstant.TIME_OUT);
            conn.setReadTimeout(BaseHttpConstant.TIME_OUT);
            // getContentLength gives -1 when the server sends no length; total is a long, so done
            // * 100 cannot overflow for large files.
            long total = conn.getContentLength(), done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // With an unknown length the bar does not move; otherwise, for example, 4096
                    // of 8192 bytes sets 4096 * 100 / 8192 = 50.
                    if (total > 0) {
                        dialog.setProgress((int) (done * 100 / total)); // ProgressDialog 可跨线程更新
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // Any failure here, such as a malformed URL, an HTTP error status or an I/O error,
            // leads to the retry message.
            Logger.log("APK下载失败: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because context need not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
