/*
 * Holds the result that GetVoidDetails builds from its reply: it always sets req_response and
 * isProperTxnResult, but sets responseCode only when the code is "1".
 */
package com.repository.model;

import java.io.Serializable;

public class VoidResponseData implements Serializable {
    private String req_response;
    /**
     * Independent of isProperTxnResult; both start as false.
     */
    private boolean isSuccess;
    private boolean isProperTxnResult;
    private String responseCode;

    public boolean isProperTxnResult() {
        return isProperTxnResult;
    }

    public void setProperTxnResult(boolean properTxnResult) {
        isProperTxnResult = properTxnResult;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getReq_response() {
        return req_response;
    }

    public void setReq_response(String req_response) {
        this.req_response = req_response;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }
}
