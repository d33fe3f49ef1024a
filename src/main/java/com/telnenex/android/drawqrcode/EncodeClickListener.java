/*
 * Handles the encode button: it hides the keyboard, rejects input that is empty or only whitespace
 * with an error snackbar, and otherwise starts encoding the raw, untrimmed text and logs an encode
 * event.
 */
package com.telnenex.android.drawqrcode;

import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

class EncodeClickListener implements View.OnClickListener {

	private final MainFragment fragment;

	EncodeClickListener(MainFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.hideKeyboard();
		String encodeInputStr = fragment.contentInput.getText().toString();
		if (TextUtils.isEmpty(encodeInputStr)
				|| TextUtils.isEmpty(encodeInputStr.trim())) {
			fragment.showErrorSnackbar(R.string.snack_no_input);
		} else {
			fragment.encodeText(encodeInputStr);
			MobclickAgent.onEvent(fragment.getActivity(),
					"encode" + fragment.getDrawTypeSuffix());
		}
	}

}
