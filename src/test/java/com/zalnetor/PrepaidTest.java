package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evdania.HomeScreen_prepaid;
import com.evdania.Prepaid_Issuance;
import com.telrero.SwingCardActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Prepaid cards from the main menu's Prepaid entries: the card is swiped on the card screen
 * (Type 6, which hands the encrypted track back), then the back-end stand-in issues the card or
 * moves its balance (seeded cards in stubs/backend/seed.json, card files in cards/prepaid_*).
 */
public class PrepaidTest extends AppTest {
    /** Swipes the card on the card screen the caller opened, enters its PIN and hands the result back. */
    private void swipe(Activity caller, String card) {
        removeCard();
        Intent forCard = nextStarted(caller, SwingCardActivity.class);
        assertEquals(6, forCard.getIntExtra("Type", -1));
        SwingCardActivity reader = presentCard(forCard, card, "1234");
        waitUntil(reader::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        cardResult(caller, forCard, reader);
    }

    /** Types the amount into the top-up / withdrawal dialog and submits it. */
    private static void enterAmount(String amount) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.etdAmountEntry)).setText(amount);
        d.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void issuanceRefusesAWrongEmailThenIssuesTheSwipedCard() {
        Prepaid_Issuance issuance = fromMenu(home(), "Prepaid/Issuance", Prepaid_Issuance.class);
        type(issuance, R.id.etdMobile, "9812345678");
        type(issuance, R.id.etdFirstName, "Meera");
        type(issuance, R.id.etdLastName, "Iyer");
        type(issuance, R.id.etdEmail, "meera.example.com");
        click(issuance, R.id.btnCreate);
        waitForDialogText("Enter valid email ID !");
        assertNull(shadowOf(issuance).getNextStartedActivity());

        type(issuance, R.id.etdEmail, "meera@example.com");
        click(issuance, R.id.btnCreate);
        swipe(issuance, "prepaid_new");
        waitForDialogText("Card issued successfully!");
    }

    @Test
    public void topUpThenBalanceEnquiryShowsTheNewBalance() {
        HomeScreen_prepaid topUp = fromMenu(home(), "Prepaid/TopUp", HomeScreen_prepaid.class);
        enterAmount("100.00");
        swipe(topUp, "prepaid_topup");
        String shown = waitForDialogText("Top Up of Rs:100.00 is successful!");
        assertTrue(shown, shown.contains("350.00"));

        HomeScreen_prepaid balance = fromMenu(home(), "Prepaid/Balance Enquiry", HomeScreen_prepaid.class);
        swipe(balance, "prepaid_topup");
        waitForDialogText("Your current balance is  Rs:350.00");
    }

    @Test
    public void withdrawalWithinTheBalanceIsPaidAndOneOverItDeclined() {
        HomeScreen_prepaid withdraw = fromMenu(home(), "Prepaid/Withdrawal", HomeScreen_prepaid.class);
        enterAmount("200.00");
        swipe(withdraw, "prepaid_withdraw");
        String shown = waitForDialogText("Withdrawal of Rs:200.00 is successful!");
        assertTrue(shown, shown.contains("300.00"));

        click(withdraw, R.id.llWithdrawl);
        enterAmount("1000.00");
        swipe(withdraw, "prepaid_withdraw");
        shown = waitForDialogText("Insufficient balance");
        assertTrue(shown, shown.contains("Failed!"));
    }

    @Test
    @Config(qualifiers = "de")
    public void aCommaLocaleRefusesAZeroTopUpAndSendsTheAmountWithADot() {
        HomeScreen_prepaid topUp = fromMenu(home(), "Prepaid/TopUp", HomeScreen_prepaid.class);
        Dialog entry = ShadowDialog.getLatestDialog();
        enterAmount("0,00");
        waitForDialogText("Enter valid amount");
        assertNull(shadowOf(topUp).getNextStartedActivity());
        assertTrue(entry.isShowing());

        ((TextView) entry.findViewById(R.id.etdAmountEntry)).setText("100,00");
        entry.findViewById(R.id.btnSubmit).performClick();
        swipe(topUp, "prepaid_topup");
        waitForDialogText("Top Up of Rs:100,00 is successful!");
        // the same amount back, so the card keeps its balance for the other cases
        click(topUp, R.id.llWithdrawl);
        enterAmount("100,00");
        swipe(topUp, "prepaid_topup");
        waitForDialogText("Withdrawal of Rs:100,00 is successful!");
    }
}
