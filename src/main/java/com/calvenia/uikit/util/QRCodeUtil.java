/*
 * Renders text as a QR code bitmap: ZXing's QRCodeWriter encodes the string into a BitMatrix of
 * dark and light modules, and a loop copies that matrix into an ARGB pixel array that fills a new
 * Bitmap.
 */
package com.calvenia.uikit.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public final class QRCodeUtil {
    public static final int DEFAULT_SIZE = 600;

    private QRCodeUtil() {
    }

    /**
     * A black-on-white QR code of the text, 600 px square with a 1-module margin. Returns null
     * for empty text or when the text does not fit in a QR code.
     */
    public static Bitmap createQRCode(String content) {
        // Checked before encoding, so null and empty text return null rather than reaching the
        // writer.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level M lets a reader recover roughly 15 percent of damaged codewords.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, DEFAULT_SIZE, DEFAULT_SIZE, hints);
            final int w = matrix.getWidth();
            final int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major index: with w = 600, module (x=2, y=1) lands at 1*600+2 = 602, the
                    // same layout setPixels reads below with stride w.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
