/*
 * Encodes text into a QR BitMatrix with ZXing on a background thread and hands the result to the
 * fragment. The hints ask for UTF-8, the fragment's current error level and a one-module margin.
 * Requesting 0 by 0 makes QRCodeWriter return the matrix at its natural size of one pixel per
 * module. On success the fragment stores the matrix, starts the render task and updates the
 * rating; on failure it encodes the input's hint text and shows an error snackbar.
 */
package com.telnenex.android.drawqrcode;

import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

class QrEncodeTask extends AsyncTask<String, Integer, BitMatrix> {
    final MainFragment fragment;

    QrEncodeTask(MainFragment fragment) {
        this.fragment = fragment;
    }

    private BitMatrix encodeText(String text) {
        BitMatrix bitMatrix = null;
        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, fragment.errorLevel);
        hints.put(EncodeHintType.MARGIN, 1);

        try {
            bitMatrix = qrCodeWriter.encode(text,
                    BarcodeFormat.QR_CODE,
                    0,
                    0, hints);
        } catch (Exception e) {
            // Encoding errors, such as the IllegalArgumentException ZXing raises for empty text,
            // are reported via MobclickAgent and turn into a null matrix.
            e.printStackTrace();
            MobclickAgent.reportError(fragment.getActivity(), e);
        }

        return bitMatrix;
    }

    protected BitMatrix encodeTexts(String... texts) {
        // Only the first string passed is encoded.
        return encodeText(texts[0]);
    }

    protected void handleMatrix(BitMatrix bitMatrix) {
        if (bitMatrix != null) {
            fragment.qrCode = bitMatrix;
            fragment.startRenderTask();
            // Subtracting 2 removes the one-module margin on each side; a version 1 code is 23
            // wide here and is rated as 21.
            fragment.updateRating(bitMatrix.getWidth() - 2);
        } else {
            fragment.encodeText(fragment.contentInput.getHint().toString());
            fragment.showErrorSnackbar(R.string.error_qr_encode);
        }
    }

    @Override
    protected BitMatrix doInBackground(String... strings) {
        return encodeTexts(strings);
    }

    @Override
    protected void onPostExecute(BitMatrix bitMatrix) {
        handleMatrix(bitMatrix);
    }
}
