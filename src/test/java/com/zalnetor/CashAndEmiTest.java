/*
 * Drives the cash-at-POS, purchase-with-cashback, EMI, sale-by-order-id and additional-data
 * screens with Robolectric. Each test types into a screen, submits, goes through a card read with
 * readCard, and then checks one of three things: the printed receipt, the dialog shown, or the
 * reversals BackendStub counts. The private helpers hold the shared steps: printedReceipt runs
 * from the receipt offer to the print, pick chooses a row in the latest list dialog,
 * setAdditionalData saves the admin settings that later Sale screens read, and orderId answers the
 * order-id dialog. The no-reply tests set the backend.noReply system property before the call that
 * must go unanswered and clear it before the follow-up screen.
 */
package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.repository.model.EnumTransactionList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Cash at POS, purchase with cashback, EMI sales, sale by order id and the additional data
 * setting, from the main menu through the card screen and the back-end stand-in to the receipt.
 */
public class CashAndEmiTest extends AppTest {

    /** From the PIN receipt offer to the printed receipt; returns the printer's text. */
    private String printedReceipt(Activity screen) {
        // Waiting for the "Merchant Copy" text keeps the printer text from being read while the
        // copies are still being printed.
        Receipt receipt = printBothCopies(nextStarted(screen, SendReceiptToCustomer.class));
        waitUntil(() -> printed().contains("Merchant Copy"));
        // The screen text goes after a ----screen---- marker so callers can split what the printer
        // produced from what only the receipt screen shows, as the EMI tests do with substring.
        return printed() + "\n----screen----\n" + texts(receipt.getWindow().getDecorView());
    }

    @Test
    public void cashAtPosOf500IsPaidAnd250RefusedBeforeTheCard() {
        HomeScreen home = home();
        // The drawer row at position 2 leads to CashAtPOS here, and launch builds that screen from
        // the Intent home started.
        pickFromDrawer(home, 2);
        CashAtPOS cash = launch(CashAtPOS.class, nextStarted(home));

        // 250.00 is not a multiple of 100, so submit shows the amount_multiples_100 message and no
        // card screen is started.
        type(cash, R.id.EtvAmnt, "250.00");
        click(cash, R.id.BSubmit);
        waitForDialogText(cash.getString(R.string.amount_multiples_100));
        assertNull(shadowOf(cash).getNextStartedActivity());

        // 500.00 passes the multiple-of-100 check and goes on to a COP card read.
        type(cash, R.id.EtvAmnt, "500.00");
        click(cash, R.id.BSubmit);
        readCard(cash, EnumTransactionList.COP, "swipe", "1234");
        String printed = printedReceipt(cash);
        // The printer text must carry both the amount and the card number in its printed form.
        assertTrue(printed, printed.contains("500.00") && printed.contains("476173******0010"));
    }

    @Test
    public void cashAtPosTakesAnAmountTypedWithADecimalComma() {
        HomeScreen home = home();
        // The qualifiers change after the home screen is up, so only the cash screen opened next
        // runs under de-rDE; "500,00" typed there must reach SwingCardActivity as "500.00".
        org.robolectric.RuntimeEnvironment.setQualifiers("de-rDE");
        CashAtPOS cash = fromMenu(home, "MiniAtm", CashAtPOS.class);
        type(cash, R.id.EtvAmnt, "500,00");
        click(cash, R.id.BSubmit);
        assertEquals("500.00", nextStarted(cash, com.telrero.SwingCardActivity.class).getStringExtra("amount"));
    }

    @Test
    public void purchaseWithCashbackChargesBothAndTheReceiptShowsTheTotal() {
        PurchaseWithCashbackActivity buy = fromOptions(home(), "Purchase with Cashback", PurchaseWithCashbackActivity.class);
        // A 300.00 purchase with 100.00 cashback, so the receipt total checked below is their sum,
        // 400.00.
        type(buy, R.id.EtvAmnt, "300.00");
        type(buy, R.id.otherEtvAmnt, "100.00");
        click(buy, R.id.submit_btn);
        Intent card = readCard(buy, EnumTransactionList.PURCHASE_CASHBACK, "swipe", "1234");
        // The SalesData extra of the card read holds the host replies, and the first one must
        // carry response code "00" before the receipt is checked.
        assertEquals("00", ((java.util.List<com.repository.model.SaleResponseData>) card.getSerializableExtra("SalesData")).get(0).getResponseCode());
        String printed = printedReceipt(buy);
        assertTrue(printed, printed.contains("TOTAL AMOUNT: INR 400.00"));
    }

