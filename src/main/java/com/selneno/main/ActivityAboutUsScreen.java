/*
 * Shows an about screen and sets the bundled font on each of its text views. Two of those views
 * act as contact links. onCreate inflates the layout and setUpViews finds and styles the views,
 * registering this activity as click listener for the phone and mail entries. onClick then either
 * starts a call, after checking the SIM state, or opens an email chooser.
 */
package com.selneno.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.zalnetor.R;
import com.selneno.utils.ConstantDeclaration;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ActivityAboutUsScreen extends Activity implements View.OnClickListener{

	TextView indiaTransact, poweredBy, version_text, aboutus_text,
					txtreachtous, care_no, care_mail;
	Typeface face;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us_screen);
		setUpViews();
	}
	/**
	 * Must run after setContentView, because each findViewById searches the inflated layout; an id
	 * missing from it would give null and fail on the setTypeface that follows.
	 */
	private void setUpViews() {
		face = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");
		aboutus_text = (TextView)findViewById(R.id.aboutus_text);
		aboutus_text.setTypeface(face);
		version_text = (TextView)findViewById(R.id.version_text);
		version_text.setTypeface(face);
		txtreachtous = (TextView)findViewById(R.id.txtreachtous);
		txtreachtous.setTypeface(face);
		care_no = (TextView)findViewById(R.id.care_no);
		care_no.setTypeface(face);
		care_no.setOnClickListener(this);
		care_mail = (TextView)findViewById(R.id.care_mail);
		care_mail.setTypeface(face);
		care_mail.setOnClickListener(this);
		poweredBy = (TextView)findViewById(R.id.poweredBy);
		poweredBy.setTypeface(face);
		indiaTransact = (TextView)findViewById(R.id.indiaTransact);
		indiaTransact.setTypeface(face);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.care_no) {
			TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Only the absent, network-locked and ready states are handled; for any other SIM
			// state the tap does nothing.
			int simState = telMgr.getSimState();
			switch (simState) {
			case TelephonyManager.SIM_STATE_ABSENT:
			        ConstantDeclaration.showMessageDialog(ActivityAboutUsScreen.this, "Please insert sim card");
			        break;
			 
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				ConstantDeclaration.showMessageDialog(ActivityAboutUsScreen.this, "Your network is locked");
			        break;
			 
			case TelephonyManager.SIM_STATE_READY:
				// ACTION_CALL dials at once instead of opening the dialer, so it only starts when
				// the app holds call permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:910000000000"));
				startActivity(callIntent);
			        break;
			}
		} else if (id == R.id.care_mail) {
			// Prefills recipient and subject; the chooser below makes the user pick the mail app
			// on each tap.
			Intent email = new Intent(android.content.Intent.ACTION_SEND);
		    email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
		    email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Support requirement");
		    // need this to prompts email client only
		    email.setType("message/rfc822");
		    startActivity(Intent.createChooser(email, "Choose an Email client :"));
		}
	}
	
	/**
	 * The base context is wrapped before it is attached, so layouts inflated by this screen go
	 * through the Calligraphy wrapper.
	 */
	@Override
	  protected void attachBaseContext(Context newBase) {
	    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	  }
}
