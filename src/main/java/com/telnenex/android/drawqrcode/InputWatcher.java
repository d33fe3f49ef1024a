/*
 * Ties the fragment's encode button to the input text. Only afterTextChanged does any work, and it
 * reads the whole edited text each time.
 */
package com.telnenex.android.drawqrcode;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Keeps the encode button enabled exactly while the input holds text.
 */
class InputWatcher implements TextWatcher {
    final MainFragment fragment;

    InputWatcher(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextUtils.isEmpty checks only for null or zero length, so input of just spaces still
        // enables the button.
        fragment.encodeButton.setEnabled(!TextUtils.isEmpty(s));
    }
}
