package com.repository.service_callback;

import com.repository.model.SaleResponseData;

import java.util.ArrayList;

/**
 * Receives the host's reply to a sale-type request (SaleCashTransactionRequest), on the main
 * thread. isSuccess means a reply was received and parsed, not that it was approved.
 */
public interface SaleResponseCallBack {
    void saleResponseCallBack(ArrayList<SaleResponseData> saleResponseArrayList, boolean isSuccess);
}
