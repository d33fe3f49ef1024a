/*
 * Maps the draw-style radio selection to MainFragment.drawType (0, 1 or 2), re-renders the current
 * code in that style, and logs a switch event tagged with the new style's suffix.
 */
package com.telnenex.android.drawqrcode;

import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

class DrawTypeListener implements RadioGroup.OnCheckedChangeListener {

	private MainFragment fragment;

	DrawTypeListener(MainFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unrecognised id leaves drawType unchanged, but the code is still re-rendered and the
		// event still logged.
		switch (checkedId) {
		case R.id.draw_normal_button:
			fragment.drawType = 0;
			break;
		case R.id.draw_divide_button:
			fragment.drawType = 1;
			break;
		case R.id.draw_glean_button:
			fragment.drawType = 2;
			break;
		}
		fragment.startRenderTask();
		MobclickAgent.onEvent(fragment.getActivity(),
				"switchTo" + fragment.getDrawTypeSuffix());
	}
}
