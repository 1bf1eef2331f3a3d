/*
 * Runs the home screen: a three-page ViewPager of transaction, sender and beneficiary fragments,
 * overlay panels for offers, notifications and settings, a side menu list, and the user's name and
 * balance read from saved preferences. Taps go through onClick and onItemClick, which switch
 * pages, show or hide panels, open the sign-out dialog or start an AsyncTask. Both tasks write
 * their server reply into jsonStr in the background and apply it on the UI thread. The static
 * txtBalanceRs lets other code update the shown balance through transactionBalance until onDestroy
 * clears it.
 */
package com.selneno.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalnetor.R;
import com.zalnetor.HomeScreen;
import com.zalnetor.Login;
import com.selneno.adapters.ViewPagerAdapter;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.GraphicsUtil;
import com.selneno.utils.HttpClientConstant;
import com.selneno.utils.SaveUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("deprecation")
@SuppressLint({ "ShowToast", "Override" })
public class ActivityHomeScreen extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private boolean isOpen = false;
	private String[] allOption = {"a", "b", "c", "d"};
	private ViewPager viewPager;
	private ImageView userProfile;
	private FrameLayout offerFramelayout, notificationFramelayout, settingsframelayout;
	// Static so transactionBalance can reach the label without an instance; it points at a view of
	// a live home screen and is cleared in onDestroy.
	static TextView txtBalanceRs;
	private Dialog dialog, chooserDialog;
	// Written by the background half of each AsyncTask and read by its onPostExecute; it holds the
	// last reply, whichever task produced it.
	private String jsonStr;
	private Typeface face;
	// Set by performCrop to the file the crop activity writes to, and read when that result
	// returns.
	private Uri mCropImagedUri;
	private static Uri fileUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_screen);
		setUpViews();
	}
	
	@SuppressWarnings("deprecation")
	private void setUpViews() {
		face = Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");
		ImageView btnSetting = (ImageView)findViewById(R.id.buttonSetting);
		btnSetting.setOnClickListener(this);
		
		RelativeLayout mainLayouths = (RelativeLayout) findViewById(R.id.mainLayouths);
		mainLayouths.setOnClickListener(this);
		
		offerFramelayout = (FrameLayout) findViewById(R.id.offerView);
		notificationFramelayout = (FrameLayout) findViewById(R.id.notificationView);
		settingsframelayout = (FrameLayout) findViewById(R.id.settingView);
		
		ImageView btnCancelOffer = (ImageView) findViewById(R.id.btnCancelOffer);
		ImageView btnCancelNotificaion = (ImageView) findViewById(R.id.btnCancelNotification);
		ImageView btnCancelSettings = (ImageView) findViewById(R.id.btnCancelSetting);
		
		btnCancelOffer.setOnClickListener(this);
		btnCancelNotificaion.setOnClickListener(this);
		btnCancelSettings.setOnClickListener(this);
		
		//Setting Option
		TextView txtAccountSettingOption = (TextView) findViewById(R.id.txtAccount);
		TextView txtShareSettingOption = (TextView) findViewById(R.id.txtShare);
		TextView txtHelpSettingOption = (TextView) findViewById(R.id.txtHelpAndFaq);
		txtAccountSettingOption.setTypeface(face);
		txtShareSettingOption.setTypeface(face);
		txtHelpSettingOption.setTypeface(face);
		txtAccountSettingOption.setOnClickListener(this);
		txtShareSettingOption.setOnClickListener(this);
		txtHelpSettingOption.setOnClickListener(this);
		TextView txtBuild = (TextView) findViewById(R.id.txtBuild);
		txtBuild.setText(ConstantDeclaration.app_build_name);
		
		//Setting User Profile
		userProfile = (ImageView) findViewById(R.id.userProfile);
		userProfile.setOnClickListener(this);
		TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
		txtUserName.setTypeface(face);
		txtUserName.setText(SaveUtils.getUserName("PREFERENCE", this, "USERNAME", null));
		txtBalanceRs = (TextView) findViewById(R.id.txtBalanceRs);
		txtBalanceRs.setText(SaveUtils.getRetailerBalance("PREFERENCE", this, "Balance", null));
		TextView txtAddMoney = (TextView)findViewById(R.id.txtAddMoney);
		txtAddMoney.setOnClickListener(this);
		//Setting Menu
		ImageView menuButton  = (ImageView) findViewById(R.id.homeButton);
		viewPager = (ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		
		menuButton.setOnClickListener(this);
		((ListView) findViewById(R.id.dmtMenu)).setOnItemClickListener(this);
		
		// Without extras or without CallFrom this lookup yields null and the comparison below
		// throws. Matching ignores case, so "sender" opens page 1, and an unknown value keeps the
		// page 0 set above.
		String callfrom = getIntent().getExtras().getString("CallFrom");
		
		if (callfrom.equalsIgnoreCase("Transaction")) {
			viewPager.setCurrentItem(0);
		} else if (callfrom.equalsIgnoreCase("Sender")) {
			viewPager.setCurrentItem(1);
		} else if (callfrom.equalsIgnoreCase("Beneficiary")) {
			viewPager.setCurrentItem(2);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mainLayouths) {
			ConstantDeclaration.hideKeyboard(ActivityHomeScreen.this);
			offerFramelayout.setVisibility(View.GONE);
			notificationFramelayout.setVisibility(View.GONE);
			settingsframelayout.setVisibility(View.GONE);
		} else if (id == R.id.txtAddMoney) {
			// Starts a balance refresh from the server; the label changes when RetailerBalance
			// finishes.
			new RetailerBalance().execute();
		} else if (id == R.id.buttonSetting) {
			offerFramelayout.setVisibility(View.GONE);
			notificationFramelayout.setVisibility(View.GONE);
			// The other two panels are hidden first so only one overlay shows at a time.
			settingsframelayout.setVisibility(View.VISIBLE);
		} else if (id == R.id.btnCancelOffer) {
			offerFramelayout.setVisibility(View.GONE);
		} else if (id == R.id.btnCancelNotification) {
			notificationFramelayout.setVisibility(View.GONE);
		} else if (id == R.id.btnCancelSetting) {
			settingsframelayout.setVisibility(View.GONE);
		} else if (id == R.id.txtAccount) {
			settingsframelayout.setVisibility(View.GONE);
			// UserProfile finishes this activity once it has handled the reply.
			new UserProfile().execute();
		} else if (id == R.id.homeButton) {
			if(isOpen) {
				isOpen=false;
				viewHide();
			} else {
				isOpen = true;
				viewHide();
			}
		} else if (id == R.id.cancelDialogView) {
			chooserDialog.dismiss();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			viewPager.setCurrentItem(0);
			viewHide();
		} else if (position == 1) {
			viewPager.setCurrentItem(1);
			viewHide();
		} else if (position == 2) {
			viewPager.setCurrentItem(2);
			viewHide();
		} else if (position == 3) {
			Intent intent = new Intent(this, ActivityAboutUsScreen.class);
			startActivity(intent);
		} else if (position == 4){
			final String whatAction = "SIGNOUT";
			showExitDialog(whatAction);
		}
	}
	
	private void viewHide() {
		offerFramelayout.setVisibility(View.GONE);
		notificationFramelayout.setVisibility(View.GONE);
		settingsframelayout.setVisibility(View.GONE);
	}
	
	/////////////////////////////////** Refresh the retailer balance. AsynTask **/////////////////////////////////
	public class RetailerBalance extends AsyncTask<String, Void, String> { 
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the activity's dialog field, which onPostExecute checks; being
			// non-cancelable, it blocks further taps while the request runs.
			dialog = ProgressDialog.show(ActivityHomeScreen.this, "",
                    "Refreshing Balance...", true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			String status = "GetAvailableBalance";
			HttpClientConstant hp = new HttpClientConstant();
			// The request body is "Retailer|" followed by the saved RID, sent with the
			// GetAvailableBalance action.
			jsonStr = hp.getDataFromUrl("Retailer"+"|"+SaveUtils.getRID("PREFERENCE", ActivityHomeScreen.this, "RID", null), status); 
			Log.e("Response:", ">>" + jsonStr);
			if (jsonStr != null) {
				if (!jsonStr.equalsIgnoreCase("No Response From Server")) {
					// The reply is pipe-separated and only its first field is saved; for example
					// "1500.00|OK" stores "1500.00". The pipe is escaped because split takes a
					// regular expression.
					SaveUtils.saveRetBal("PREFERENCE", ActivityHomeScreen.this, "Balance", jsonStr.split("\\|")[0]);
					Log.e("Bal", ""+SaveUtils.getRetBal("PREFERENCE", ActivityHomeScreen.this, "Balance", null));
				} else {
					// That reply stores an empty balance, while a null reply leaves the previous
					// saved value untouched.
					SaveUtils.saveRetBal("PREFERENCE", ActivityHomeScreen.this, "Balance", "");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String Name) {
			// The label is refreshed only while the progress dialog still shows; its value is read
			// back from preferences, so the background save has to happen first.
			if(dialog.isShowing()) {
				txtBalanceRs.setText(SaveUtils.getRetBal("PREFERENCE", ActivityHomeScreen.this, "Balance", null));
				dialog.dismiss();
			}
		}
	}
	/////////////////////////////////** Refresh the retailer balance ends **/////////////////////////////////
	@Override
	public void onBackPressed() {
		// Besides finishing this screen, back always brings the main menu (the one below, with its
		// log-in reply) to the front.
		super.onBackPressed();
		Intent backToMainScreen = new Intent(this,HomeScreen.class);
		// CLEAR_TOP with SINGLE_TOP removes activities above an existing HomeScreen and reuses
		// that instance instead of stacking a new one.
		backToMainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(backToMainScreen);
	}
	
	/////////////////////////////////** End Session/ Sign Out when exit from the app **/////////////////////////////////
	@SuppressWarnings("deprecation")
	private void showExitDialog(final String whatAction) {
	       AlertDialog.Builder builder = new AlertDialog.Builder(this);
	       builder.setCancelable(false);

	       TextView msg = new TextView(this);
	       // Only "SIGNOUT" and "EXIT", in any case, get a message; other values show empty text,
	       // and Yes then does nothing.
	       if (whatAction.equalsIgnoreCase("SIGNOUT")) {
	           msg.setText("Do you want to Sign Out?");
	       } else if (whatAction.equalsIgnoreCase("EXIT")) {
	           msg.setText("Do you want to Exit?");
	       }
	       msg.setPadding(10, 35, 10, 10);
	       msg.setGravity(Gravity.CENTER);
	       msg.setTextSize(15);
	       builder.setView(msg);

	       // Click listener for Yes button
	       builder.setPositiveButton("Yes",
	               new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int arg1) {
	                       // Both actions clear saved user data, open Login in a new task and finish
	                       // this screen.
	                       if (whatAction.equalsIgnoreCase("SIGNOUT")) {
	                           // Log out the application
	                           // =======================
	                           ConstantDeclaration.ClearUserSavedData(ActivityHomeScreen.this);
	                           Intent signIn = new Intent(ActivityHomeScreen.this, Login.class);
	                           // CLEAR_TASK with NEW_TASK removes every activity in the task
	                           // before Login starts, so back cannot return to signed-in screens.
	                           signIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                           startActivity(signIn);
	                           finish();
	                       } else if (whatAction.equalsIgnoreCase("EXIT")) {
	                         // Sign out and exit the application
	                           // =================================
	                           ConstantDeclaration.ClearUserSavedData(ActivityHomeScreen.this);
	                           Intent signIn = new Intent(ActivityHomeScreen.this, Login.class);
	                           signIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	                           startActivity(signIn);
	                           finish();
	                       }
	                   }
	               });

	       // Click listener for No button
	       builder.setNegativeButton("No",
	               new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int arg1) {
	                       dialog.cancel();
	                   }
	               });
	       AlertDialog alert = builder.create();
	       alert.show();
	   }
	/////////////////////////////////** End Session/ Sign Out when exit from the app ends**/////////////////////////////////
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 0 and 1 bring a picture to crop, from fileUri or from the returned data; any other
		// code, including the 2 that performCrop uses, is treated as the cropped result.
		// Exceptions, such as a null data or decoded bitmap, are caught and ignored, leaving the
		// old picture.
		try {
			if (requestCode == 0) {
				String selectedImagePath = fileUri.getPath();
				Uri picUri = Uri.parse("file://" + selectedImagePath); 
				performCrop(picUri);
			} else if (requestCode == 1) {
				Uri selectedImageUri = data.getData();
				performCrop(selectedImageUri);
			} else {
				// Cropped picture: show it as a circle and store it as Base64
				Bitmap pic = BitmapFactory.decodeFile(mCropImagedUri.getPath());
				GraphicsUtil graphicUtil = new GraphicsUtil();
				// Only the displayed copy is circular; the square cropped bitmap is what gets
				// compressed and stored.
				userProfile.setImageBitmap(graphicUtil.getCircleBitmap(pic, 16));
	            userProfile.setScaleType(ImageView.ScaleType.FIT_XY);
	            ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				// PNG is lossless, so the quality argument of 100 has no effect; the bytes are
				// Base64-encoded to fit a preference string.
				pic.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] b = baos.toByteArray(); 
				String profilePictureString = Base64.encodeToString(b, Base64.DEFAULT);
				SaveUtils.saveUserProfileImage("PREFERENCE", this, "PROFILEPIC", profilePictureString);
			}
		} catch (Exception e) {
			
		}
	}
	
	// Fetches the profile using the saved login code and stores name, mobile and email from the
	// reply; it keeps its own progress dialog, separate from the activity's dialog field.
	private class UserProfile extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(ActivityHomeScreen.this, "","Please wait...", true);
			dialog.setCancelable(false);
			dialog.show();
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			HttpClientConstant hp = new HttpClientConstant();
			// The reply lands in the shared jsonStr for onPostExecute to parse.
			jsonStr = hp.getDataFromUrl(SaveUtils.getLoginCode("PREFERENCE", ActivityHomeScreen.this, "LOGIN_CODE", null),"getUserProfileDetails");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);			
			try {
				if(dialog.isShowing()){
					try {
						// The reply must be a JSON array; parse errors are printed and earlier
						// saved values stay as they were.
						JSONArray _jArr = new JSONArray(jsonStr);
						Log.e("array", ""+_jArr);
						if (_jArr.length() > 0) {
							// Every element overwrites the same three keys, so with several
							// objects the last one wins; an element lacking Name, Mobile or eMail
							// throws and ends the loop, keeping saves already made.
							for (int i = 0; i < _jArr.length(); i++) {
								JSONObject _jObject = _jArr.getJSONObject(i);
								String RetName = _jObject.getString("Name");
								String RetMob = _jObject.getString("Mobile");
								String RetEmail = _jObject.getString("eMail");
								SaveUtils.saveRetName("PREFERENCE", ActivityHomeScreen.this, "RetName", RetName);
								SaveUtils.saveRetMobNo("PREFERENCE", ActivityHomeScreen.this, "RetMob", RetMob);
								SaveUtils.saveRetEmail("PREFERENCE", ActivityHomeScreen.this, "RetEmail", RetEmail);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dialog.dismiss();
				// Closes this screen once the reply is handled, whether or not parsing succeeded.
				finish();
			} catch (Exception e) {
				
			}
		}
	}
	
	// Does nothing while no home screen view is set.
	public static void transactionBalance(String Bal) {
		if (txtBalanceRs != null) {
			txtBalanceRs.setText(Bal);
		}
	}
	
	// Starts the system crop activity with request code 2, asking for a 200 by 200 output written
	// to a new file instead of returned in the intent; mCropImagedUri keeps that file's URI for
	// onActivityResult. Any exception, including no activity handling the crop action, shows a
	// toast instead.
	private void performCrop(Uri uri){
		try {     
			Intent cropIntent = new Intent("com.android.camera.action.CROP");      
			cropIntent.setDataAndType(uri, "image/*");     
			cropIntent.putExtra("crop", "true");  
			cropIntent.putExtra("aspectX", 0);     
			cropIntent.putExtra("aspectY", 0);     
			cropIntent.putExtra("outputX", 200);     
			cropIntent.putExtra("outputY", 200);     
			cropIntent.putExtra("return-data", false);

			File f = createNewFile("CROP_");       
			try { 
				f.createNewFile();      
			} catch (Exception ex) { 
				Log.e("io", ex.getMessage());  
				} 

			mCropImagedUri = Uri.fromFile(f);      
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCropImagedUri); 
			startActivityForResult(cropIntent, 2);
			} catch (Exception anfe) {   
				String errorMessage = "Whoops - your device doesn't support the crop action!";  
				Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);    
				toast.show();
				} 
	}
	
	// Builds a path in the mypics folder of external storage named prefix, current milliseconds
	// and .jpg, so "CROP_" at 123 ms gives CROP_123.jpg; a null or empty prefix becomes IMG_. An
	// existing file of that name is deleted and recreated empty, otherwise only the path is
	// returned.
	private File createNewFile(String prefix){  
		if (prefix == null || "".equalsIgnoreCase(prefix)) { 
			prefix = "IMG_";
		} 
		File newDirectory = new File(Environment.getExternalStorageDirectory()+"/mypics/");
		if (!newDirectory.exists()) {
			if (newDirectory.mkdir()) {
				Log.d("Directory Created", newDirectory.getAbsolutePath() + " directory created");
			}
		}      
		File file = new File(newDirectory, (prefix + System.currentTimeMillis() + ".jpg")); 
		if (file.exists()) { 
			file.delete();  
			try {   
				file.createNewFile(); 
			} catch (Exception e) { 
				e.printStackTrace();  
			} 
		} 
		return file; 
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static label only while it still points at this screen's view, so a newer
		// home screen's label is kept and this destroyed screen's view is no longer reachable
		// through the field.
		if (txtBalanceRs != null && txtBalanceRs == findViewById(R.id.txtBalanceRs)) {
			txtBalanceRs = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void attachBaseContext(Context newBase) {
	    // Same context wrapping as the other screens, done before the base context is attached.
	    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	  }
}
