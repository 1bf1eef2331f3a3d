/*
 * Drives the in-process API that other apps call through ClsPAXInf, from a CallingApp activity
 * that records every OnSuccess and OnError string it is handed. The API call only starts the first
 * screen, so each test follows the chain of started activities by hand, launching each screen from
 * the intent the previous one started and handing card results back. Outcomes arrive
 * asynchronously, so tests wait until a recorder list fills before asserting on it. The
 * backend.noReply system property names back-end calls that get no answer, which drives the error
 * paths.
 */
package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.interfaces.CashAtPOSActivity;
import com.interfaces.ClsPAXInf;
import com.interfaces.InitiatePaymentActivity;
import com.interfaces.OnPaxPOSTransactionListerner;
import com.repository.model.EnumTransactionList;
import com.telrero.SwingCardActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The in-process API for other apps (com.interfaces), called as the README's calling activity does. */
public class InterfacesTest extends AppTest {
    /** The calling app's activity, as in the README example: it hears every outcome. */
    public static class CallingApp extends AppCompatActivity implements OnPaxPOSTransactionListerner {
        /**
         * Results in arrival order; tests read index 0 as the first outcome, so each test needs
         * its own CallingApp.
         */
        final List<String> successes = new ArrayList<>();
        /**
         * Errors in arrival order; the last-transaction test reads index 1 because its earlier
         * unknown-terminal call already filled index 0.
         */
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

    /** The terminal logged in with its PIN pad keys loaded, then the calling app started. */
    private static CallingApp callingApp() {
        // The QR tests skip this log-in and build the calling activity directly.
        logInWithKeys(TID, MID, "Pass@123");
        // setup() takes the activity through create, start and resume, so it can start other
        // screens and receive the API's callbacks.
        return Robolectric.buildActivity(CallingApp.class).setup().get();
    }

    /** A sale through the API by swipe with PIN 1234, up to the question how to send the receipt. */
    private Intent sale(CallingApp app, String amount) {
        // Defaults to no tip, a swipe and PIN 1234, so the card screen always asks for a PIN.
        return sale(app, amount, "", "swipe", "1234");
    }

    private Intent sale(CallingApp app, String amount, String tip, String card, String pin) {
        // The call only starts InitiatePaymentActivity from the calling app; the test launches
        // that screen itself from the recorded intent.
        new ClsPAXInf(app).sale(amount, tip, "", TID, MID, "");
        InitiatePaymentActivity pay = launch(InitiatePaymentActivity.class, nextStarted(app));
        Intent forCard = nextStarted(pay);
        // CallFrom carries the ordinal of SALE, so reordering EnumTransactionList changes what the
        // card screen receives; the -1 default makes a missing extra fail the check.
        assertEquals(EnumTransactionList.SALE.ordinal(), forCard.getIntExtra("CallFrom", -1));
        assertEquals(amount, forCard.getStringExtra("amount"));
        // The card screen's result goes back to the payment screen as an activity result, and only
        // then does it start the receipt screen returned here.
        cardResult(pay, forCard, presentCard(forCard, card, pin));
        return nextStarted(pay, SendReceiptToCustomer.class);
    }

    @Test
    public void saleWithoutTipIsApprovedAndTheReceiptComesBack() throws Exception {
        CallingApp app = callingApp();
        printBothCopies(sale(app, "150.00"));
        waitUntil(() -> !app.successes.isEmpty());
        JSONObject receipt = new JSONObject(app.successes.get(0));
        assertEquals("SALE", receipt.getString("transaction"));
        assertEquals("150.00", receipt.getString("amount"));
        // The card number comes back masked, keeping the first six and last four digits.
        assertEquals("476173******0010", receipt.getString("cardno"));
        // The RRN field in the JSON result is always twelve characters long.
        assertEquals(12, receipt.getString("rrn").length());
        assertTrue(app.errors.isEmpty());
        assertTrue(printed(), printed().startsWith("   TEST MERCHANT TWO"));
    }

    @Test
    public void aTipPrintsInTheTotalAndNotAsCashback() {
        printBothCopies(sale(callingApp(), "520.00", "40.00", "chip", "4321"));
        waitUntil(() -> printed().contains("Merchant Copy"));
        // 520.00 plus a 40.00 tip gives the printed 560.00 total; the tip must not appear under a
        // cashback label.
        assertTrue(printed(), printed().contains("TOTAL AMOUNT: INR 560.00") && !printed().contains("CASHBACK"));
    }

    @Test
    public void aTipBySwipePrintsInTheTotalToo() {
        printBothCopies(sale(callingApp(), "520.00", "40.00", "swipe", "1234"));
        waitUntil(() -> printed().contains("Merchant Copy"));
        // The same 560.00 sum by swipe shows that both card paths add the tip to the total.
        assertTrue(printed(), printed().contains("TOTAL AMOUNT: INR 560.00"));
    }

