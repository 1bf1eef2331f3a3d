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
import com.telrero.device.myCardReaderHelper;
import com.telrero.service.OtherDetectCard;
import com.telrero.view.ConsumeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Prepaid cards from the main menu's Prepaid entries: the card is swiped on the card screen
 * (Type 6, which hands the encrypted track back), then the back-end stand-in issues the card or
 * moves its balance (seeded cards in stubs/backend/seed.json, card files in cards/prepaid_*).
 */
public class PrepaidTest extends AppTest {
    private ServiceController<OtherDetectCard> detectCard;

    @After
    public void removeCard() {
        System.clearProperty("terminal.card");
        myCardReaderHelper.getInstance().stopPolling();
        if (detectCard != null) {
            detectCard.destroy();
            detectCard = null;
        }
    }

    /** Logs in (with the PIN pad's test keys loaded) and opens a Prepaid entry of the menu. */
    private static Intent openPrepaid(String entry) {
        Login login = LoginTest.loginAs("10000002", "100000000000002");
        click(login, R.id.loadkyes_btn);
        type(login, R.id.EPass, "Pass@123");
        click(login, R.id.BLogin);
        HomeScreen home = launch(HomeScreen.class, nextStarted(login));
        home.open("Prepaid/" + entry);
        return nextStarted(home);
    }

    /** Swipes the card on the card screen the caller opened, enters its PIN and hands the result back. */
    private void swipe(Activity caller, String card) {
        removeCard();
        Intent forCard = nextStarted(caller);
        assertEquals(SwingCardActivity.class.getName(), forCard.getComponent().getClassName());
        assertEquals(6, forCard.getIntExtra("Type", -1));
        SwingCardActivity reader = launch(SwingCardActivity.class, forCard);
        detectCard = Robolectric.buildService(OtherDetectCard.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        System.setProperty("terminal.card", getClass().getResource("/cards/" + card + ".properties").getPath());
        Intent pinScreen = nextStarted(reader);
        ConsumeActivity pad = launch(ConsumeActivity.class, pinScreen);
        type(pad, R.id.edtPin, "1234");
        click(pad, R.id.btnPinOk);
        shadowOf(reader).receiveResult(pinScreen, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        waitUntil(reader::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        shadowOf(caller).receiveResult(forCard, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
    }

    /** Types the amount into the top-up / withdrawal dialog and submits it. */
    private static void enterAmount(String amount) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.etdAmountEntry)).setText(amount);
        d.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void issuanceRefusesAWrongEmailThenIssuesTheSwipedCard() {
        Prepaid_Issuance issuance = launch(Prepaid_Issuance.class, openPrepaid("Issuance"));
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
        HomeScreen_prepaid topUp = launch(HomeScreen_prepaid.class, openPrepaid("TopUp"));
        enterAmount("100.00");
        swipe(topUp, "prepaid_topup");
        String shown = waitForDialogText("Top Up of Rs:100.00 is successful!");
        assertTrue(shown, shown.contains("350.00"));

        HomeScreen_prepaid balance = launch(HomeScreen_prepaid.class, openPrepaid("Balance Enquiry"));
        swipe(balance, "prepaid_topup");
        waitForDialogText("Your current balance is  Rs:350.00");
    }

    @Test
    public void withdrawalWithinTheBalanceIsPaidAndOneOverItDeclined() {
        HomeScreen_prepaid withdraw = launch(HomeScreen_prepaid.class, openPrepaid("Withdrawal"));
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
}
