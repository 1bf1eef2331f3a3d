package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.interfaces.CashAtPOSActivity;
import com.interfaces.ClsPAXInf;
import com.interfaces.InitiatePaymentActivity;
import com.interfaces.OnPaxPOSTransactionListerner;
import com.repository.model.EnumTransactionList;
import com.telrero.SwingCardActivity;
import com.telrero.device.myCardReaderHelper;
import com.telrero.service.OtherDetectCard;
import com.telrero.view.ConsumeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The in-process API for other apps (com.interfaces), called as the README's calling activity does. */
public class InterfacesTest extends AppTest {
    private static final String TID = "10000002", MID = "100000000000002";
    private ServiceController<OtherDetectCard> detectCard;

    /** The calling app's activity, as in the README example: it hears every outcome. */
    public static class CallingApp extends AppCompatActivity implements OnPaxPOSTransactionListerner {
        final List<String> successes = new ArrayList<>();
        final List<String> errors = new ArrayList<>();

        @Override
        public void OnSuccess(String result) {
            successes.add(result);
        }

        @Override
        public void OnError(String error) {
            errors.add(error);
        }
    }

    @Before
    public void noCard() {
        System.clearProperty("backend.noReply");
        System.clearProperty("terminal.card");
        System.setProperty("terminal.printer", "target/printer-" + getClass().getSimpleName() + ".txt");
    }

    @After
    public void removeCard() {
        System.clearProperty("terminal.card");
        myCardReaderHelper.getInstance().stopPolling();
        if (detectCard != null) {
            detectCard.destroy();
            detectCard = null;
        }
    }

    /** The terminal logged in with its PIN pad keys loaded, then the calling app started. */
    private static CallingApp callingApp() {
        Login login = LoginTest.loginAs(TID, MID);
        click(login, R.id.loadkyes_btn);
        type(login, R.id.EPass, "Pass@123");
        click(login, R.id.BLogin);
        nextStarted(login);
        return Robolectric.buildActivity(CallingApp.class).setup().get();
    }

