package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.interfaces.CashAtPOSActivity;
import com.interfaces.ClsMiddleWare;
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
        Login login = LoginTest.loginAs("10000002", "100000000000002");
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

    @Test
    public void saleWithoutTipIsApprovedAndTheReceiptComesBack() throws Exception {
        CallingApp app = callingApp();
        new ClsMiddleWare(app);
        Intent mIntent = new Intent(app, InitiatePaymentActivity.class);
        mIntent.putExtra("Amount", "150.00");
        mIntent.putExtra("Tip", "");
        mIntent.putExtra("Extra", "");
        mIntent.putExtra("terminal_id", "10000002");
        mIntent.putExtra("merchant_id", "100000000000002");
        mIntent.putExtra("AddPrivateDataPrint", "");
        app.startActivityForResult(mIntent, 102);

        Intent payIntent = nextStarted(app);
        assertEquals(InitiatePaymentActivity.class.getName(), payIntent.getComponent().getClassName());
        InitiatePaymentActivity pay = launch(InitiatePaymentActivity.class, payIntent);
        Intent forCard = nextStarted(pay);
        assertEquals(EnumTransactionList.SALE.ordinal(), forCard.getIntExtra("CallFrom", -1));
        assertEquals("150.00", forCard.getStringExtra("amount"));
        readCard(pay, forCard, "swipe", "1234");

        Intent question = nextStarted(pay);
        assertEquals(SendReceiptToCustomer.class.getName(), question.getComponent().getClassName());
        printReceipt(question);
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
        new ClsMiddleWare(app);
        Intent miniatm = new Intent(app, CashAtPOSActivity.class);
        miniatm.putExtra("additional_data", "");
        miniatm.putExtra("amount", "500.00");
        miniatm.putExtra("tip", "0");
        app.startActivity(miniatm);

        CashAtPOSActivity cash = launch(CashAtPOSActivity.class, nextStarted(app));
        Intent forCard = nextStarted(cash);
        assertEquals(EnumTransactionList.COP.ordinal(), forCard.getIntExtra("CallFrom", -1));
        readCard(cash, forCard, "swipe", "1234");
        printReceipt(nextStarted(cash));
        waitUntil(() -> !app.successes.isEmpty());
        JSONObject receipt = new JSONObject(app.successes.get(0));
        assertEquals("CashAtPOS", receipt.getString("transaction"));
        assertEquals("500.00", receipt.getString("amount"));

        miniatm.putExtra("amount", "250.00");
        app.startActivity(miniatm);
        cash = launch(CashAtPOSActivity.class, nextStarted(app));
        assertEquals(Arrays.asList(cash.getString(R.string.amount_multiples_100)), app.errors);
        assertTrue(cash.isFinishing());
        assertNull(shadowOf(cash).getNextStartedActivity());
    }
}
