/*
 * Builds the main menu: an expandable drawer whose groups come from GROUPS and whose children come
 * from DrawerDataProviders.getInfo, plus an options menu built from MORE. A drawer click becomes a
 * key, either the group name or "Group/Entry", and open maps that key to a screen, a dialog or a
 * reversal send. onCreate reads the login reply from the "parameters" extra into a field. start
 * and the Void dialog attach it to each screen they open, so it must be read before any entry is
 * opened.
 */
package com.zalnetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.velneza.functions.SaveUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Main menu after log-in: the drawer of DrawerAdapter / DrawerDataProviders. It keeps the login
 * reply ("parameters": limits, batch) and hands it on to the transaction screens.
 */
public class HomeScreen extends Activity {

	/** Group order; it follows DrawerAdapter.headerIcon. */
	static final List<String> GROUPS = Arrays.asList("Sale", "Transactions", "MiniAtm", "Reports", "DMT",
			"Rewards", "Prepaid", "Refund", "Settlement", "Reprint", "Admin");
	/** For each group above, its key in DrawerDataProviders.getChildImage. */
	static final List<Integer> ICON_KEYS = Arrays.asList(7, 3, 8, 0, 4, 5, 6, 9, 10, 2, 1);

	/** Screens that no drawer entry names: one plain options-menu item each, by title. */
	static final LinkedHashMap<String, Class<?>> MORE = new LinkedHashMap<String, Class<?>>();
	static {
		// LinkedHashMap keeps insertion order, so the options menu lists these titles in this
		// order. Each title is also the lookup key in onOptionsItemSelected.
		MORE.put("Purchase with Cashback", PurchaseWithCashbackActivity.class);
		MORE.put("EMI Sale", SaleEMI.class);
		MORE.put("EMI Sale (card first)", EMISale.class);
		MORE.put("Settings", Settings.class);
		MORE.put("Support", Support.class);
		MORE.put("Bharat QR", BharatQRActivity.class);
		MORE.put("UPI QR", ActivityAmountUPI.class);
	}

	/**
	 * Read once in onCreate from the "parameters" extra and passed on unchanged by start and the
	 * Void dialog.
	 */
	private String[] parameters;
	/**
	 * Drawer children by group name. A group missing from the map has no children and opens from
	 * its own click.
	 */
	private HashMap<String, List<String>> entries;
	DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		parameters = getIntent().getStringArrayExtra("parameters");
		entries = DrawerDataProviders.getInfo(this);

