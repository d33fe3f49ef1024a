/*
 * Opens the given image file in an installed app that can view images, through an ACTION_VIEW
 * intent with a file URI.
 */
package com.telnenex.android.drawqrcode;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

class ViewImageClickListener implements View.OnClickListener {
    final MainFragment fragment;
    final File imageFile;

    ViewImageClickListener(MainFragment fragment, File imageFile) {
        this.fragment = fragment;
        this.imageFile = imageFile;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(imageFile), "image/*");
        // The activity is started only when some app resolves the intent, since startActivity
        // would otherwise throw ActivityNotFoundException; with no viewer the click does nothing.
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivity(intent);
        }
    }
}
