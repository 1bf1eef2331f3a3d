/*
 * Shows the splash layout and sets the bundled font on its text views. After three seconds, a
 * background thread clears saved user data and finishes the screen.
 */
package com.selneno.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.zalnetor.R;
import com.selneno.utils.ConstantDeclaration;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityLaunchScreen extends Activity{
	
	private TextView txtmail;
	private Typeface face;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		face = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");
		setUpViews();
		
		Thread myThread = new Thread() {
			
			@Override
			public void run() {
				try{
					// The 3000 ms wait runs on its own thread, so the UI stays responsive; an
					// interrupt skips doThis and the screen stays open.
					sleep(3000);
					doThis();				
				} catch (InterruptedException e) {
					  e.printStackTrace();
				}
			}
		};
		myThread.start();
	}
	
	@SuppressWarnings("deprecation")
	private void setUpViews() {
		TextView txtPoweredBy = (TextView) findViewById(R.id.poweredBy);
		TextView txtIndiaTransact = (TextView) findViewById(R.id.indiaTransact);
		if (txtmail != null) {
			txtmail.setTypeface(face);
		}
		// Fonts are set only when the layout holds both views.
		if (txtPoweredBy != null && txtIndiaTransact != null) {
			txtPoweredBy.setTypeface(face);
			txtIndiaTransact.setTypeface(face);
		}
	}
	
	private void doThis() {
		// Runs on the timer thread, not the main thread; saved data is cleared before the screen
		// finishes.
		ConstantDeclaration.ClearUserSavedData(this);
		finish();
	}
	
	@Override
	  protected void attachBaseContext(Context newBase) {
	    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	  }
}
