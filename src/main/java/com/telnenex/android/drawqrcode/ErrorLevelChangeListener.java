/*
 * Turns a selection in the error-correction radio group into a ZXing ErrorCorrectionLevel, stores
 * it on the fragment and re-encodes the current text so the QR image reflects the new level.
 */
package com.telnenex.android.drawqrcode;

import android.widget.RadioGroup;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

class ErrorLevelChangeListener implements RadioGroup.OnCheckedChangeListener {
    final MainFragment fragment;

    ErrorLevelChangeListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        ErrorCorrectionLevel errorLevel = null;
        switch (checkedId) {
            case R.id.errorLevelL:
                errorLevel = ErrorCorrectionLevel.L;
                break;
            case R.id.errorLevelM:
                errorLevel = ErrorCorrectionLevel.M;
                break;
            case R.id.errorLevelQ:
                errorLevel = ErrorCorrectionLevel.H;
                break;
            // Any other id, including the -1 a RadioGroup reports when its selection is cleared,
            // leaves the fragment's level unchanged and skips re-encoding.
            default:
                return;
        }

        fragment.errorLevel = errorLevel;
        fragment.encodeCurrentText();
    }
}
