package com.telrero.pay.trans.callback;

import android.content.Context;

import com.telrero.device.Device;

/**
 * What a contactless kernel tells the card screen while it runs: that it has read the card, which
 * the terminal answers with a beep so the card can be taken away.
 */
public class TradeCallback {

    /**
     * context is the card screen and nfcStatus its NFCSTATUS extra; the kernels' prompts here
     * need neither (the card search already leaves contactless out when NFCSTATUS is "NO").
     */
    public TradeCallback(Context context, String nfcStatus) {
    }

    /** The kernel has read everything it needs from the card. */
    public void onReadCardOver() {
        Device.beepPromt();
    }
}
