/*
 * Encodes text into a square black-and-white QR bitmap with ZXing, turning the module matrix into
 * ARGB pixels; empty content or an encoding failure yields null, and the failure is logged.
 */
package shop.ganyou.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

import shop.ganyou.http.Logger;

/**
 * 二维码生成
 */
public final class QrCodeUtils {

    /** 生成 size x size 的黑白二维码，content 为空或生成失败返回 null */
    public static Bitmap createQRCode(String content, int size) {
        if (content == null || content.length() == 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module around the code, so more of the requested size goes to the
        // modules themselves.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The matrix can come back larger than size when the content needs more modules than
            // fit, so the bitmap takes the matrix's own width and height.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int w = matrix.getWidth(), h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major index: for w = 200 the point (3, 2) lands at 2 * 200 + 3 = 403;
                    // set modules become opaque black, the rest opaque white.
                    pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            Logger.log(e);
            return null;
        }
    }
}
