/*
 * Shows the support screen; tapping the home button finishes the activity, returning to whichever
 * screen opened it.
 */
package com.zalnetor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class Support extends Activity{
	RelativeLayout homeButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_support);

		homeButton = (RelativeLayout) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