    /** Presents the card to the card screen the activity opened, types the PIN, and hands back the result. */
    private void readCard(Activity screen, Intent forCard, String card, String pin) {
        SwingCardActivity reader = launch(SwingCardActivity.class, forCard);
        detectCard = Robolectric.buildService(OtherDetectCard.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        System.setProperty("terminal.card", getClass().getResource("/cards/" + card + ".properties").getPath());
        Intent pinScreen = nextStarted(reader);
        ConsumeActivity pad = launch(ConsumeActivity.class, pinScreen);
        ((EditText) pad.findViewById(R.id.edtPin)).setText(pin);
        click(pad, R.id.btnPinOk);
        shadowOf(reader).receiveResult(pinScreen, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        waitUntil(reader::isFinishing);
        shadowOf(screen).receiveResult(forCard, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
    }

    /** From the receipt question to both copies printed, which sends the receipt to the calling app. */
    private static void printReceipt(Intent receiptQuestion) {
        SendReceiptToCustomer send = launch(SendReceiptToCustomer.class, receiptQuestion);
        click(send, R.id.btnNo);
        launch(Receipt.class, nextStarted(send));
        android.app.Dialog print = ShadowDialog.getLatestDialog();
        ((Button) print.findViewById(R.id.btnSubmit)).performClick();
        ((Button) print.findViewById(R.id.btnCancel)).performClick();
    }

    /** A sale through the API by swipe with PIN 1234, up to the question how to send the receipt. */
    private Intent sale(CallingApp app, String amount) {
        new ClsPAXInf(app).sale(amount, "", "", TID, MID, "");
        InitiatePaymentActivity pay = launch(InitiatePaymentActivity.class, nextStarted(app));
        Intent forCard = nextStarted(pay);
        assertEquals(EnumTransactionList.SALE.ordinal(), forCard.getIntExtra("CallFrom", -1));
        assertEquals(amount, forCard.getStringExtra("amount"));
        readCard(pay, forCard, "swipe", "1234");
        Intent question = nextStarted(pay);
        assertEquals(SendReceiptToCustomer.class.getName(), question.getComponent().getClassName());
        return question;
    }

    @Test
    public void saleWithoutTipIsApprovedAndTheReceiptComesBack() throws Exception {
        CallingApp app = callingApp();
        printReceipt(sale(app, "150.00"));
        waitUntil(() -> !app.successes.isEmpty());
        JSONObject receipt = new JSONObject(app.successes.get(0));
        assertEquals("SALE", receipt.getString("transaction"));
        assertEquals("150.00", receipt.getString("amount"));
        assertEquals("476173******0010", receipt.getString("cardno"));
        assertEquals(12, receipt.getString("rrn").length());
        assertTrue(app.errors.isEmpty());
    }

    @Test
    public void cashAtPosIsPaidAndAnAmountNotInHundredsRefused() throws Exception {
        CallingApp app = callingApp();
        ClsPAXInf pax = new ClsPAXInf(app);
        pax.CasgAtPOS("500.00", "0", "");
        CashAtPOSActivity cash = launch(CashAtPOSActivity.class, nextStarted(app));
        Intent forCard = nextStarted(cash);
        assertEquals(EnumTransactionList.COP.ordinal(), forCard.getIntExtra("CallFrom", -1));
        readCard(cash, forCard, "swipe", "1234");
        printReceipt(nextStarted(cash));
        waitUntil(() -> !app.successes.isEmpty());
        JSONObject receipt = new JSONObject(app.successes.get(0));
        assertEquals("CashAtPOS", receipt.getString("transaction"));
        assertEquals("500.00", receipt.getString("amount"));

        pax.CasgAtPOS("250.00", "0", "");
        cash = launch(CashAtPOSActivity.class, nextStarted(app));
        assertEquals(Arrays.asList(cash.getString(R.string.amount_multiples_100)), app.errors);
        assertTrue(cash.isFinishing());
        assertNull(shadowOf(cash).getNextStartedActivity());
    }

    @Test
    public void voidOpensTheVoidScreenWhichAsksForTheCard() {
        CallingApp app = callingApp();
        new ClsPAXInf(app).voidTransation();
        Intent opened = nextStarted(app);
        assertEquals(Void.class.getName(), opened.getComponent().getClassName());
        assertEquals("byList", opened.getStringExtra("byInvoiceOrList"));
        Void screen = launch(Void.class, opened);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_byList).getVisibility());
        Intent forCard = nextStarted(screen);
        assertEquals(SwingCardActivity.class.getName(), forCard.getComponent().getClassName());
        assertEquals(EnumTransactionList.VOID.ordinal(), forCard.getIntExtra("CallFrom", -1));
    }

    @Test
    public void lastTransactionAndReceiptsOfTheLastSale() {
        CallingApp app = callingApp();
        Bundle sold = sale(app, "80.00").getBundleExtra("bundle");
        ClsPAXInf pax = new ClsPAXInf(app);

        pax.GetLastTransactionDetails(TID);
        waitUntil(() -> !app.successes.isEmpty());
        assertTrue(app.successes.get(0), app.successes.get(0).startsWith("00|SALE|"));
        assertTrue(app.successes.get(0), app.successes.get(0).contains("|" + sold.getString("rrn") + "|"));
        pax.GetLastTransactionDetails("10000099");
        waitUntil(() -> !app.errors.isEmpty());
        assertEquals("Terminal not found", app.errors.get(0));

        pax.getAllLastTransations(TID, MID);
        Intent last = nextStarted(app);
        assertEquals(SendReceiptToCustomer.class.getName(), last.getComponent().getClassName());
        assertEquals(sold.getString("rrn"), last.getBundleExtra("bundle").getString("rrn"));

        pax.getAnyreceipt(sold.getString("stan"));
        Bundle any = nextStarted(app).getBundleExtra("bundle");
        assertEquals(sold.getString("rrn"), any.getString("rrn"));
        assertEquals("anyReceipt", any.getString("CallFrom"));

        pax.getAnyreceipt("12345");
        assertEquals("Enter Valid Invoice Number.", app.errors.get(1));
        assertTrue(app.isFinishing());
    }

    @Test
    public void bharatQrOpensTheQrScreenWithTheAmount() {
        CallingApp app = Robolectric.buildActivity(CallingApp.class).setup().get();
        ClsPAXInf pax = new ClsPAXInf(app);
        pax.generateBharatQR(TID, MID, "125.50");
        Intent qr = nextStarted(app);
        assertEquals(BharatQRActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("125.50", qr.getStringExtra("Amount"));

        pax.generateBharatQR("10000001", "100000000000001", "20.00");
        waitUntil(() -> !app.errors.isEmpty());
        assertEquals("Terminal is not registered for Bharat QR", app.errors.get(0));
    }
}
