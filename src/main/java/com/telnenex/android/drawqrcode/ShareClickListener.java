/*
 * Forwards clicks on its view to the fragment's shareImage, keeping no state of its own.
 */
package com.telnenex.android.drawqrcode;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final MainFragment fragment;

    ShareClickListener(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.shareImage();
    }
}
