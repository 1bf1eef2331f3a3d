/*
 * Wraps Dialog so that each prompt shows a layout with no title bar and cannot be cancelled by
 * default. startAnimation adds an endless fade between full and half opacity.
 */
package com.zalnetor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Borderless progress / prompt dialog showing one of the app's layouts.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layoutRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutRes);
		setCancelable(false);
	}

	/** Pulses the dialog's content while it waits. */
	public void startAnimation() {
		View content = findViewById(android.R.id.content);
		if (content != null) {
			AlphaAnimation pulse = new AlphaAnimation(1f, 0.5f);
			// Each half-cycle lasts 600 ms, and REVERSE fades back again, so one full pulse takes
			// 1.2 s.
			pulse.setDuration(600);
			pulse.setRepeatMode(Animation.REVERSE);
			pulse.setRepeatCount(Animation.INFINITE);
			content.startAnimation(pulse);
		}
	}

	public void isCanclable(boolean cancelable, CustomDialog dialog) {
		dialog.setCancelable(cancelable);
	}
}
