package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.PELVIVO.NotificationDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.interfaces.BharatQR;
import com.selneno.utils.SaveUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bharat QR from the main menu's options menu (the merchant's QR data from the back-end, static
 * and dynamic QR, last transaction, summary, history and refund), the UPI amount screen and the
 * QR payment notification.
 */
public class BharatQRTest extends AppTest {

    /** Logs in and picks an options-menu entry of the main menu; returns the screen it starts. */
    private static Intent menu(String tid, String password, String title) {
        // The merchant id is fourteen fixed characters plus the terminal id's last digit. For
        // example, "10000002" gives "100000000000002", which is AppTest's MID.
        HomeScreen home = launch(HomeScreen.class, logIn(tid, "10000000000000" + tid.charAt(7), password));
        pickFromOptionsMenu(home, title);
        return nextStarted(home);
    }

    /** Bharat QR from the menu: BharatQR loads the merchant, then hands its intent back (singleTop). */
    private static BharatQRActivity bharatQr(String tid, String password) {
        ActivityController<BharatQRActivity> host = Robolectric.buildActivity(BharatQRActivity.class,
                menu(tid, password, "Bharat QR")).setup();
        // Setting up the screen makes BharatQR fetch the merchant and then start BharatQRActivity
        // again, marked with CallFrom "Login".
        Intent loaded = nextStarted(host.get());
        assertEquals("Login", loaded.getStringExtra("CallFrom"));
        // The intent is delivered to the same instance through newIntent, not a second launch, and
        // idling afterwards lets it apply the loaded data.
        host.newIntent(loaded);
        shadowOf(Looper.getMainLooper()).idle();
        return host.get();
    }

