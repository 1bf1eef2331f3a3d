/*
 * Covers log-in, password reset by OTP and the admin key buttons, driving the Login screen the way
 * a user would and reading results from stored preferences, the PIN pad device and started
 * intents. logIn returns the intent Login starts on success, while loginAs returns the Login
 * screen filled in for one terminal and merchant pair. The back end answers asynchronously, so
 * failures are checked by waiting for dialog text. The last test serves a reply from a local
 * socket in two parts to check that both socket readers keep reading until the reply is complete.
 */
package com.zalnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import backend.BackendStub;

import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.exceptions.PedDevException;
import com.telrero.view.DeviceImplNeptune;
import com.velneza.functions.SaveUtils;
import com.velneza.functions.util;
import com.velneza.network.SocketConection;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Log-in, forgotten password and the admin key buttons. */
public class LoginTest extends AppTest {

    @Test
    public void goodPasswordOpensTheMenuWithTheLoginReply() {
        // The intent that opens the menu carries the parsed log-in reply as a parameters array.
        Intent menu = logIn("10000002", "100000000000002", "Pass@123");
        assertEquals(HomeScreen.class.getName(), menu.getComponent().getClassName());
        String[] parameters = menu.getStringArrayExtra("parameters");
        // The log-in reply splits into exactly 15 fields; field 7 is checked by its literal value.
        assertEquals(15, parameters.length);
        assertEquals("000007", parameters[7]);
        Context app = RuntimeEnvironment.getApplication();
        // Log-in stores the card type table and the merchant name in the PREFERENCE file, where
        // later screens and receipts read them.
        assertTrue(SaveUtils.getCardType("PREFERENCE", app, "CARD_TYPE_RESPONSE", "").contains("VISACR"));
        assertEquals("Test Merchant Two", SaveUtils.getMerchantName("PREFERENCE", app, "MERCHANTNAME", null));

        HomeScreen home = launch(HomeScreen.class, menu);
        assertTrue(texts(home.getWindow().getDecorView()).contains("Transactions"));
    }

    @Test
    public void badPasswordIsRefused() {
        Login login = loginAs("10000002", "100000000000002");
        type(login, R.id.EPass, "nope");
        click(login, R.id.BLogin);
        waitForDialogText("Invalid user name or password");
    }

    @Test
    public void forgottenPasswordIsResetByOtp() {
        Login login = loginAs("10000003", "100000000000003");
        click(login, R.id.tv_forgetPassword);
        Intent otpScreen = nextStarted(login);
        EnterOTPResetPasswordActivity reset = launch(EnterOTPResetPasswordActivity.class, otpScreen);
        // The OTP is picked so it can never match the one last issued: if that OTP was 000000 the
        // test types 111111, otherwise it types 000000.
        type(reset, R.id.edt_OTP, "000000".equals(BackendStub.lastOtp("10000003")) ? "111111" : "000000");
        click(reset, R.id.btnSubmitOTP);
        waitForDialogText("Invalid OTP");

        type(reset, R.id.edt_OTP, BackendStub.lastOtp("10000003"));
        click(reset, R.id.btnSubmitOTP);
        // OTP verification is asynchronous, so the test waits for the new-password panel to appear
        // before typing.
        waitUntil(() -> reset.findViewById(R.id.llResetPassword).getVisibility() == View.VISIBLE);
        type(reset, R.id.et_new_password, "Fresh@33");
        type(reset, R.id.et_re_enter_password, "Fresh@33");
        click(reset, R.id.btnSubmitPassword);
        assertEquals(Login.class.getName(), nextStarted(reset).getComponent().getClassName());

        // Logging in with the new password proves the reset reached the back end, not just the
        // local screen.
        assertEquals(HomeScreen.class.getName(),
                logIn("10000003", "100000000000003", "Fresh@33").getComponent().getClassName());
    }

    @Test
    public void aNewPasswordStartingWithASpaceIsRefused() {
        Login login = loginAs("10000003", "100000000000003");
        click(login, R.id.tv_forgetPassword);
        EnterOTPResetPasswordActivity reset = launch(EnterOTPResetPasswordActivity.class, nextStarted(login));
        type(reset, R.id.edt_OTP, BackendStub.lastOtp("10000003"));
        click(reset, R.id.btnSubmitOTP);
        waitUntil(() -> reset.findViewById(R.id.llResetPassword).getVisibility() == View.VISIBLE);
        // Both fields match, so the only reason for refusal is the leading space.
        type(reset, R.id.et_new_password, " Fresh@44");
        type(reset, R.id.et_re_enter_password, " Fresh@44");
        click(reset, R.id.btnSubmitPassword);
        waitForDialogText(reset.getString(R.string.new_pass_start));
        assertNull(shadowOf(reset).getNextStartedActivity());
    }

    @Test
    public void adminButtonsEraseAndLoadThePinPadKeys() throws Exception {
        Login login = loginAs("10000002", "100000000000002");
        // One 8-byte block, the DES block size, is encrypted to probe whether keys are loaded.
        byte[] block = new byte[8];
        click(login, R.id.loadkyes_btn);
        // With keys loaded, the DUKPT encryption returns a result.
        assertNotNull(DeviceImplNeptune.getInstance().getPed()
                .calcDUKPTDes((byte) 1, (byte) 1, null, block, EDUKPTDesMode.CBC_ENCRYPTION).getResult());
        click(login, R.id.erase_btn);
        try {
            // After erasing, the same call must throw PedDevException; returning normally fails
            // the test.
            DeviceImplNeptune.getInstance().getPed()
                    .calcDUKPTDes((byte) 1, (byte) 1, null, block, EDUKPTDesMode.CBC_ENCRYPTION);
            fail("keys still loaded");
        } catch (PedDevException expected) {
        }
    }

    @Test
    public void aSocketReplyInTwoPartsIsReadWhole() throws Exception {
        // A 20-character reply, sent as two 10-character halves with a 200 ms pause between them.
        String reply = "7F3AC81E90B25D4E6F01";
        // Port 0 lets the system choose a free port; the socket listens on loopback only with a
        // backlog of 2.
        try (ServerSocket host = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                // Accepts two connections, one for each call under test.
                for (int i = 0; i < 2; i++) {
                    try (Socket s = host.accept()) {
                        // The request is read before replying so the client's write completes
                        // before the reply arrives.
                        s.getInputStream().read(new byte[64]);
                        s.getOutputStream().write(reply.substring(0, 10).getBytes());
                        Thread.sleep(200);
                        s.getOutputStream().write(reply.substring(10).getBytes());
                    } catch (Exception e) {
                        // Any failure ends the server thread, and the waiting call then fails its
                        // assertion.
                        return;
                    }
                }
            }).start();
            // the session key request of log-in, then a plain socket message
            assertEquals(reply, util.getSessionkey("SSK10000002", "127.0.0.1", host.getLocalPort()));
            assertEquals(reply, SocketConection.SendData("RGN10000002", "127.0.0.1", host.getLocalPort()));
        }
    }
}