		TextView tvMerchantName = (TextView) findViewById(R.id.tvMerchantName);
		tvMerchantName.setText(SaveUtils.getMerchantName("PREFERENCE", this, "MERCHANTNAME", ""));

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		ExpandableListView lvDrawer = (ExpandableListView) findViewById(R.id.lvDrawer);
		lvDrawer.setAdapter(new DrawerAdapter(this, entries, GROUPS, new ArrayList<String[]>(),
				DrawerDataProviders.getChildImage(this), ICON_KEYS));
		lvDrawer.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The drawer's group position indexes GROUPS, so the list given to DrawerAdapter
				// and this lookup must keep the same order.
				String group = GROUPS.get(groupPosition);
				// Groups without children have no list, so they act on the click themselves.
				if (entries.get(group) == null) {
					open(group);
					return true;
				}
				return false;
			}
		});
		lvDrawer.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				String group = GROUPS.get(groupPosition);
				// For example, a child named "Last Receipt" under Reprint gives the key
				// "Reprint/Last Receipt".
				open(group + "/" + entries.get(group).get(childPosition));
				return true;
			}
		});
		findViewById(R.id.btnMenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(findViewById(R.id.lvDrawer));
			}
		});
		// A long press on the menu button also opens the options menu that lists the MORE screens.
		findViewById(R.id.btnMenu).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				openOptionsMenu();
				return true;
			}
		});
		// The drawer opens without animation as soon as the menu appears, so its entries are the
		// first thing shown.
		drawerLayout.openDrawer(lvDrawer, false);
	}

	/** Opens the screen of a drawer entry ("Group" or "Group/Entry"). */
	void open(String entry) {
		switch (entry) {
		case "Sale":
			start(Sale.class);
			return;
		case "MiniAtm":
			start(CashAtPOS.class);
			return;
		case "Admin/Additional Data Label":
			AdditionalDataLabel.show(this);
			return;
		case "Reports/Transaction Details Report":
		case "Reports/Transaction Summary":
			start(TransactionSummary.class);
			return;
		case "Reprint/Last Receipt":
			startActivity(new Intent(this, AnyReceiptActivtiy.class).putExtra("receiptType", "lastReceipt"));
			return;
		case "Reprint/Any receipt":
			startActivity(new Intent(this, AnyReceiptActivtiy.class).putExtra("receiptType", "anyReceipt"));
			return;
		case "Prepaid/Issuance":
			start(com.evdania.Prepaid_Issuance.class);
			return;
		case "Prepaid/TopUp":
			startActivity(new Intent(this, com.evdania.HomeScreen_prepaid.class).putExtra("WHICHOPTION", "PREPAIDOPTION"));
			return;
		case "Prepaid/Withdrawal":
			startActivity(new Intent(this, com.evdania.HomeScreen_prepaid.class).putExtra("WHICHOPTION", "WITHDRAWOPTION"));
			return;
		case "Prepaid/Balance Enquiry":
			startActivity(new Intent(this, com.evdania.HomeScreen_prepaid.class).putExtra("CallFrom", "BalEnquiry"));
			return;
		case "Transactions/Void":
			// Void offers two ways in (byInvoiceOrList): the card, then a pick from its sales, or the invoice number.
			new AlertDialog.Builder(this).setTitle("Void").setItems(new String[] { "By card", "By invoice number" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 ("By card") sends "byList" and item 1 sends
							// "byInvoiceNumber". The login reply is added here by hand because
							// start cannot add the byInvoiceOrList extra.
							Intent intent = new Intent(HomeScreen.this, Void.class);
							intent.putExtra("parameters", parameters);
							intent.putExtra("byInvoiceOrList", which == 0 ? "byList" : "byInvoiceNumber");
							startActivity(intent);
						}
					}).show();
			return;
		case "Transactions/Pre-auth Sale":
			start(PreAuthSale.class);
			return;
		case "Refund":
			start(Refund.class);
			return;
		case "Admin/Clear Reversal":
			// Each kind keeps its reversal under its own keys; the first whose marker is set (pending) is sent.
			for (String kind : new String[] { "Sale", "CashAtPOS", "PRE_AUTH", "SaleEMI" }) {
				String data = com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", this,
						ReversalService.keyPrefix(kind) + "REVERSAL_DATA", null);
				if (data != null && SaveUtils.getReversal("PREFERENCE", this, ReversalService.keyPrefix(kind) + "REVERSAL", null) != null) {
					// The stored reversal is a single pipe-separated string that must hold at
					// least nine fields, f[0] to f[8]. These go to ReversalService in order,
					// together with the kind. Only the first pending kind is sent per click.
					String[] f = data.split("\\|");
					new ReversalService(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], this, kind).execute();
					return;
				}
			}
			Toast.makeText(this, "No reversal pending", Toast.LENGTH_SHORT).show();
			return;
		case "DMT/DMT-Transaction":
		case "DMT/DMT-Sender":
		case "DMT/DMT-Beneficiary":
			// The text after "DMT/DMT-" becomes CallFrom, so "DMT/DMT-Sender" opens the DMT home
			// with "Sender".
			startActivity(new Intent(this, com.selneno.main.ActivityHomeScreen.class).putExtra("CallFrom",
					entry.substring("DMT/DMT-".length())));
			return;
		default:
			// The name shown is the text after the slash. A group key has no slash, so indexOf
			// gives -1 and the whole key is used; "Rewards" shows "Rewards is not available on
			// this terminal".
			Toast.makeText(this, entry.substring(entry.indexOf('/') + 1) + " is not available on this terminal",
					Toast.LENGTH_SHORT).show();
			return;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds one item per MORE title with no id, so a selection is matched by its title alone.
		for (String title : MORE.keySet()) {
			menu.add(title);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> screen = MORE.get(String.valueOf(item.getTitle()));
		// Titles that are not in MORE fall through to the default handling.
		if (screen == null) {
			return super.onOptionsItemSelected(item);
		}
		start(screen);
		return true;
	}

	/** Starts a transaction screen with the login reply. */
	void start(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("parameters", parameters);
		startActivity(intent);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy library apply its fonts to the views this
		// screen inflates.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
}