    @Test
    public void cashAtPosIsPaidAndAnAmountNotInHundredsRefused() throws Exception {
        CallingApp app = callingApp();
        ClsPAXInf pax = new ClsPAXInf(app);
        // The amount 500.00 is a whole number of hundreds, so it passes the check that 250.00
        // fails further down.
        pax.CasgAtPOS("500.00", "0", "");
        CashAtPOSActivity cash = launch(CashAtPOSActivity.class, nextStarted(app));
        Intent forCard = nextStarted(cash);
        assertEquals(EnumTransactionList.COP.ordinal(), forCard.getIntExtra("CallFrom", -1));
        cardResult(cash, forCard, presentCard(forCard, "swipe", "1234"));
        // For cash at POS the screen started right after the card result is the receipt screen
        // itself.
        printBothCopies(nextStarted(cash));
        waitUntil(() -> !app.successes.isEmpty());
        JSONObject receipt = new JSONObject(app.successes.get(0));
        assertEquals("CashAtPOS", receipt.getString("transaction"));
        assertEquals("500.00", receipt.getString("amount"));

        // 250.00 is not a multiple of 100, so it is refused before any card screen: the error goes
        // to the caller, the screen finishes, and nothing is started.
        pax.CasgAtPOS("250.00", "0", "");
        cash = launch(CashAtPOSActivity.class, nextStarted(app));
        assertEquals(Arrays.asList(cash.getString(R.string.amount_multiples_100)), app.errors);
        assertTrue(cash.isFinishing());
        assertNull(shadowOf(cash).getNextStartedActivity());
    }

    @Test
    public void voidOpensTheVoidScreenWhichAsksForTheCard() {
        CallingApp app = callingApp();
        // The void call takes no arguments and opens the Void screen in list mode, which starts
        // the card screen straight away with the VOID ordinal.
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
        // The receipt-screen bundle holds the RRN and STAN of this sale; every later step in this
        // test is checked against them.
        Bundle sold = sale(app, "80.00").getBundleExtra("bundle");
        ClsPAXInf pax = new ClsPAXInf(app);

        pax.GetLastTransactionDetails(TID);
        waitUntil(() -> !app.successes.isEmpty());
        // The reply is pipe-separated and starts with response code 00 and the SALE type; the RRN
        // appears as one whole field between pipes.
        assertTrue(app.successes.get(0), app.successes.get(0).startsWith("00|SALE|"));
        assertTrue(app.successes.get(0), app.successes.get(0).contains("|" + sold.getString("rrn") + "|"));
        pax.GetLastTransactionDetails("10000099");
        waitUntil(() -> !app.errors.isEmpty());
        assertEquals("Terminal not found", app.errors.get(0));

        // This call reports nothing to the listeners; instead it opens the receipt screen for the
        // last sale.
        pax.getAllLastTransations(TID, MID);
        Intent last = nextStarted(app);
        assertEquals(SendReceiptToCustomer.class.getName(), last.getComponent().getClassName());
        assertEquals(sold.getString("rrn"), last.getBundleExtra("bundle").getString("rrn"));

        // The STAN doubles as the invoice number here; the bundle is marked with CallFrom
        // "anyReceipt" so the receipt screen can tell it is a reprint.
        pax.getAnyreceipt(sold.getString("stan"));
        Bundle any = nextStarted(app).getBundleExtra("bundle");
        assertEquals(sold.getString("rrn"), any.getString("rrn"));
        assertEquals("anyReceipt", any.getString("CallFrom"));

        // An invoice with no record reports an error and finishes the calling activity.
        pax.getAnyreceipt("12345");
        assertEquals("Enter Valid Invoice Number.", app.errors.get(1));
        assertTrue(app.isFinishing());
    }

    @Test
    public void aReceiptTheBackEndDoesNotAnswerIsAnError() {
        CallingApp app = callingApp();
        // Only the charge-slip lookup goes unanswered, so the failure comes from the receipt fetch
        // itself.
        System.setProperty("backend.noReply", "getChargeSlip_ByRRN");
        new ClsPAXInf(app).getAnyreceipt("000001");
        waitUntil(() -> !app.errors.isEmpty());
        assertEquals("Unable to fetch receipt. Please try again.", app.errors.get(0));
    }

    @Test
    public void bharatQrOpensTheQrScreenWithTheAmount() {
        CallingApp app = Robolectric.buildActivity(CallingApp.class).setup().get();
        ClsPAXInf pax = new ClsPAXInf(app);
        pax.generateBharatQR(TID, MID, "125.50");
        Intent qr = nextStarted(app);
        assertEquals(BharatQRActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("125.50", qr.getStringExtra("Amount"));

        // A terminal and merchant pair that is not set up for QR gets an error instead of the QR
        // screen.
        pax.generateBharatQR("10000001", "100000000000001", "20.00");
        waitUntil(() -> !app.errors.isEmpty());
        assertEquals("Terminal is not registered for Bharat QR", app.errors.get(0));
    }

    @Test
    public void aBharatQrTheBackEndDoesNotAnswerIsAnError() {
        CallingApp app = Robolectric.buildActivity(CallingApp.class).setup().get();
        // When the user lookup gets no answer, the caller receives only the generic "Error" text.
        System.setProperty("backend.noReply", "FunTPMVRGetSetUser");
        new ClsPAXInf(app).generateBharatQR(TID, MID, "125.50");
        waitUntil(() -> !app.errors.isEmpty());
        assertEquals("Error", app.errors.get(0));
    }
}
