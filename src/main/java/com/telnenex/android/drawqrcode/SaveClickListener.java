/*
 * Forwards every click to MainFragment.saveImage, which writes the image currently shown.
 */
package com.telnenex.android.drawqrcode;

import android.view.View;

class SaveClickListener implements View.OnClickListener {

	private final MainFragment fragment;

	SaveClickListener(MainFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.saveImage();
	}

}
