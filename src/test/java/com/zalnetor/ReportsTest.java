/*
 * Checks reports, reprints, printer settings and support from a main menu that each test reaches
 * through a fresh log-in. Sales are put straight into the back end through HttpClient1's
 * doPurchase call instead of through the card screens, and their pipe-separated replies give the
 * RRN that the later screens are checked against. Screens open either from menu paths or from the
 * options menu, and the test launches the activity each one starts. The printer test uses
 * Robolectric's Bluetooth shadows to choose a bonded device in Settings, then reads what
 * PrintService writes to that device's socket.
 */
package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import com.android.printing.PrintService;
import com.android.printing.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** Reports, reprints, printer settings and support, opened from the main menu. */
public class ReportsTest extends AppTest {
    /**
     * Set again before each test; the card-table test replaces it with a menu from its own log-in.
     */
    private HomeScreen home;

    /** Logs in to the main menu of a terminal registered by its TID search (which stores PTid/PMid). */
    @Before
    public void logIn() {
        // commit() writes synchronously, so both values are stored before the log-in below reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PTid", TID).putString("PMid", MID).commit();
        home = launch(HomeScreen.class, logIn(TID, MID, "Pass@123"));
    }

    /** A sale approved by the host, sent as the card screen sends it; returns the host's reply. */
    private static String[] sale(String amount, String invoice) {
        // The fields go in the fixed order the card screen uses, with the invoice in sixth place;
        // in the reply, index 0 is the response code ("00" when approved) and index 3 is the RRN.
        return new HttpClient1().getDataFromUrl(String.join("|", TID, MID, "476173******0010", amount, "000000",
                invoice, "1216", "120000", "", "", "TEST CARD", "", "", "VISA CREDIT", "A0000000031010",
                "0000008000", "E800", "VISACR", "", "mPOS_CHIP", "15", "", "1", ""), "doPurchase").split("\\|");
    }

    private <T extends Activity> T openFromMenu(String entry, Class<T> screen) {
        // Entries are "Group/Item" paths; the started activity is matched by class, so other
        // intents started on the way are skipped.
        home.open(entry);
        return launch(screen, nextStarted(home, screen));
    }

    private <T extends Activity> T openFromOptionsMenu(String title, Class<T> screen) {
        pickFromOptionsMenu(home, title);
        return launch(screen, nextStarted(home, screen));
    }