    /** Picks a row of the list dialog (bank or tenure) shown last. */
    private static void pick(String title, String row) {
        // Waits for the dialog with the title. It then compares each row's toString with the
        // wanted text, clicks the first exact match, and fails the test with the title named if no
        // row matches.
        waitForDialogText(title);
        android.widget.ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listOfIdentifier);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(row)) {
                // With a null view, performItemClick still fires the list's item listener for that
                // position.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(row + " not offered in " + title);
    }

    @Test
    public void emiSaleWithBankAndTenurePickedShowsTheTermsOnTheReceipt() {
        SaleEMI emi = fromOptions(home(), "EMI Sale", SaleEMI.class);
        type(emi, R.id.EtvAmnt, "1500.00");
        type(emi, R.id.etdMobileNumber, "9820012345");
        type(emi, R.id.etdEmailAddress, "asha@example.com");
        click(emi, R.id.BSubmit);
        // No transaction type is given to readCard for EMI, and the bank and tenure are chosen
        // only after the card is read.
        readCard(emi, null, "swipe", "1234");
        pick("Select Bank", "CITI BANK");
        pick("Select Tenure", "6 Months");
        String receipt = printedReceipt(emi);
        // The date check accepts any time but fixes the format: dd-dd-dddd, two spaces, then
        // hh:mm:ss.
        assertTrue(receipt, receipt.contains("TOTAL AMOUNT: INR 1500.00") && receipt.matches("(?s).*DATE/TIME:\\d\\d-\\d\\d-\\d{4}  \\d\\d:\\d\\d:\\d\\d.*"));
        // PIN VERIFIED OK must appear in the printer part, before the screen marker.
        assertTrue(receipt, receipt.substring(0, receipt.indexOf("----screen----")).contains("PIN VERIFIED OK"));
        String terms = receipt.substring(receipt.indexOf("----screen----"));
        // Bank, tenure and 14.00 are looked for only in the screen part, and each must end a line.
        assertTrue(terms, terms.contains("CITI BANK\n") && terms.contains("6 Months\n") && terms.contains("14.00\n"));
    }

    @Test
    public void anApprovedEmiChipSaleTheCardThenRefusesIsReversed() {
        SaleEMI emi = fromOptions(home(), "EMI Sale", SaleEMI.class);
        type(emi, R.id.EtvAmnt, "1500.00");
        type(emi, R.id.etdMobileNumber, "9820012345");
        type(emi, R.id.etdEmailAddress, "asha@example.com");
        click(emi, R.id.BSubmit);
        readCard(emi, null, "chip", "4321");
        pick("Select Bank", "CITI BANK");
        pick("Select Tenure", "6 Months");
        // After the reply, the chip sale starts SwingCardActivity again with the Type extra set to
        // 99 for the write-back.
        Intent writeBack = nextStarted(emi, com.telrero.SwingCardActivity.class);
        assertEquals(99, writeBack.getIntExtra("Type", 0));
        // The count is taken before the cancelled result so the wait below checks for exactly one
        // new reversal on this terminal.
        int reversals = backend.BackendStub.reversalCount(TID);
        // the card does not take the host's answer: the write-back ends with no result Intent
        shadowOf(emi).receiveResult(writeBack, Activity.RESULT_CANCELED, null);
        waitUntil(() -> backend.BackendStub.reversalCount(TID) == reversals + 1);
    }

    /** Sets the Admin → Additional Data Label settings through the menu's dialog. */
    private static void setAdditionalData(HomeScreen home, String label, boolean askForIt, boolean byOrderId) {
        // The dialog's fields are set directly and its positive button pressed. Idling the main
        // looper afterwards lets the queued click work finish, so the next Sale screen sees the
        // saved settings.
        home.open("Admin/Additional Data Label");
        android.app.AlertDialog admin = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) admin.findViewById(R.id.etAdditionalLabel)).setText(label);
        ((android.widget.CheckBox) admin.findViewById(R.id.cbAdditionalData)).setChecked(askForIt);
        ((android.widget.CheckBox) admin.findViewById(R.id.cbOrderId)).setChecked(byOrderId);
        ((EditText) admin.findViewById(R.id.etOrderIdLabel)).setText(byOrderId ? "Order ID" : "");
        admin.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types an order id into the dialog the sale screen opens and confirms it. */
    private static void orderId(String id) {
        // The order-id dialog reuses the id EtvAmnt for its text field.
        Dialog order = ShadowDialog.getLatestDialog();
        ((EditText) order.findViewById(R.id.EtvAmnt)).setText(id);
        order.findViewById(R.id.txtConfirm).performClick();
    }

    @Test
    public void saleByOrderIdChargesTheOrdersAmountAndAnUnknownOrderIsRefused() {
        HomeScreen home = home();
        // With order id on and additional data off, the sale screen opens straight into the
        // order-id dialog, whose hint is checked next.
        setAdditionalData(home, "", false, true);
        Sale sale = saleFromMenu(home);
        assertEquals("Enter Order ID", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EtvAmnt)).getHint().toString());
        // No amount is typed, so the 450.00 total on the receipt can only come from order ORD1001.
        orderId("ORD1001");
        readCard(sale, null, "swipe", "1234");
        String receipt = printedReceipt(sale);
        assertTrue(receipt, receipt.contains("TOTAL AMOUNT: INR 450.00")
                && receipt.substring(0, receipt.indexOf("----screen----")).contains("PIN VERIFIED OK"));

        Sale next = saleFromMenu(home);
        // An order id the back end does not know gets the not-found message and no card screen.
        orderId("ORD9999");
        waitForDialogText("Order ID ORD9999 not found");
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void withTheLabelSetTheSaleAsksForTheAdditionalDataAndSendsIt() {
        HomeScreen home = home();
        // The label "Mobile No" becomes the hint "Enter Mobile No" on the sale's additional-data
        // field.
        setAdditionalData(home, "Mobile No", true, false);
        Sale sale = saleFromMenu(home);
        assertEquals("Enter Mobile No", String.valueOf(((EditText) sale.findViewById(R.id.etdAdditionalData)).getHint()));
        type(sale, R.id.EtvAmnt, "100.00");
        // Submitting with the additional-data field empty is refused with a mobile-number message.
        click(sale, R.id.BSubmit);
        waitForDialogText("Enter valid mobile no");
        assertNull(shadowOf(sale).getNextStartedActivity());

        type(sale, R.id.etdAdditionalData, "9820012345");
        click(sale, R.id.BSubmit);
        readCard(sale, EnumTransactionList.SALE, "swipe", "1234");
        // The first log entry under the tag "SALE PARAMS: " is the request that was sent; the
        // typed number must sit in it just before the mPOS_SWIPE field.
        String sent = org.robolectric.shadows.ShadowLog.getLogsForTag("SALE PARAMS: ").get(0).msg;
        assertTrue(sent, sent.contains("|9820012345|mPOS_SWIPE|"));
        String receipt = printedReceipt(sale);
        assertTrue(receipt, receipt.contains("Additional Data : 9820012345"));
    }

    @Test
    public void cardFirstEmiOffersTheBanksForTheAmountAndRefusesACardOfAnotherBank() {
        EMISale emi = fromOptions(home(), "EMI Sale (card first)", EMISale.class);
        type(emi, R.id.EtvAmnt, "2000.00");
        click(emi, R.id.BSubmit);
        readCard(emi, null, "swipe", "1234");
        // HDFC BANK is offered for 2000.00, but the card read here is refused for it once the
        // tenure is picked, so no further screen starts.
        pick("Select Bank", "HDFC BANK");
        pick("Select Tenure", "12 Months");
        waitForDialogText("Card is not eligible for EMI with HDFC BANK");
        assertNull(shadowOf(emi).getNextStartedActivity());
    }

    @Test
    public void aCashWithdrawalWithoutReplyIsReversedBeforeTheNextOne() {
        // Neither the cash call nor its reversal gets a reply, so the pending reversal stays saved
        // under CASH_REVERSAL.
        System.setProperty("backend.noReply", "doCashPOS,doReversal");
        HomeScreen home = home();
        CashAtPOS cash = fromMenu(home, "MiniAtm", CashAtPOS.class);
        type(cash, R.id.EtvAmnt, "500.00");
        click(cash, R.id.BSubmit);
        readCard(cash, EnumTransactionList.COP, "swipe", "1234");
        assertNotNull(com.velneza.functions.SaveUtils.getReversal("PREFERENCE", cash, "CASH_REVERSAL", null));

        // With replies back on and the card removed, submitting on a new cash screen must send
        // that reversal (one more for terminal 10000002), clear the stored entry and start no card
        // read.
        System.clearProperty("backend.noReply");
        removeCard();
        int reversals = backend.BackendStub.reversalCount("10000002");
        CashAtPOS next = fromMenu(home, "MiniAtm", CashAtPOS.class);
        type(next, R.id.EtvAmnt, "500.00");
        click(next, R.id.BSubmit);
        waitUntil(() -> backend.BackendStub.reversalCount("10000002") == reversals + 1);
        waitUntil(() -> com.velneza.functions.SaveUtils.getReversal("PREFERENCE", next, "CASH_REVERSAL", null) == null);
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void anEmiSaleWithoutReplyStaysPendingAndIsReversedBeforeTheNextOne() {
        // The EMI call and its first reversal get no reply. After the tenure is picked, one
        // reversal is counted, reversal_failed is shown and EMI_REVERSAL stays saved.
        System.setProperty("backend.noReply", "processEMI_Txn,doReversal");
        HomeScreen home = home();
        SaleEMI emi = fromOptions(home, "EMI Sale", SaleEMI.class);
        type(emi, R.id.EtvAmnt, "1500.00");
        type(emi, R.id.etdMobileNumber, "9820012345");
        type(emi, R.id.etdEmailAddress, "asha@example.com");
        click(emi, R.id.BSubmit);
        readCard(emi, null, "swipe", "1234");
        // This is taken after the card read and before the bank pick, so both later waits count
        // from it.
        int reversals = backend.BackendStub.reversalCount("10000002");
        pick("Select Bank", "CITI BANK");
        pick("Select Tenure", "6 Months");
        waitUntil(() -> backend.BackendStub.reversalCount("10000002") == reversals + 1);
        waitForDialogText(emi.getString(R.string.reversal_failed));
        assertNotNull(com.velneza.functions.SaveUtils.getReversal("PREFERENCE", emi, "EMI_REVERSAL", null));

        System.clearProperty("backend.noReply");
        removeCard();
        SaleEMI next = fromOptions(home, "EMI Sale", SaleEMI.class);
        // Only submit is pressed on the next EMI screen, with no fields typed. The saved reversal
        // must be sent (the second one counted) and cleared, and no other screen starts.
        click(next, R.id.BSubmit);
        waitUntil(() -> backend.BackendStub.reversalCount("10000002") == reversals + 2);
        waitUntil(() -> com.velneza.functions.SaveUtils.getReversal("PREFERENCE", next, "EMI_REVERSAL", null) == null);
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void cardFirstEmiSaleForACardOfThePickedBankShowsTheTermsOnTheReceipt() {
        EMISale emi = fromOptions(home(), "EMI Sale (card first)", EMISale.class);
        type(emi, R.id.EtvAmnt, "1250.00");
        click(emi, R.id.BSubmit);
        readCard(emi, null, "swipe", "1234");
        pick("Select Bank", "CITI BANK");
        pick("Select Tenure", "3 Months");
        String receipt = printedReceipt(emi);
        // EMI_SALE, the total and PIN VERIFIED OK are checked in the printer part; bank, tenure
        // and 13.00 are checked in the screen part.
        String printed = receipt.substring(0, receipt.indexOf("----screen----"));
        assertTrue(printed, printed.contains("EMI_SALE") && printed.contains("TOTAL AMOUNT: INR 1250.00") && printed.contains("PIN VERIFIED OK"));
        String terms = receipt.substring(receipt.indexOf("----screen----"));
        assertTrue(terms, terms.contains("CITI BANK\n") && terms.contains("3 Months\n") && terms.contains("13.00\n"));
    }
}
