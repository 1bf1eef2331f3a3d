package com.repository.service_callback;

import com.repository.model.VoidResponseData;

import java.util.ArrayList;

/**
 * Receives the host's reply to a void lookup (GetVoidDetails), on the main thread. isSuccess is
 * true when the host found the sale.
 */
public interface VoidResponseCallBack {
    void voidResponseCallBack(ArrayList<VoidResponseData> voidResponseData, boolean isSuccess);
}
