/*
 * Holds a Context and, on each isConnectingToInternet call, asks
 * BasicFunctions.isInternetAvailable afresh; nothing is cached between calls.
 */
package com.selneno.utils;

import android.content.Context;

import com.velneza.functions.BasicFunctions;

/**
 * Whether the device has a connected network.
 */
public class ConnectionDetector {
    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        return BasicFunctions.isInternetAvailable(context);
    }
}
