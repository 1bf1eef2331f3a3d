/*
 * Runs Void by card and by invoice number, Refund, Pre-auth sale and Clear Reversal from
 * HomeScreen, with host replies coming through HttpClient1 and counted by BackendStub. Any sale a
 * test needs is made directly at the host by sale(), whose reply supplies the rrn and invoice used
 * to find it again. Card screens are handled by readCard, which runs the main looper until the
 * card screen finishes and then hands its result back to the caller. The backend.noReply property
 * withholds chosen host replies to leave reversals pending.
 */
package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import backend.BackendStub;

import com.repository.model.EnumTransactionList;
import com.telrero.SwingCardActivity;
import com.velneza.functions.SaveUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Void (by card and by invoice number), Refund, Pre-auth sale and Clear Reversal from the main
 * menu, against the back-end stand-in. The swiped card is src/test/resources/cards/swipe.properties.
 */
public class VoidTest extends AppTest {
    /**
     * Masked number of the swiped card; sales made here with it are the ones Void by card must
     * list.
     */
    private static final String SWIPED = "476173******0010";

    /** A sale of the swiped card made at the host; returns its reply (rrn [3], invoice [7]). */
    private static String[] sale(String amount) {
        return sale(SWIPED, amount);
    }

    private static String[] sale(String pan, String amount) {
        // Draws a six-digit invoice between 100000 and 899999, so repeated runs are unlikely to
        // reuse one.
        String invoice = String.valueOf(ThreadLocalRandom.current().nextInt(100_000, 900_000));
        Date now = new Date();
        // A "|"-separated doPurchase request: terminal, merchant, card, amount, a fixed 000000
        // field, invoice, MMdd date and HHmmss time, then mostly empty fields.
        String reply = new HttpClient1().getDataFromUrl(TID + "|" + MID + "|" + pan + "|" + amount + "|000000|" + invoice
                + "|" + new SimpleDateFormat("MMdd").format(now) + "|" + new SimpleDateFormat("HHmmss").format(now)
                + "||||||||||VISA||mPOS_SWIPE|15||1|", "doPurchase");
        // The host must answer "00|"; on failure the whole reply is shown as the message.
        assertTrue(reply, reply.startsWith("00|"));
        return reply.split("\\|");
    }

    /** Opens Transactions → Void the given way ("By card" = 0, "By invoice number" = 1). */
    private static Void openVoid(HomeScreen home, int way) {
        // Opens the menu path; the chooser that appears offers the two ways, and the picked item
        // starts Void, which is then launched from that intent.
        home.open("Transactions/Void");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
        return launch(Void.class, nextStarted(home));
    }

    /**
     * Presents the card to the card screen the caller opened, types the PIN if asked, and hands
     * the result back. The result is taken as it stands when the card screen finishes.
     */
    private Intent readCard(Activity caller, String card, String pin) {
        // The caller must already have started SwingCardActivity. presentCard builds it with the
        // named card file and the PIN to type, if any.
        Intent forCard = nextStarted(caller, SwingCardActivity.class);
        SwingCardActivity reader = presentCard(forCard, card, pin);
        // Allows 20 s of real time. One main-looper task runs at a time, with a 10 ms sleep
        // whenever the looper is idle so background work can post back.
        long end = System.currentTimeMillis() + 20000;
        while (!reader.isFinishing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // Delivers the reader's result to the caller as an answer to forCard, the intent that
        // started it.
        cardResult(caller, forCard, reader);
        return forCard;
    }

    /** Answers Yes on Void's confirmation dialog. */
    private static void yes() {
        // Waits for a showing dialog that actually has btnYes, since another dialog may have been
        // the latest one before.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    @Test
    public void voidByCardListsTheCardsSalesAndAVoidedSaleCannotBeVoidedAgain() {
        HomeScreen home = home();
        String[] sale = sale("321.00");
        Void screen = openVoid(home, 0);
        Intent forCard = readCard(screen, "swipe", "1234");
        // Void by card asks the reader for Type 3 and marks the call as coming from VOID.
        assertEquals(3, forCard.getIntExtra("Type", 0));
        assertEquals(EnumTransactionList.VOID.ordinal(), forCard.getIntExtra("CallFrom", -1));

        ListView list = screen.findViewById(R.id.Lvoid);
        waitUntil(() -> list.getAdapter() != null);
        // Scans every row; the last row whose rrn ends with the sale's rrn is kept, and -1 means
        // the sale is missing.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Void.Menu) list.getAdapter().getItem(i)).rrn.endsWith(sale[3])) {
                row = i;
            }
        }
        assertTrue("sale listed", row >= 0);
        assertEquals("321.00", ((Void.Menu) list.getAdapter().getItem(row)).amnt);
        // Builds that row's view and clicks it to select the sale, then confirms and answers Yes.
        list.getAdapter().getView(row, null, list).performClick();
        click(screen, R.id.Bconfirm);
        yes();
        Intent receipt = nextStarted(screen);
        assertEquals(CaptureSignature.class.getName(), receipt.getComponent().getClassName());
        Bundle b = receipt.getBundleExtra("bundle");
        assertEquals("VOID SALE", b.getString("transaction"));
        assertEquals(sale[3], b.getString("rrn"));
        assertEquals("321.00", b.getString("amount"));

        // Looking up the same sale again by its invoice is refused.
        Void again = openVoid(home, 1);
        type(again, R.id.edtInvoiceNumber, sale[7]);
        click(again, R.id.btnConfirmInvoice);
        waitForDialogText("Transaction already voided");
    }

