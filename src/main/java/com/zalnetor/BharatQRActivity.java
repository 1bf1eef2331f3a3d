package com.zalnetor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.interfaces.BharatQR;
import com.interfaces.ClsMiddleWare;
import com.interfaces.OnPaxPOSTransactionListerner;
import com.velneza.functions.SaveUtils;

/**
 * Host of the Bharat QR screens: FragmentBQRMain in frame_layout, with the "Amount" extra as its
 * argument. com.interfaces.BharatQR opens it with CallFrom "Login" once the merchant's QR data is
 * stored. Opened from the main menu, it runs BharatQR for the terminal itself first; BharatQR's
 * intent then comes back here (singleTop), and its errors are shown here.
 */
public class BharatQRActivity extends AppCompatActivity implements OnPaxPOSTransactionListerner {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bharat_qr);
		if ("Login".equals(getIntent().getStringExtra("CallFrom"))) {
			showMenu(getIntent());
		} else {
			new ClsMiddleWare(this);
			new BharatQR(SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", ""),
					SaveUtils.getMerchantID("PREFERENCE", this, "MERCHANTID", ""), "", this).execute();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showMenu(intent);
	}

	private void showMenu(Intent intent) {
		Bundle args = new Bundle();
		args.putString("Amount", intent.getStringExtra("Amount"));
		Fragment menu = new FragmentBQRMain();
		menu.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, menu).commit();
	}

	@Override
	public void OnSuccess(String msg) {
	}

	@Override
	public void OnError(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		finish();
	}
}
