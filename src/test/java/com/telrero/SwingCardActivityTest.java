package com.telrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.app.IConvert;
import com.repository.model.EMVResponseData;
import com.repository.model.EnumTransactionList;
import com.repository.model.SaleResponseData;
import com.telrero.device.Device;
import com.telrero.device.myCardReaderHelper;
import com.telrero.service.OtherDetectCard;
import com.telrero.view.ConsumeActivity;
import com.velneza.functions.SaveUtils;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import backend.BackendStub;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The card screen on each card path: a sale of 100.00 on terminal 10000002 (logged in at the
 * back-end stand-in, keys loaded as Login's "load keys" button does), the card presented through
 * the terminal stand-in's card file (src/test/resources/cards), the PIN typed on ConsumeActivity,
 * and the result the screen returns to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SwingCardActivityTest {

    private static final String TID = "10000002";
    private static final String MID = "100000000000002";

    private Application app;
    private ServiceController<OtherDetectCard> detectCard;

    @Before
    public void setUp() {
        BackendStub.start();
        app = RuntimeEnvironment.getApplication();
        System.clearProperty("terminal.card");
        // as Prefs saves the registered terminal
        SaveUtils.saveTerminalID("PREFERENCE", app, "TERMINALID", TID);
        SaveUtils.saveMerchantID("PREFERENCE", app, "MERCHANTID", MID);
        // as Login's "load keys" button
        Device.writeTMK(bcd("DE21C333E8FAC050F03560E4A5A6D1E7"));
        Device.writeTIKFuc(bcd("42E4A98DFF2300F33583FF2EC4D1575E"), bcd("F916005213FFFF000000"));
        // as Login's log-in request: the host serves sales of logged-in terminals only
        String login = new HttpClient1().getDataFromUrl(
                TID + "|" + MID + "|" + TID + "|Pass@123|PAX|000000000000000|0000|15|127.0.0.1|mPOS|15", "login");
        assertTrue(login, login.startsWith("1|"));
    }

    @After
    public void tearDown() {
        System.clearProperty("terminal.card");
        myCardReaderHelper.getInstance().stopPolling();
        if (detectCard != null) {
            detectCard.destroy();
        }
    }

    @Test
    public void swipeWithOnlinePin() {
        SwingCardActivity card = startSale("100.00");
        present("swipe");
        enterPin(card, nextStarted(card), "1234", true);
        Intent result = result(card, Activity.RESULT_OK);
        assertEquals("SWIPE", result.getStringExtra("ResponseCallFrom"));
        assertEquals("00", sale(result).getResponseCode());
        EMVResponseData emv = emv(result);
        assertEquals("476173******0010", emv.getMasked_pan());
        assertEquals("TEST/SWIPE", emv.getCardHolderName());
        assertEquals(16, emv.getPin_block().length());
        assertEquals(96, emv.getTrack_data().length());
    }

    @Test
    public void chipWithOnlinePin() {
        SwingCardActivity card = startSale("100.00");
        present("chip");
        enterPin(card, nextStarted(card), "4321", false);
        Intent result = result(card, Activity.RESULT_OK);
        assertEquals("CHIP", result.getStringExtra("ResponseCallFrom"));
        assertEquals("00", sale(result).getResponseCode());
        EMVResponseData emv = emv(result);
        assertEquals("541333******0434", emv.getMasked_pan());
        assertEquals(16, emv.getPin_block().length());
        String tags = emv.getEmv_tags().toUpperCase();
        assertTrue(tags, tags.startsWith("5F2A020356820239008E0E000000000000000042031E031F03"));
        assertTrue(tags, tags.contains("9F02060000000100009F0306000000000000"));
        assertTrue(tags, tags.contains("9F26088E19ED4B6B5F6A1C9F2701809F3303E0F8C8"));
    }

    @Test
    public void visaTap() {
        SwingCardActivity card = startSale("100.00");
        present("visa_tap");
        Intent result = result(card, Activity.RESULT_OK);
        assertEquals("TAP", result.getStringExtra("ResponseCallFrom"));
        assertEquals("00", sale(result).getResponseCode());
        EMVResponseData emv = emv(result);
        assertEquals("476173******0119", emv.getMasked_pan());
        assertEquals("", emv.getPin_block());
        assertEquals("A0000000031010", emv.getEmv_AID());
        String tags = emv.getEmv_tags().toUpperCase();
        assertTrue(tags, tags.startsWith("5F2A020356820220008E00"));
        assertTrue(tags, tags.contains("9F02060000000100009F0306000000000000"));
    }

    @Test
    public void mastercardTapWithOnlinePin() {
        SwingCardActivity card = startSale("100.00");
        present("mc_tap");
        enterPin(card, nextStarted(card), "1234", true);
        Intent result = result(card, Activity.RESULT_OK);
        assertEquals("TAP", result.getStringExtra("ResponseCallFrom"));
        assertEquals("00", sale(result).getResponseCode());
        EMVResponseData emv = emv(result);
        assertEquals("541333******0011", emv.getMasked_pan());
        assertEquals(16, emv.getPin_block().length());
        String tags = emv.getEmv_tags().toUpperCase();
        assertTrue(tags, tags.startsWith("5F2A020356820219808E0C000000000000000042031F03"));
        assertTrue(tags, tags.contains("9F2608A1B2C3D4E5F607189F270180"));
    }

    @Test
    public void declinedSwipe() {
        // the host declines a zero amount with 05 (do not honour)
        SwingCardActivity card = startSale("0.00");
        present("swipe");
        enterPin(card, nextStarted(card), "1234", true);
        Intent result = result(card, Activity.RESULT_CANCELED);
        assertTrue(result.getStringExtra("Result"), result.getStringExtra("Result").startsWith("05|"));
    }

    @Test
    public void noReplyIsReversed() {
        SwingCardActivity card = startSale("100.00");
        int reversals = BackendStub.reversalCount(TID);
        SwingCardActivity.whichCardOption = card.getString(R.string.swipe_txn);
        SaleResponseData noReply = new SaleResponseData();
        noReply.setRequest_response("No Response From Server");
        ArrayList<SaleResponseData> replies = new ArrayList<>();
        replies.add(noReply);
        card.saleResponseCallBack(replies, false);
        Intent result = result(card, Activity.RESULT_CANCELED);
        assertEquals(reversals + 1, BackendStub.reversalCount(TID));
        assertEquals(card.getString(R.string.reversal_txn_not_found), result.getStringExtra("Result"));
    }

    /** Opens the card screen for a sale, as Sale does, and starts its card-detect service as Android would. */
    private SwingCardActivity startSale(String amount) {
        Intent intent = new Intent(app, SwingCardActivity.class)
                .putExtra("Type", 2)
                .putExtra("amount", amount)
                .putExtra("NFCSTATUS", "YES")
                .putExtra("CallFrom", EnumTransactionList.SALE.ordinal());
        SwingCardActivity card = Robolectric.buildActivity(SwingCardActivity.class, intent).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OtherDetectCard.class.getName(), service.getComponent().getClassName());
        detectCard = Robolectric.buildService(OtherDetectCard.class, service).create().startCommand(0, 1);
        return card;
    }

    /** Swipes, inserts or taps the card of src/test/resources/cards/name.properties. */
    private void present(String name) {
        System.setProperty("terminal.card", getClass().getResource("/cards/" + name + ".properties").getPath());
    }

    /** Types the PIN on the PIN screen the card screen opened and presses OK. */
    private void enterPin(SwingCardActivity card, Intent pinScreen, String pin, boolean forResult) {
        assertEquals(ConsumeActivity.class.getName(), pinScreen.getComponent().getClassName());
        ConsumeActivity consume = Robolectric.buildActivity(ConsumeActivity.class, pinScreen).setup().get();
        ((EditText) consume.findViewById(R.id.edtPin)).setText(pin);
        consume.findViewById(R.id.btnPinOk).performClick();
        assertTrue(consume.isFinishing());
        if (forResult) {
            shadowOf(card).receiveResult(pinScreen, shadowOf(consume).getResultCode(), shadowOf(consume).getResultIntent());
        }
    }

    private static Intent result(Activity card, int resultCode) {
        waitUntil(card::isFinishing);
        assertEquals(resultCode, shadowOf(card).getResultCode());
        return shadowOf(card).getResultIntent();
    }

    @SuppressWarnings("unchecked")
    private static SaleResponseData sale(Intent result) {
        return ((List<SaleResponseData>) result.getSerializableExtra("SalesData")).get(0);
    }

    @SuppressWarnings("unchecked")
    private static EMVResponseData emv(Intent result) {
        return ((List<EMVResponseData>) result.getSerializableExtra("EmvData")).get(0);
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until the condition holds (AsyncTasks and the card flows run on real threads). */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static byte[] bcd(String hex) {
        return LoyaltyApplication.getConvert().strToBcd(hex, IConvert.EPaddingPosition.PADDING_LEFT);
    }
}