    @Test
    public void voidByInvoiceNumberAndAnUnknownInvoiceGetsTheHostsMessage() {
        HomeScreen home = home();
        String[] sale = sale("45.50");
        Void screen = openVoid(home, 1);
        type(screen, R.id.edtInvoiceNumber, sale[7]);
        click(screen, R.id.btnConfirmInvoice);
        yes();
        Intent receipt = nextStarted(screen);
        assertEquals(CaptureSignature.class.getName(), receipt.getComponent().getClassName());
        Bundle b = receipt.getBundleExtra("bundle");
        assertEquals("VOID SALE", b.getString("transaction"));
        assertEquals(sale[3], b.getString("rrn"));
        // Voiding by invoice puts the invoice number in the receipt's stan.
        assertEquals(sale[7], b.getString("stan"));
        assertEquals("45.50", b.getString("amount"));

        screen = openVoid(home, 1);
        // 999999 is outside the 100000–899999 range sale() draws from, so no sale made here can
        // match it.
        type(screen, R.id.edtInvoiceNumber, "999999");
        click(screen, R.id.btnConfirmInvoice);
        waitForDialogText("No records found");
    }

    @Test
    public void chipRefundSendsTheCardsEmvDataAndWritesTheIssuerScriptBack() {
        HomeScreen home = home();
        // where the terminal's registration keeps them, for Refund
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("PTid", TID).putString("PMid", MID)
                .putString("Systrace", "000123").commit();
        // A chip sale of 200.00 is made at the host first; the refund below is 50.00 against it.
        sale("541333******0218", "200.00");
        Refund screen = fromMenu(home, "Refund", Refund.class);
        type(screen, R.id.EtvAmnt, "50.00");
        click(screen, R.id.BSubmit);
        Intent forCard = readCard(screen, "chip_refund", "4321");
        assertEquals(3, forCard.getIntExtra("Type", 0));
        // Refund calls the reader with Type 3 but, unlike Void and Pre-auth, with no CallFrom
        // extra.
        assertFalse(forCard.hasExtra("CallFrom"));

        // approved: the host's answer goes back to the card still in the reader
        Intent writeBack = nextStarted(screen);
        // Type 99 with the host's tags asks the card screen to write them back. Built directly, it
        // finishes at once with RESULT_OK, and that result is handed to Refund by hand.
        assertEquals(99, writeBack.getIntExtra("Type", 0));
        assertTrue(writeBack.getStringExtra("tags"), writeBack.getStringExtra("tags").startsWith("5F2A02035682023900"));
        SwingCardActivity card = Robolectric.buildActivity(SwingCardActivity.class, writeBack).create().get();
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        shadowOf(screen).receiveResult(writeBack, Activity.RESULT_OK, null);
        waitForDialogText("Would you like a digital receipt?");
        // Answering yes to the digital receipt leads on to CaptureSignature.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent receipt = nextStarted(screen);
        assertEquals(CaptureSignature.class.getName(), receipt.getComponent().getClassName());
        assertEquals("REFUND", receipt.getBundleExtra("bundle").getString("transaction"));
        assertEquals("50.00", receipt.getBundleExtra("bundle").getString("amount"));
        // The stan is the Systrace value stored above.
        assertEquals("000123", receipt.getBundleExtra("bundle").getString("stan"));

        // nothing is left of that sale to refund 200.00 against
        removeCard();
        // Relaunched with the same parameters. After the 50.00 refund, 200 − 50 leaves 150.00 of
        // the sale, less than the 200.00 asked, so "Invalid amount" is expected.
        screen = launch(Refund.class, new Intent().putExtra("parameters", screen.getIntent().getStringArrayExtra("parameters")));
        type(screen, R.id.EtvAmnt, "200.00");
        click(screen, R.id.BSubmit);
        readCard(screen, "chip_refund", "4321");
        waitForDialogText("Invalid amount");
    }

