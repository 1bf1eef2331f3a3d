package com.telrero.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pax.dal.IPed;
import com.pax.dal.entity.DUKPTResult;
import com.pax.dal.entity.EDUKPTDesMode;
import com.pax.dal.exceptions.PedDevException;
import com.selneno.utils.SaveUtils;
import com.telrero.GetPinEmv;
import com.telrero.utils.HexUtil;
import com.telrero.utils.ToastUtil;
import com.zalnetor.R;

/**
 * PIN entry. Shows the amount and the masked card number; OK turns the PIN into an ISO 9564
 * format 0 PIN block, encrypts it in the PIN pad with the PIN key of the DUKPT group the card
 * screen uses (3 when the DUKPTFLAG preference is "0", else 1; the KSN is stepped first) and
 * leaves it, with its KSN, in GetPinEmv; Cancel (or Back) marks the entry cancelled there.
 * Either way the screen finishes with RESULT_OK / RESULT_CANCELED.
 * Extras: "amount", "pan", "isOnlinePin" (1 online, 0 for the card to check offline), and
 * "offlinePinLeftTimes", "result", "cvmtype" from the callers.
 */
public class ConsumeActivity extends AppCompatActivity implements View.OnClickListener {

    private static final byte PIN_KEY = 0;

    private EditText edtPin;
    private String pan;
    private boolean onlinePin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume);
        Intent intent = getIntent();
        pan = intent.getStringExtra("pan");
        onlinePin = intent.getIntExtra("isOnlinePin", 1) == 1;
        ((TextView) findViewById(R.id.tvPinAmount)).setText(intent.getStringExtra("amount"));
        ((TextView) findViewById(R.id.tvPinPan)).setText(
                pan == null || pan.length() < 10 ? pan : HexUtil.maskString(pan, 6, pan.length() - 4, '*'));
        edtPin = (EditText) findViewById(R.id.edtPin);
        ((Button) findViewById(R.id.btnPinOk)).setOnClickListener(this);
        ((Button) findViewById(R.id.btnPinCancel)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnPinOk) {
            confirm();
        } else {
            cancel();
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void confirm() {
        String pin = edtPin.getText().toString();
        if (!pin.matches("\\d{4,12}")) {
            ToastUtil.showToast(this, getString(R.string.pin_length));
            return;
        }
        byte group = "0".equalsIgnoreCase(SaveUtils.getData("PREFERENCE", this, "DUKPTFLAG", "1")) ? (byte) 3 : (byte) 1;
        DUKPTResult result;
        try {
            IPed ped = DeviceImplNeptune.getInstance().getPed();
            ped.incDUKPTKsn(group);
            result = ped.calcDUKPTDes(group, PIN_KEY, null, pinBlock(pin, pan), EDUKPTDesMode.ECB_ENCRYPTION);
        } catch (PedDevException e) {
            ToastUtil.showToast(this, getString(R.string.pin_no_key));
            return;
        }
        GetPinEmv pinEmv = GetPinEmv.getInstance();
        pinEmv.setPinData(HexUtil.byteArrayToHexString(result.getResult()));
        pinEmv.setKSNData(HexUtil.byteArrayToHexString(result.getKsn()));
        pinEmv.setIsOfflineTransaction(onlinePin ? "" : "YES");
        pinEmv.setIsCancle("NO");
        close(RESULT_OK);
    }

    private void cancel() {
        GetPinEmv pinEmv = GetPinEmv.getInstance();
        pinEmv.setPinData("");
        pinEmv.setKSNData("");
        pinEmv.setIsCancle("YES");
        close(RESULT_CANCELED);
    }

    private void close(int resultCode) {
        setResult(resultCode);
        GetPinEmv.getInstance().pinScreenClosed();
        finish();
    }

    /**
     * ISO 9564 format 0: "0", the PIN length, the PIN, F padding (16 hex digits), XOR "0000" and
     * the 12 rightmost PAN digits without the check digit.
     */
    static byte[] pinBlock(String pin, String pan) {
        String pinField = ("0" + Integer.toHexString(pin.length()) + pin + "FFFFFFFFFFFFFF").substring(0, 16);
        String digits = pan == null ? "" : pan.replaceAll("\\D", "");
        digits = digits.isEmpty() ? "" : digits.substring(0, digits.length() - 1);
        while (digits.length() < 12) {
            digits = "0" + digits;
        }
        String panField = "0000" + digits.substring(digits.length() - 12);
        byte[] a = HexUtil.hexStringToByteArray(pinField);
        byte[] b = HexUtil.hexStringToByteArray(panField);
        for (int i = 0; i < 8; i++) {
            a[i] ^= b[i];
        }
        return a;
    }
}
