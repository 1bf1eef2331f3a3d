/*
 * Runs sales from the main menu, where each test logs in with the test keys loaded, opens Sale and
 * submits an amount. readCard drives the card screen and returns its result intent, whose extras
 * tell how the card was read and carry the EMV data list. After that comes the screen the sale
 * starts next, the printout and the stored receipt. The back end's behaviour is controlled through
 * the backend.noReply property, and BackendStub's counters track what it received.
 */
package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import backend.BackendStub;

import com.database.ReceiptTable;
import com.repository.model.EMVResponseData;
import com.repository.model.EnumTransactionList;
import com.velneza.functions.SaveUtils;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Sales from the main menu: amount on Sale, card on the card screen (card files in
 * src/test/resources/cards), PIN on the PIN pad, the host's reply, then the receipt.
 */
public class SaleTest extends AppTest {

    /** Log-in (with the test keys loaded), the menu's Sale entry, and the amount submitted. */
    private static Sale submitSale(String tid, String password, String amount) {
        // The MID is built from the TID: "10000000000000" plus the TID's eighth character, so
        // 10000002 gives 100000000000002.
        HomeScreen home = launch(HomeScreen.class, logInWithKeys(tid, "10000000000000" + tid.charAt(7), password));
        Sale sale = saleFromMenu(home);
        type(sale, R.id.EtvAmnt, amount);
        click(sale, R.id.BSubmit);
        return sale;
    }

    @SuppressWarnings("unchecked")
    private static EMVResponseData emv(Intent result) {
        // EmvData is a serialized list; only its first entry is read, hence the unchecked cast.
        return ((List<EMVResponseData>) result.getSerializableExtra("EmvData")).get(0);
    }

    @Test
    public void swipeWithPinIsApprovedAndBothCopiesPrint() throws Exception {
        Sale sale = submitSale("10000002", "Pass@123", "100.00");
        Intent card = readCard(sale, EnumTransactionList.SALE, "swipe", "1234");
        assertEquals("SWIPE", card.getStringExtra("ResponseCallFrom"));
        // A swipe with PIN yields a 16-character PIN block and 96 characters of track data.
        assertEquals(16, emv(card).getPin_block().length());
        assertEquals(96, emv(card).getTrack_data().length());

        Receipt receipt = printBothCopies(nextStarted(sale, SendReceiptToCustomer.class));
        // the two copies print on their own threads, in either order
        waitUntil(() -> printed().contains("Customer Copy") && printed().contains("Merchant Copy"));
        assertTrue(receipt.isFinishing());
        String printed = printed();
        assertTrue(printed, printed.contains("Customer Copy") && printed.contains("100.00"));
        assertTrue(printed, printed.contains("476173******0010"));

        // the receipt is kept as a picture in the app's own files and as a row, then uploaded by the
        // background service
        String rrn = receipt.getIntent().getBundleExtra("bundle").getString("rrn");
        // The receipt picture is saved as Receipts/<rrn>.png under the app's files directory.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Receipts/" + rrn + ".png").exists());
        // open() prepares the table before the static lookup below uses it.
        new ReceiptTable(RuntimeEnvironment.getApplication()).open();
        // A stored row starts with the RRN followed by a pipe.
        assertTrue(ReceiptTable.getSinlgeEntry(rrn).startsWith(rrn + "|"));
        Robolectric.buildService(MyServices.class).create().startCommand(0, 1);
        // The lookup returns "NOT EXIST" once the upload has removed the row, which is what the
        // wait checks.
        waitUntil(() -> "NOT EXIST".equals(ReceiptTable.getSinlgeEntry(rrn)));
    }