    @Test
    public void detailsReportListsTheSalesMadeBefore() {
        // Both sales must be approved first, or the report rows checked below would never exist.
        assertEquals("00", sale("123.45", "700001")[0]);
        assertEquals("00", sale("20.00", "700002")[0]);
        TransactionSummary report = openFromMenu("Reports/Transaction Details Report", TransactionSummary.class);
        ListView list = report.findViewById(R.id.Lvoid);
        waitUntil(() -> list.getAdapter() != null);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += texts(list.getAdapter().getView(i, null, list)) + "\n";
        }
        // Each row renders as four text lines: invoice, type, masked card number and the amount
        // with the rupee sign.
        assertTrue(rows, rows.contains("Invoice No : 700001\nType : SALE\nCard No : 476173******0010\n₹ 123.45"));
        assertTrue(rows, rows.contains("Invoice No : 700002\nType : SALE\nCard No : 476173******0010\n₹ 20.00"));
    }

    @Test
    public void reprintsAnyReceiptByInvoiceAndTheLastReceipt() {
        String[] first = sale("75.50", "800001");
        AnyReceiptActivtiy any = openFromMenu("Reprint/Any receipt", AnyReceiptActivtiy.class);
        type(any, R.id.edtInvoiceNumber, "800001");
        click(any, R.id.btn_confirm);
        // The print dialog's submit button prints the customer copy.
        receiptScreen(nextStarted(any));
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit)).performClick();
        String[] printed = new String[1];
        // The one-element array lets the lambda keep the last printout for the assertion message.
        waitUntil(() -> (printed[0] = printed()).contains("Customer Copy"));
        assertTrue(printed[0], printed[0].contains("INVOICE NUM: 800001") && printed[0].contains("75.50")
                && printed[0].contains(first[3]) && printed[0].contains("476173******0010"));

        // An invoice with no sale behind it shows a dialog and opens no receipt.
        type(any, R.id.edtInvoiceNumber, "899999");
        click(any, R.id.btn_confirm);
        waitForDialogText("No record found");

        String[] last = sale("10.00", "800002");
        // Last Receipt opens the same activity as Any receipt; confirming with no invoice typed
        // picks the most recent sale, 800002.
        AnyReceiptActivtiy lastReceipt = openFromMenu("Reprint/Last Receipt", AnyReceiptActivtiy.class);
        click(lastReceipt, R.id.btn_confirm);
        Bundle b = nextStarted(lastReceipt).getBundleExtra("bundle");
        assertEquals(last[3], b.getString("rrn"));
        assertEquals("800002", b.getString("stan"));
        // The total comes back in double form, so 10.00 appears as "10.0".
        assertEquals("10.0", b.getString("total_amount"));
    }

    @Test
    public void anyReceiptReprintsAfterALogInThatLostTheCardTable() {
        // Only the card-type call goes unanswered during this log-in; the property is cleared
        // right after, so the sale and the reprint get replies.
        System.setProperty("backend.noReply", "FunGetCardTypeData");
        home = launch(HomeScreen.class, logIn(TID, MID, "Pass@123"));
        System.clearProperty("backend.noReply");
        sale("60.00", "810001");
        AnyReceiptActivtiy any = openFromMenu("Reprint/Any receipt", AnyReceiptActivtiy.class);
        type(any, R.id.edtInvoiceNumber, "810001");
        click(any, R.id.btn_confirm);
        // The card type in the receipt bundle is still filled in even though the log-in stored no
        // card type table.
        assertEquals("VISA", nextStarted(any).getBundleExtra("bundle").getString("cardtype"));
    }

    @Test
    public void merchantCopyCanBePrintedAfterTheCustomerCopy() {
        sale("42.00", "800003");
        AnyReceiptActivtiy any = openFromMenu("Reprint/Any receipt", AnyReceiptActivtiy.class);
        type(any, R.id.edtInvoiceNumber, "800003");
        click(any, R.id.btn_confirm);
        Receipt receipt = receiptScreen(nextStarted(any));
        Dialog print = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the receipt is read first
        print.findViewById(R.id.btnSubmit).performClick();
        // After the customer copy prints, the cancel button of the same dialog prints the merchant
        // copy and must be enabled for it.
        Button merchantCopy = print.findViewById(R.id.btnCancel);
        assertTrue(merchantCopy.isEnabled());
        merchantCopy.performClick();
        waitUntil(() -> printed().contains("Customer Copy") && printed().contains("Merchant Copy"));
        // The receipt screen finishes only after both copies have printed.
        assertTrue(receipt.isFinishing());
    }

    @Test
    public void printerChosenInSettingsIsTheOnePrintServicePrintsOn() throws Exception {
        // Without BLUETOOTH_CONNECT the app could not read bonded devices or their names.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Receipt Printer");
        // A single bonded device, so it sits at position 0 in the device list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        Settings settings = openFromOptionsMenu("Settings", Settings.class);
        click(settings, R.id.RlPrinterDetails);
        Intent pick = nextStarted(settings);
        DeviceListActivity list = launch(DeviceListActivity.class, pick);
        ListView devices = list.findViewById(R.id.lvDevices);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        // The device list's result is handed back to Settings by hand, as the system would after
        // the list finishes.
        shadowOf(settings).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(texts(settings.getWindow().getDecorView()).contains("Receipt Printer\n00:11:22:33:44:55"));

        // as Refund does: the stored printer address goes with the receipt to PrintService
        Bundle b = new Bundle();
        b.putString("transaction", "REFUND");
        b.putString("amount", "42.00");
        // Settings stores the chosen address under bt_printeraddress, and PrintService takes it
        // from the bundle's bt_address.
        b.putString("bt_address", PreferenceManager.getDefaultSharedPreferences(settings)
                .getString("bt_printeraddress", null));
        Robolectric.buildService(PrintService.class, new Intent().putExtra("bundle", b)).create().startCommand(0, 1);
        // SerialPort.sock is static and set once the service connects, so the test polls for it.
        waitUntil(() -> SerialPort.sock != null);
        assertEquals("00:11:22:33:44:55", SerialPort.sock.getRemoteDevice().getAddress());
        InputStream printed = shadowOf(SerialPort.sock).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        waitUntil(() -> {
            try {
                // Drains whatever bytes have arrived, one by one, without blocking on a read.
                while (printed.available() > 0) {
                    bytes.write(printed.read());
                }
            } catch (Exception e) {
                // the printer closed the link after the receipt
            }
            return bytes.toString().endsWith("\n\n\n");
        });
        assertEquals("REFUND\nTOTAL AMOUNT: INR 42.00\n\n\n\n", bytes.toString());
    }

    @Test
    public void supportOpensFromTheMainMenu() {
        // Support is an options-menu item, not a main-menu path.
        Support support = openFromOptionsMenu("Support", Support.class);
        assertTrue(texts(support.getWindow().getDecorView()).contains("Support"));
        // The home button finishes the Support screen rather than starting another one.
        support.findViewById(R.id.homeButton).performClick();
        assertTrue(support.isFinishing());
    }
}
