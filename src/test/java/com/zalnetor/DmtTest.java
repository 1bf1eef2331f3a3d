/*
 * Drives the money-transfer screens of ActivityHomeScreen, which openDmt reaches after a login,
 * with each flow working on one ViewPager page. Sender is page 1, Beneficiary page 2 and
 * Transaction page 0, found through page, and the page-level type, click and text helpers act on
 * views inside it. Dialogs are always taken as ShadowDialog's latest. Outcomes are checked on
 * screen and also by calling the remittance service directly with remittance, which likewise sets
 * up senders and beneficiaries without the forms. dmtUser supplies the ids the login stored, and
 * OTPs are read back from a system property named after the mobile number.
 */
package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selneno.main.ActivityAboutUsScreen;
import com.selneno.main.ActivityHomeScreen;
import com.selneno.utils.HttpClientConstant;
import com.selneno.utils.SaveUtils;

import java.math.BigDecimal;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Money transfer (DMT) from the main menu's DMT entries: senders, beneficiaries, transfers and the
 * retailer's balance, against the back-end stand-in's remittance service.
 */
public class DmtTest extends AppTest {

    /** Logs in on terminal 10000002 and opens the DMT entry ("Transaction", "Sender", "Beneficiary"). */
    private static ActivityHomeScreen openDmt(String entry) {
        HomeScreen home = launch(HomeScreen.class, logIn(TID, MID, "Pass@123"));
        home.open("DMT/DMT-" + entry);
        // The DMT home is built from the Intent the main menu started, and the page it opens on
        // depends on the entry chosen.
        return launch(ActivityHomeScreen.class, nextStarted(home, ActivityHomeScreen.class));
    }