    @Test
    public void aReceiptUploadStopsItsServiceWhenDone() {
        // A minimal upload: an RRN and a base64 picture under PROFILEPIC.
        Intent upload = new Intent().putExtra("RRN", "000000000001").putExtra("PROFILEPIC", "iVBORw0KGgo=");
        RecieptUploadService service = Robolectric.buildService(RecieptUploadService.class, upload)
                .create().startCommand(0, 1).get();
        // The service stops itself after the upload rather than staying alive.
        waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void chipIsApprovedAndAHotCardDeclined() {
        Sale sale = submitSale("10000002", "Pass@123", "250.00");
        Intent card = readCard(sale, EnumTransactionList.SALE, "chip", "4321");
        assertEquals("CHIP", card.getStringExtra("ResponseCallFrom"));
        // The tags are upper-cased so the hex comparisons below do not depend on letter case.
        String tags = emv(card).getEmv_tags().toUpperCase();
        assertTrue(tags, tags.startsWith("5F2A020356820239008E0E000000000000000042031E031F03"));
        assertTrue(tags, tags.contains("9F02060000000250009F0306000000000000"));
        assertEquals(SendReceiptToCustomer.class.getName(), nextStarted(sale).getComponent().getClassName());
        removeCard();

        sale = submitSale("10000002", "Pass@123", "250.00");
        card = readCard(sale, EnumTransactionList.SALE, "chip_hot", "4321");
        // The card result starts with response code 05 and a pipe; the sale then shows the decline
        // and starts no further screen.
        assertTrue(card.getStringExtra("Result"), card.getStringExtra("Result").startsWith("05|"));
        waitForDialogText("Do not honour");
        assertNull(shadowOf(sale).getNextStartedActivity());
    }

    @Test
    public void visaTapWithoutPinAsksForASignature() {
        Sale sale = submitSale("10000002", "Pass@123", "100.00");
        // A null PIN means none is entered; a contactless read without a PIN leads to the
        // signature screen.
        Intent card = readCard(sale, EnumTransactionList.SALE, "visa_tap", null);
        assertEquals("TAP", card.getStringExtra("ResponseCallFrom"));
        assertEquals("A0000000031010", emv(card).getEmv_AID());
        assertEquals(CaptureSignature.class.getName(), nextStarted(sale).getComponent().getClassName());
    }

    @Test
    public void mastercardTapWithPinIsApproved() {
        Sale sale = submitSale("10000002", "Pass@123", "100.00");
        Intent card = readCard(sale, EnumTransactionList.SALE, "mc_tap", "1234");
        assertEquals("TAP", card.getStringExtra("ResponseCallFrom"));
        String tags = emv(card).getEmv_tags().toUpperCase();
        assertTrue(tags, tags.startsWith("5F2A020356820219808E0C000000000000000042031F03"));
        assertEquals(SendReceiptToCustomer.class.getName(), nextStarted(sale).getComponent().getClassName());
    }

    @Test
    public void amountsOverTheLimitOrEmptyAreRefusedBeforeTheCard() {
        // Terminal 10000001 with password 111 has a lower amount limit, so 6000.00 is refused
        // before the card is read.
        Sale sale = submitSale("10000001", "111", "6000.00");
        waitForDialogText(sale.getString(R.string.amount_exceed));
        assertNull(shadowOf(sale).getNextStartedActivity());

        // A zero amount is refused on the same screen with its own message.
        type(sale, R.id.EtvAmnt, "0.00");
        click(sale, R.id.BSubmit);
        waitForDialogText(sale.getString(R.string.enter_valid_amount));
        assertNull(shadowOf(sale).getNextStartedActivity());
    }

    @Test
    public void aSaleWithoutReplyIsReversedBeforeTheNextSale() {
        // With both purchase and reversal unanswered, the sale is left pending as a reversal.
        System.setProperty("backend.noReply", "doPurchase,doReversal");
        Sale sale = submitSale("10000002", "Pass@123", "100.00");
        readCard(sale, EnumTransactionList.SALE, "swipe", "1234");
        // The pending marker "Sale" goes under REVERSAL, and its data under REVERSAL_DATA through
        // a different SaveUtils class.
        assertEquals("Sale", SaveUtils.getReversal("PREFERENCE", sale, "REVERSAL", null));
        assertNotNull(com.selneno.utils.SaveUtils.getReversalData("PREFERENCE", sale, "REVERSAL_DATA", null));

        System.clearProperty("backend.noReply");
        removeCard();
        // The count is taken before the next sale so the wait can look for exactly one more
        // reversal.
        int reversals = BackendStub.reversalCount("10000002");
        Sale next = submitSale("10000002", "Pass@123", "100.00");
        // Submitting the next sale first sends the stored reversal; the marker is cleared once the
        // back end answers it.
        waitUntil(() -> BackendStub.reversalCount("10000002") == reversals + 1);
        waitUntil(() -> SaveUtils.getReversal("PREFERENCE", next, "REVERSAL", null) == null);
        assertNull(shadowOf(next).getNextStartedActivity());
    }
}