    @Test
    public void preAuthSaleSendsDoPreAuthAndItsReceiptSaysPreAuth() throws Exception {
        // doPurchase gets no reply here, so only a doPreAuth request can be approved
        System.setProperty("backend.noReply", "doPurchase");
        HomeScreen home = home();
        PreAuthSale screen = fromMenu(home, "Transactions/Pre-auth Sale", PreAuthSale.class);
        type(screen, R.id.EtvAmnt, "75.00");
        click(screen, R.id.BSubmit);
        Intent forCard = readCard(screen, "swipe", "1234");
        assertEquals(EnumTransactionList.PRE_AUTH.ordinal(), forCard.getIntExtra("CallFrom", -1));

        // The pre-auth goes straight to SendReceiptToCustomer, with the transaction named
        // PRE_AUTH_SALE.
        Intent pinReceipt = nextStarted(screen, SendReceiptToCustomer.class);
        assertEquals("PRE_AUTH_SALE", pinReceipt.getBundleExtra("bundle").getString("transaction"));
        receiptScreen(pinReceipt);
        Dialog print = ShadowDialog.getLatestDialog();
        ((Button) print.findViewById(R.id.btnSubmit)).performClick();
        // Waits until the printed output shows the amount before checking for the Pre Auth Sale
        // label.
        waitUntil(() -> printed().contains("75.00"));
        assertTrue(printed(), printed().contains("Pre Auth Sale"));
    }

    @Test
    public void contactlessAndChipPreAuthsReachTheirReceiptAsPreAuth() {
        HomeScreen home = home();
        // The same pre-auth runs once per card kind: the tap card needs no PIN, the chip card
        // takes 4321. The card name is the assertion message.
        for (String card : new String[] { "visa_tap", "chip" }) {
            PreAuthSale screen = fromMenu(home, "Transactions/Pre-auth Sale", PreAuthSale.class);
            type(screen, R.id.EtvAmnt, "80.00");
            click(screen, R.id.BSubmit);
            readCard(screen, card, card.equals("chip") ? "4321" : null);
            Bundle b = nextStarted(screen).getBundleExtra("bundle");
            assertEquals(card, "PRE_AUTH_SALE", b.getString("transaction"));
            assertEquals(card, "PRE_AUTH_SALE", b.getString("CallFrom"));
            // The card is removed between rounds so the next read starts with an empty reader.
            removeCard();
        }
    }

    @Test
    public void clearReversalSendsThePendingPreAuthReversalAndClearsIt() {
        HomeScreen home = home();
        // With no reply to doPreAuth or doReversal, the pre-auth is left with a reversal that
        // cannot yet be sent.
        System.setProperty("backend.noReply", "doPreAuth,doReversal");
        PreAuthSale screen = fromMenu(home, "Transactions/Pre-auth Sale", PreAuthSale.class);
        type(screen, R.id.EtvAmnt, "60.00");
        click(screen, R.id.BSubmit);
        readCard(screen, "swipe", "1234");
        // kept under the pre-auth keys, which the Pre-auth screen reads; a Sale is not held up by it
        waitUntil(() -> SaveUtils.getReversal("PREFERENCE", home, "PRE_AUTH_REVERSAL", null) != null);
        // Two SaveUtils classes are in play: one holds the pending reversal flag, the other its
        // request data, both under keys with the PRE_AUTH_ prefix.
        assertNotNull(com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", home, "PRE_AUTH_REVERSAL_DATA", null));
        assertNull(SaveUtils.getReversal("PREFERENCE", home, "REVERSAL", null));

        // the host did reverse it but its reply was lost: the resent one is answered "already reversed"
        System.clearProperty("backend.noReply");
        // Counted before the request, so exactly one new reversal can be asserted.
        int reversals = BackendStub.reversalCount(TID);
        home.open("Admin/Clear Reversal");
        // Clear Reversal sends the stored reversal once; both the data and the flag must then be
        // gone.
        waitUntil(() -> BackendStub.reversalCount(TID) == reversals + 1);
        waitUntil(() -> com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", home, "PRE_AUTH_REVERSAL_DATA", null) == null);
        assertNull(SaveUtils.getReversal("PREFERENCE", home, "PRE_AUTH_REVERSAL", null));
        removeCard();

        // an approved sale leaves nothing pending: it is not reversed
        int before = BackendStub.reversalCount(TID);
        // saleFromMenu opens Sale; this readCard overload also names the transaction type.
        Sale sale = saleFromMenu(home);
        type(sale, R.id.EtvAmnt, "71.25");
        click(sale, R.id.BSubmit);
        readCard(sale, EnumTransactionList.SALE, "swipe", "1234");
        // REVERSAL_DATA is still stored after the approved sale, yet Clear Reversal reports
        // nothing pending and the host's reversal count does not change.
        assertNotNull(com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", home, "REVERSAL_DATA", null));
        home.open("Admin/Clear Reversal");
        assertEquals("No reversal pending", ShadowToast.getTextOfLatestToast());
        assertEquals(before, BackendStub.reversalCount(TID));
    }
}
