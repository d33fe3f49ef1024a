/*
 * Renders a QR BitMatrix into a Bitmap off the UI thread and then shows it in the fragment's image
 * view. doInBackground draws only the first matrix passed, at a 400-pixel target in black with the
 * fragment's current drawType. onPostExecute runs on the UI thread, sets the result and shows an
 * error snackbar when drawing produced null.
 */
package com.telnenex.android.drawqrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.zxing.common.BitMatrix;
import com.umeng.analytics.MobclickAgent;

class QrBitmapTask extends AsyncTask<BitMatrix, Integer, Bitmap> {
    final MainFragment fragment;

    QrBitmapTask(MainFragment fragment) {
        this.fragment = fragment;
    }

    private Bitmap renderQrBitmap(BitMatrix matrix) {
        Bitmap bitmap = null;
        try {
            bitmap = QrBitmapUtils.toBitmap(matrix,
                    400, Color.BLACK, fragment.drawType);
        } catch (Exception e) {
            // Any drawing failure is logged and reported through MobclickAgent, and null is
            // returned so showBitmap shows the error.
            e.printStackTrace();
            MobclickAgent.reportError(fragment.getActivity(), e);
        }

        return bitmap;
    }

    protected Bitmap renderQr(BitMatrix... bitMatrices) {
        return renderQrBitmap(bitMatrices[0]);
    }

    protected void showBitmap(Bitmap bitmap) {
        // A null bitmap is still set, so the previous image is cleared before the snackbar
        // appears.
        fragment.qrImageView.setImageBitmap(bitmap);
        if (bitmap == null) {
            fragment.showErrorSnackbar(R.string.error_qr_draw);
        }
    }

    @Override
    protected Bitmap doInBackground(BitMatrix... bitMatrices) {
        return renderQr(bitMatrices);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }
}