    private static void tap(Activity a, int id) {
        click(a, id);
        // Idling after the click runs the UI work the click posted before the caller checks the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String decode(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        // Fills the array row by row, with a stride of one bitmap width, which is the layout
        // RGBLuminanceSource expects.
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        // a drawn, unrotated code: read it as one, whatever its mask pattern
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The QR string ends in "6304" and the CRC-16/CCITT-FALSE of all before it, four hex digits. */
    private static void assertCrc(String qr) {
        // The register starts at 0xFFFF and uses polynomial 0x1021, processing the most
        // significant bit first.
        int crc = 0xFFFF;
        for (char c : qr.substring(0, qr.length() - 4).toCharArray()) {
            // Each character is folded into the high byte. For the first character '0' (0x30),
            // 0xFFFF becomes 0xCFFF.
            crc ^= c << 8;
            // Each of the eight shifts moves the register left one bit and applies the polynomial
            // whenever the bit shifted out was 1. From 0xCFFF, the first shift gives (0x19FFE ^
            // 0x1021) & 0xFFFF = 0x8FDF.
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        // Formatting with %04X keeps leading zeros, so a checksum of 0x07BB must appear as "07BB",
        // not "7BB".
        assertEquals("6304" + String.format("%04X", crc), qr.substring(qr.length() - 8));
    }

    @Test
    public void staticAndDynamicQrDecodeToTheMerchantStringWithAmountAndCrc() throws Exception {
        BharatQRActivity qr = bharatQr("10000002", "Pass@123");
        tap(qr, R.id.ll_static_qr);
        String shown = decode(qr.findViewById(R.id.imgCreateQR));
        // The static code shown must be exactly the string the merchant load stored under
        // "QRCode".
        assertEquals(SaveUtils.getStringData("PREFERENCE", qr, "QRCode", ""), shown);
        assertTrue(shown, shown.startsWith("000201010211") && shown.contains("0118merchant2@testbank"));
        assertTrue(text(qr, R.id.tv_name), texts(qr.getWindow().getDecorView()).contains("Test Merchant Two"));
        assertCrc(shown);

        // An amount, as the API's generateBharatQR hands it to BharatQR.
        new BharatQR("10000002", "100000000000002", "125.50", qr).execute();
        // BharatQR with an amount starts a fresh BharatQRActivity, so the dynamic tile is checked
        // on that new screen.
        ActivityController<BharatQRActivity> host = Robolectric.buildActivity(BharatQRActivity.class, nextStarted(qr)).setup();
        tap(host.get(), R.id.ll_dynamic_qr);
        shown = decode(host.get().findViewById(R.id.imgCreateQR));
        // The dots are escaped because the pattern is a regex. The amount must appear in two
        // places, and the fourteen digits after the terminal id are left free.
        assertTrue(shown, shown.matches("000201010212061661000200000000022632"
                + "0118merchant2@testbank0206125\\.50" + "2726012210000002\\d{14}"
                + "5204581253033565406125\\.50" + "5802IN5917Test Merchant Two6006Mumbai6304[0-9A-F]{4}"));
        assertCrc(shown);
    }

    @Test
    public void dynamicQrFromTheMenuTakesTheTypedAmountAndKeepsTheCrcLeadingZero() throws Exception {
        BharatQRActivity qr = bharatQr("10000003", "Old@123");
        // opened from the menu without an amount, the tile asks for one; its 0.00 is refused
        tap(qr, R.id.ll_dynamic_qr);
        // The amount field still holds its default 0.00, so this first attempt must be refused
        // with a dialog.
        tap(qr, R.id.btn_create_qr);
        waitForDialogText("Enter valid amount.");
        type(qr, R.id.etamount, "15.00");
        tap(qr, R.id.btn_create_qr);
        String shown = decode(qr.findViewById(R.id.imgCreateQR));
        // This string's checksum begins with a zero, which exercises the padding that assertCrc
        // checks.
        assertEquals("000201010212061661000300000000035204531153033565405" + "15.00"
                + "5802IN5919Test Merchant Three6005Delhi630407BB", shown);
        assertCrc(shown);
    }

    @Test
    public void lastTransactionSummaryAndHistoryComeFromTheBackendsQrPayments() {
        BharatQRActivity qr = bharatQr("10000002", "Pass@123");
        tap(qr, R.id.ll_transaction_detail_report);
        // Loading runs on a real thread, so the test polls until the reference number arrives
        // before reading the other fields.
        waitUntil(() -> text(qr, R.id.txt_rrn_no).equals("600709000203"));
        assertEquals("BQR0000203", text(qr, R.id.unique_id));
        assertEquals("99.00", text(qr, R.id.txt_txn_amount));
        assertEquals("VISA", text(qr, R.id.txt_type));
        assertEquals("1.00", text(qr, R.id.add_discount_amount));
        // Done closes each view, so the next tile opens from the tile screen.
        tap(qr, R.id.btn_done);

        tap(qr, R.id.ll_summary_report);
        waitUntil(() -> text(qr, R.id.tran_type1).equals("VISA"));
        assertEquals("1", text(qr, R.id.count1));
        assertEquals("99.00", text(qr, R.id.tran_Amount1));
        assertEquals("RUPAY", text(qr, R.id.tranType3));
        assertEquals("1200.50", text(qr, R.id.tranAmount3));
        assertEquals("250.00", text(qr, R.id.tranAmount4));
        tap(qr, R.id.btn_done);

        tap(qr, R.id.ll_transaction_history);
        ListView list = qr.findViewById(R.id.lvtransaction);
        waitUntil(() -> list.getAdapter().getCount() >= 3);
        String row = texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
        assertTrue(row, row.contains("Asha Rao") && row.contains("Funds Received on 05-Jan-2026")
                && row.contains("+ ₹250.00") && row.contains("Tran Mode: UPI"));
    }

    @Test
    public void emptyHistoryGivesTheNoRecordsMessage() {
        BharatQRActivity qr = bharatQr("10000003", "Old@123");
        tap(qr, R.id.ll_transaction_history);
        // Terminal 10000003's merchant has no QR payments, so the history load ends in this dialog
        // instead of a list.
        waitForDialogText("No records found!");
    }

    @Test
    public void saleFromTheHistoryIsRefundedOnce() {
        BharatQRActivity qr = bharatQr("10000002", "Pass@123");
        tap(qr, R.id.ll_transaction_history);
        ListView list = qr.findViewById(R.id.lvtransaction);
        waitUntil(() -> list.getAdapter().getCount() >= 3);
        int last = list.getAdapter().getCount() - 1; // the oldest: Asha Rao's 250.00 by UPI
        // Clicking a row opens that transaction's details dialog.
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(texts(details.getWindow().getDecorView()).contains(":\t₹ 250.00"));
        details.findViewById(R.id.btnRefund).performClick();
        // The success dialog reports the same payer and the negated amount.
        String refunded = waitForDialogText("Refund successful");
        assertTrue(refunded, refunded.contains("Asha Rao") && refunded.contains("₹ -250.00"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();

        // Reloaded: the refund is listed, and the refunded sale offers no second refund.
        waitUntil(() -> list.getAdapter().getCount() >= 4 && texts(list.getAdapter().getView(0, null, list)).contains("Funds Reversed"));
        // Newest rows come first, so the refund leads the list and the refunded sale stays last.
        last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        // A sale that has already been refunded shows no refund button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnRefund).getVisibility());
    }

    @Test
    public void upiAmountScreenShowsTheMerchantsUpiQrForTheAmount() throws Exception {
        Activity upi = launch(ActivityAmountUPI.class, menu("10000002", "Pass@123", "UPI QR"));
        type(upi, R.id.EtvAmnt, "150.00");
        click(upi, R.id.btnSubmit);
        ImageView image = upi.findViewById(R.id.iv_QR);
        waitUntil(() -> image.getDrawable() != null);
        // The spaces in the merchant's name are encoded as "+" in the decoded payment URI, and the
        // amount is passed through as typed.
        assertEquals("upi://pay?pa=merchant2@testbank&pn=Test+Merchant+Two&mc=5812&cu=INR&am=150.00", decode(image));
    }

    @Test
    public void paymentNotificationShowsTheTransactionOfItsJson() {
        // The strMessage field holds a JSON array encoded as a string, so its quotes are escaped
        // twice.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationDialog.class).putExtra("json",
                "{\"strMessage\":\"[{\\\"TransactionCode\\\":\\\"BQR0000301\\\",\\\"TranType\\\":false,\\\"TranDate\\\":\\\"07/01/2026\\\","
                + "\\\"TranAmount\\\":\\\"99.5\\\",\\\"Description\\\":\\\"Payment received\\\",\\\"BenificiaryCust\\\":\\\"Meena Iyer\\\","
                + "\\\"TranTime\\\":\\\"09:05:45\\\",\\\"IsRefund\\\":\\\"0\\\",\\\"RRN\\\":\\\"600709000301\\\",\\\"BenificiaryCustID\\\":\\\"C77\\\"}]\"}");
        NotificationDialog activity = launch(NotificationDialog.class, push);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        for (String s : new String[] {"Transaction Details", "99.5", "BQR0000301", "07/01/2026", "09:05:45", "Payment received", "Meena Iyer"}) {
            assertTrue(shown, shown.contains(s));
        }
        dialog.findViewById(R.id.btnClose).performClick();
        // Closing the dialog finishes the activity that hosts it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paymentNotificationShowsALargeAmountAsSent() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationDialog.class).putExtra("json",
                "{\"strMessage\":\"[{\\\"TransactionCode\\\":\\\"BQR0000302\\\",\\\"TranType\\\":false,\\\"TranDate\\\":\\\"07/01/2026\\\","
                + "\\\"TranAmount\\\":\\\"12345678.90\\\",\\\"Description\\\":\\\"Payment received\\\",\\\"BenificiaryCust\\\":\\\"Meena Iyer\\\","
                + "\\\"TranTime\\\":\\\"09:06:10\\\",\\\"IsRefund\\\":\\\"0\\\",\\\"RRN\\\":\\\"600709000302\\\",\\\"BenificiaryCustID\\\":\\\"C77\\\"}]\"}");
        launch(NotificationDialog.class, push);
        String shown = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The large amount must be shown in full as sent, with both decimals and no grouping.
        assertTrue(shown, shown.contains("12345678.90"));
    }
}
