package com.telrero;

import android.app.Activity;
import android.content.Intent;
import android.os.ConditionVariable;

import com.telrero.view.ConsumeActivity;

/**
 * The outcome of the last PIN entry (ConsumeActivity), shared by the card screen and the kernels:
 * the encrypted PIN block and its DUKPT KSN (hex), whether the entry was cancelled ("YES"), and
 * whether the PIN was one for the card to check offline ("YES"). A chip kernel that needs a PIN
 * asks for it with enterPin, which waits for the PIN screen.
 */
public class GetPinEmv {

    private static final GetPinEmv instance = new GetPinEmv();

    private final ConditionVariable pinScreenOpen = new ConditionVariable(true);
    private volatile String pinData;
    private volatile String ksnData;
    private volatile String isCancle;
    private volatile String isOfflineTransaction;

    public static GetPinEmv getInstance() {
        return instance;
    }

    /** Forgets the last PIN entry; a transaction starts with this. */
    public void clear() {
        pinData = "";
        ksnData = "";
        isCancle = "";
        isOfflineTransaction = "";
    }

    /**
     * Opens the PIN screen for the card and blocks the calling (kernel) thread until it closes;
     * the outcome is then in this object. Not for the main thread.
     */
    public void enterPin(Activity activity, String pan, String amount, boolean isOnlinePin) {
        pinScreenOpen.close();
        Intent intent = new Intent(activity, ConsumeActivity.class);
        intent.putExtra("isOnlinePin", isOnlinePin ? 1 : 0);
        intent.putExtra("offlinePinLeftTimes", 0);
        intent.putExtra("amount", amount);
        intent.putExtra("pan", pan);
        activity.startActivity(intent);
        pinScreenOpen.block();
    }

    /** Called by the PIN screen when it closes (PIN entered or cancelled). */
    public void pinScreenClosed() {
        pinScreenOpen.open();
    }

    public String getIsCancle() {
        return isCancle;
    }

    public void setIsCancle(String isCancle) {
        this.isCancle = isCancle;
    }

    public String getPinData() {
        return pinData;
    }

    public void setPinData(String pinData) {
        this.pinData = pinData;
    }

    public String getKSNData() {
        return ksnData;
    }

    public void setKSNData(String ksnData) {
        this.ksnData = ksnData;
    }

    public String getIsOfflineTransaction() {
        return isOfflineTransaction;
    }

    public void setIsOfflineTransaction(String isOfflineTransaction) {
        this.isOfflineTransaction = isOfflineTransaction;
    }
}
