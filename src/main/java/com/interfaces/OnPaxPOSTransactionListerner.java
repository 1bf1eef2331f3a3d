package com.interfaces;

/**
 * Result of a transaction for the host app's activity that started it through ClsMiddleWare.
 */
public interface OnPaxPOSTransactionListerner {
    void OnSuccess(String result);

    void OnError(String error);
}