    private static View page(ActivityHomeScreen dmt, int position) {
        // The pager must already sit on the expected position. The fragment is then polled by the
        // tag FragmentPagerAdapter gives it, android:switcher:<pager id>:<position>, until it
        // exists and has a view.
        assertEquals(position, ((ViewPager) dmt.findViewById(R.id.pager)).getCurrentItem());
        // The one-element array lets the lambda hand back the fragment it found.
        Fragment[] f = new Fragment[1];
        waitUntil(() -> (f[0] = dmt.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)) != null && f[0].getView() != null);
        return f[0].getView();
    }

    /**
     * These overloads look views up inside one pager page rather than in the whole activity.
     */
    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
    }

    /**
     * Acts on whatever dialog is latest, so it must be called only after the wanted dialog has
     * appeared.
     */
    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static void pick(ListView list, int position) {
        // The row view is built from the adapter and passed in, so item listeners that read the
        // clicked view get one and not null.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The OTP sent to the mobile, once the screen has taken the reply (its progress dialog closed). */
    private static String otpSentTo(String mobile) {
        String[] otp = new String[1];
        // Both conditions are polled together: the property for this mobile must be set and the
        // latest dialog must no longer be showing.
        waitUntil(() -> (otp[0] = System.getProperty("backend.stub.dmt.otp." + mobile)) != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return otp[0];
    }

    private static String dmtUser(String key) {
        // Reads from the PREFERENCE store of the application context and gives null when the key
        // is absent.
        return SaveUtils.getData("PREFERENCE", RuntimeEnvironment.getApplication(), key, null);
    }

    /** A remittance call through the app's own SOAP client, as the logged-in retailer. */
    private static String remittance(String data, String method) {
        // Builds a fresh client for each call and returns the raw reply text, which the tests
        // compare whole or split on "|".
        return new HttpClientConstant().getDataFromUrl(data, method);
    }

    private static void registerSender(String mobile, String name) {
        // The pipe-separated fields start with the stored SID, DID and RID and end with
        // LOGIN_CODE, with fixed address and KYC values (PAN ABCDE1234F, VoterID VOT1234567) in
        // between. The reply must be exactly "Success|".
        assertEquals("Success|", remittance(dmtUser("SID") + "|" + dmtUser("DID") + "|" + dmtUser("RID") + "|" + mobile
                + "|" + name + "|1 Main Road|Near Park|Pune|Maharashtra|411001|PHONE|sender@example.com|FAXNO|PAN|ABCDE1234F|VoterID|VOT1234567|"
                + dmtUser("LOGIN_CODE"), "RemitterRegistration"));
    }

    /** Types an OTP other than the one sent and submits it while the OTP check gets no reply. */
    private static void submitWrongOtpWithNoReply(View sender, String otp) {
        // Only validateOtp goes unanswered, and the finally block clears the property even if the
        // wait fails, so later calls get replies.
        System.setProperty("backend.noReply", "validateOtp");
        try {
            // Whichever of 1111 and 2222 differs from the real OTP is typed, so the code entered
            // is never the one sent.
            type(sender, R.id.etdEnterOTP, otp.equals("1111") ? "2222" : "1111");
            click(sender, R.id.btnSubmitOtp);
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty("backend.noReply");
        }
    }

    private static void fillSender(View sender, String mobile, boolean secondKyc) {
        type(sender, R.id.etdMobile, mobile);
        type(sender, R.id.etname, "Asha Verma");
        // KYC 1 always takes the first row of the operator list. KYC 2 takes the second row only
        // when secondKyc is set, which lets a test submit without it.
        click(sender, R.id.kycOneView);
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listOfOperators), 0);
        if (secondKyc) {
            click(sender, R.id.KycTwoView);
            pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listOfOperators), 1);
        }
        // Both KYC numbers are typed even when no second KYC type was picked.
        type(sender, R.id.etkyc1, "ABCDE1234F");
        type(sender, R.id.etkyc2, "VOT1234567");
        type(sender, R.id.etadd1, "1 Main Road");
        type(sender, R.id.etadd2, "Near Park");
        type(sender, R.id.etpincode, "411001");
        type(sender, R.id.etcity, "Pune");
        type(sender, R.id.state, "Maharashtra");
        type(sender, R.id.etdEmailId, "asha@example.com");
    }

    @Test
    public void senderIsRegisteredWithOtpAndTheSameMobileIsRefused() {
        ActivityHomeScreen dmt = openDmt("Sender");
        View sender = page(dmt, 1);
        // "98" plus the first eight digits of nanoTime makes a ten-digit mobile; each test uses
        // its own two-digit prefix.
        String mobile = "98" + String.valueOf(System.nanoTime()).substring(0, 8);
        fillSender(sender, mobile, false);
        click(sender, R.id.btnSubmit);
        // KYC 2 not chosen: the registration form's own KYC is checked
        waitForDialogText("Select KYC 2");
        fillSender(sender, mobile, true);
        click(sender, R.id.btnSubmit);
        // The confirmation dialog shows the entered details, the email among them, before the OTP
        // is asked for.
        waitForDialogText("asha@example.com");
        clickInDialog(R.id.txtConfirm);

        String otp = otpSentTo(mobile);
        waitUntil(() -> sender.findViewById(R.id.includeOtp).getVisibility() == View.VISIBLE);
        // the OTP check gets no reply: the OTP screen stays
        submitWrongOtpWithNoReply(sender, otp);
        // After the unanswered check the OTP panel is still visible, and the real OTP typed next
        // registers the sender.
        assertEquals(View.VISIBLE, sender.findViewById(R.id.includeOtp).getVisibility());
        type(sender, R.id.etdEnterOTP, otp);
        click(sender, R.id.btnSubmitOtp);
        String registered = waitForDialogText("Sender Registered");
        assertTrue(registered, registered.contains(": Asha Verma") && registered.contains(": " + mobile));
        clickInDialog(R.id.Done);
        // Done clears the form, so the mobile field is empty again.
        assertEquals("", text(sender, R.id.etdMobile));
        // The saved record must hold the KYC 1 number typed into the form.
        assertTrue(remittance(mobile, "ViewRemitterDetails").contains("\"ProofNo\":\"ABCDE1234F\""));

        // the same mobile again
        fillSender(sender, mobile, true);
        click(sender, R.id.btnSubmit);
        waitForDialogText("asha@example.com");
        clickInDialog(R.id.txtConfirm);
        // Registering the same mobile again ends in a toast, and the OTP panel is not shown.
        waitUntil(() -> "Mobile Number already exits".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, sender.findViewById(R.id.includeOtp).getVisibility());
    }

    @Test
    public void aNextSenderIsNotRegisteredWhenItsOtpCheckGetsNoReply() {
        ActivityHomeScreen dmt = openDmt("Sender");
        View sender = page(dmt, 1);
        String first = "94" + String.valueOf(System.nanoTime()).substring(0, 8);
        fillSender(sender, first, true);
        click(sender, R.id.btnSubmit);
        waitForDialogText("asha@example.com");
        clickInDialog(R.id.txtConfirm);
        type(sender, R.id.etdEnterOTP, otpSentTo(first));
        click(sender, R.id.btnSubmitOtp);
        waitForDialogText("Sender Registered");
        clickInDialog(R.id.Done);

        // the next sender's OTP check gets no reply: the first check's "00" does not register it
        String next = "93" + String.valueOf(System.nanoTime()).substring(0, 8);
        fillSender(sender, next, true);
        click(sender, R.id.btnSubmit);
        waitForDialogText("asha@example.com");
        clickInDialog(R.id.txtConfirm);
        String otp = otpSentTo(next);
        submitWrongOtpWithNoReply(sender, otp);
        assertEquals(View.VISIBLE, sender.findViewById(R.id.includeOtp).getVisibility());
        // The service still has no record of the second mobile.
        assertEquals("Invalid mobile number!", remittance(next, "ViewRemitterDetails"));
    }

    @Test
    public void senderDetailsAreFetchedChangedAndSaved() {
        ActivityHomeScreen dmt = openDmt("Sender");
        View sender = page(dmt, 1);
        String mobile = "97" + String.valueOf(System.nanoTime()).substring(0, 8);
        // The sender is registered through the service, not the form, and then fetched by mobile
        // from the modify view.
        registerSender(mobile, "Ravi Shah");

        click(sender, R.id.rbmodify);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.etsenupdate)).setText(mobile);
        edit.findViewById(R.id.txtConfirm).performClick();
        // The fetch counts as done once the name field holds the registered name; the KYC type and
        // pincode come from the values registerSender sent.
        waitUntil(() -> "Ravi Shah".equals(text(sender, R.id.etuName)));
        assertEquals(mobile, text(sender, R.id.etuMobile));
        assertEquals("PAN", text(sender, R.id.txtukyc1));
        assertEquals("411001", text(sender, R.id.etupincode));

        type(sender, R.id.etuadd1, "22 Lake View");
        type(sender, R.id.etucity, "Nashik");
        click(sender, R.id.btnuSubmit);
        waitForDialogText("Sender Update");
        clickInDialog(R.id.txtConfirm);
        waitUntil(() -> "Sender Updated".equals(ShadowToast.getTextOfLatestToast()));
        String saved = remittance(mobile, "ViewRemitterDetails");
        assertTrue(saved, saved.contains("\"RemAddress1\":\"22 Lake View\"") && saved.contains("\"remCity\":\"Nashik\""));
    }

    @Test
    public void beneficiaryIsLookedUpRegisteredWithOtpAndDeleted() {
        ActivityHomeScreen dmt = openDmt("Beneficiary");
        View ben = page(dmt, 2);
        String mobile = "96" + String.valueOf(System.nanoTime()).substring(0, 8);
        registerSender(mobile, "Meera Iyer");

        type(ben, R.id.ActvSenMobile, mobile);
        // Submitting the sender's mobile shows the registration section of the beneficiary page.
        click(ben, R.id.btnSubmitnew);
        assertEquals(View.VISIBLE, ben.findViewById(R.id.includerbberegistration).getVisibility());
        type(ben, R.id.etbenbankaccno, "123456789012");
        type(ben, R.id.etbenifsc, "SBIN0001234");
        type(ben, R.id.etRemark, "rent");
        // no name: the bank is asked for the account holder's name
        click(ben, R.id.btnSubmit);
        clickInDialog(R.id.txtConfirm);
        // Ravi Kumar is the name the service returns for this account and IFSC.
        waitUntil(() -> "Ravi Kumar".equals(text(ben, R.id.etbname)));

        // The second submit, now with a name, asks for the OTP.
        click(ben, R.id.btnSubmit);
        type(ben, R.id.etdEnterOTP, otpSentTo(mobile));
        click(ben, R.id.btnSubmitOtp);
        waitForDialogText("Confirm Beneficiary");
        // its X closes it; a new OTP brings it back
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancelDialogView).performClick();
        assertTrue(!confirm.isShowing());
        // The first OTP's property is cleared so otpSentTo waits for the resent OTP and does not
        // read the old one.
        System.clearProperty("backend.stub.dmt.otp." + mobile);
        click(ben, R.id.txtResendOtp);
        type(ben, R.id.etdEnterOTP, otpSentTo(mobile));
        click(ben, R.id.btnSubmitOtp);
        waitForDialogText("Confirm Beneficiary");
        clickInDialog(R.id.txtConfirm);
        // the registered dialog shows what was registered
        String registered = waitForDialogText("Beneficiary Registered");
        assertTrue(registered, registered.contains(": Ravi Kumar") && registered.contains(": 123456789012")
                && registered.contains(": " + mobile));
        clickInDialog(R.id.DoneB);
        // The service lists the beneficiary for the sender and RETAILERCODE pair.
        assertTrue(remittance(mobile + "|" + dmtUser("RETAILERCODE"), "ViewBenDetails").contains("\"BeneficaryName\":\"Ravi Kumar\""));

        click(ben, R.id.rbdelete);
        type(ben, R.id.ActvSenMobileDel, mobile);
        type(ben, R.id.ActvAccount, "123456789012");
        type(ben, R.id.ActvIFSCcode, "SBIN0001234");
        click(ben, R.id.btndelete);
        String deleted = waitForDialogText("Beneficiary Deleted");
        assertTrue(deleted, deleted.contains(": SBIN0001234"));
        // After the delete by mobile, account and IFSC, the sender has no beneficiary left.
        assertEquals("There is no beneficiary registered for this remitter.",
                remittance(mobile + "|" + dmtUser("RETAILERCODE"), "ViewBenDetails"));
    }

    @Test
    public void moneyIsSentToAPickedBeneficiaryAndTheBalanceLowered() {
        ActivityHomeScreen dmt = openDmt("Transaction");
        View txn = page(dmt, 0);
        String mobile = "95" + String.valueOf(System.nanoTime()).substring(0, 8);
        registerSender(mobile, "Kiran Rao");
        // The beneficiary is set up through BeneficiaryRegistration, and its account 987654321098
        // is what the first list row shows next.
        assertEquals("Success|Beneficiary registered", remittance(dmtUser("SID") + "|" + dmtUser("DID") + "|"
                + dmtUser("RID") + "|" + mobile + "|MMID|SenderName|B_Mobile_N|BMMID|Asha Patel|987654321098|HDFC0000456|Process|"
                + dmtUser("USERNAME") + "|true|family", "BeneficiaryRegistration"));
        // The balance is the first pipe field of GetAvailableBalance, held as a BigDecimal so the
        // charge arithmetic below stays exact.
        BigDecimal before = new BigDecimal(remittance("Retailer|" + dmtUser("RID"), "GetAvailableBalance").split("\\|")[0]);

        type(txn, R.id.ettxnSenMobNo, mobile);
        click(txn, R.id.btnNext);
        waitUntil(() -> txn.findViewById(R.id.includeTxnView).getVisibility() == View.VISIBLE);
        pick((ListView) txn.findViewById(R.id.listtransactionben), 0);
        assertEquals(": 987654321098", text(txn, R.id.etaccno));
        // back on the amount page returns to the list and keeps the sender
        txn.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, txn.findViewById(R.id.includeTxnView).getVisibility());
        assertEquals(mobile, text(txn, R.id.ettxnSenMobNo));
        pick((ListView) txn.findViewById(R.id.listtransactionben), 0);

        // no amount: refused before any fee is asked for
        type(txn, R.id.etRemark, "school fees");
        click(txn, R.id.txtConfirmamt);
        // The refusal dialog appears without waiting, so the check happens before any fee call.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please enter Amount"));

        type(txn, R.id.ettxnamt, "1000");
        click(txn, R.id.txtConfirmamt);
        String fees = waitForDialogText("Confirm Transfer");
        // 1 % processing fee (10.00), 18 % tax on it (1.80) and the IMPS charge (5.00)
        assertTrue(fees, fees.contains(": 16.80") && fees.contains(": 10.00") && fees.contains(": 1.80"));
        clickInDialog(R.id.txtConfirm);
        String receipt = waitForDialogText("Transfer Done");
        assertTrue(receipt, receipt.contains(" : Kiran Rao") && receipt.contains(" : Asha Patel")
                && receipt.contains(" : 1000.00") && receipt.contains(" : DMT"));
        // Expected balance is the earlier balance less 1000.00 plus 16.80 in charges, so 1016.80.
        // toPlainString turns it into text with no exponent for comparison with the screen and the
        // service.
        String after = before.subtract(new BigDecimal("1016.80")).toPlainString();
        // Both the DMT home's header and the service must report the lowered balance.
        assertEquals(after, text(dmt.getWindow().getDecorView(), R.id.txtBalanceRs));
        assertEquals(after, remittance("Retailer|" + dmtUser("RID"), "GetAvailableBalance").split("\\|")[0]);
    }

    @Test
    public void balanceIsRefreshedTheProfileSavedAndAboutUsOpens() {
        ActivityHomeScreen dmt = openDmt("Transaction");
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("10000002", text(dmt.getWindow().getDecorView(), R.id.txtUserName));
        // txtAddMoney refreshes the header balance, which must match the service's value and also
        // be saved under Balance.
        dmt.findViewById(R.id.txtAddMoney).performClick();
        String balance = remittance("Retailer|" + dmtUser("RID"), "GetAvailableBalance").split("\\|")[0];
        waitUntil(() -> balance.equals(text(dmt.getWindow().getDecorView(), R.id.txtBalanceRs)));
        assertEquals(balance, SaveUtils.getRetBal("PREFERENCE", app, "Balance", null));

        ListView menu = dmt.findViewById(R.id.dmtMenu);
        // Menu row 3 starts the about screen, whose text must carry the support address.
        pick(menu, 3);
        Intent about = nextStarted(dmt);
        assertEquals(ActivityAboutUsScreen.class.getName(), about.getComponent().getClassName());
        assertTrue(texts(launch(ActivityAboutUsScreen.class, about).getWindow().getDecorView()).contains("support@company.example"));

        dmt.findViewById(R.id.buttonSetting).performClick();
        // Opening the account view from settings saves the retailer's name and mobile under
        // RetName and RetMob and finishes the DMT home.
        dmt.findViewById(R.id.txtAccount).performClick();
        waitUntil(() -> "Test Merchant Two".equals(SaveUtils.getData("PREFERENCE", app, "RetName", null)));
        assertEquals("9000000002", SaveUtils.getData("PREFERENCE", app, "RetMob", null));
        assertTrue(dmt.isFinishing());
    }

    @Test
    public void backReturnsToTheMainMenuAndSignOutToLogin() {
        ActivityHomeScreen dmt = openDmt("Beneficiary");
        page(dmt, 2);
        // Back starts HomeScreen with FLAG_ACTIVITY_CLEAR_TOP, so an existing main menu instance
        // is brought forward with the activities above it cleared.
        dmt.onBackPressed();
        Intent back = nextStarted(dmt);
        assertEquals(HomeScreen.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        dmt = openDmt("Sender");
        // Menu row 4 asks for confirmation, and its positive button starts Login and finishes the
        // DMT home.
        pick((ListView) dmt.findViewById(R.id.dmtMenu), 4);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Login.class.getName(), nextStarted(dmt).getComponent().getClassName());
        assertTrue(dmt.isFinishing());
    }
}
