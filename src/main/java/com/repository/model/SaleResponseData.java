/*
 * Carries the result of a sale request as a serializable bean: request_response and responsestring
 * as two separate texts, the transaction fields rrn, auth_code, batch_no, stan, date and time, and
 * an isProperTxnResult flag. Every value is set and read through a plain accessor with no parsing
 * or checks, so the code filling it decides each format. Strings start as null and the flag as
 * false.
 */
package com.repository.model;

import java.io.Serializable;

public class SaleResponseData implements Serializable {
    /**
     * Kept apart from responsestring; the two are set independently and neither is derived from
     * the other here.
     */
    private String request_response;
    private String responsestring;
    private String issuerScript;
    /**
     * Date and time are plain strings, so no calendar parsing or validation takes place on set.
     */
    private String date;
    private String time;
    private String rrn;
    private String auth_code;
    private String batch_no;
    private String stan;
    /**
     * Starts with a capital letter, which lets setInternalnal_Card assign it without this, since
     * the parameter name differs only in case.
     */
    private String Internalnal_Card;
    private String SE_Number;
    private String responseCode;
    /**
     * Accessors are isProperTxnResult and setProperTxnResult, following the same is-prefix pattern
     * as the other boolean flags.
     */
    private boolean isProperTxnResult;

    public boolean isProperTxnResult() {
        return isProperTxnResult;
    }

    public void setProperTxnResult(boolean properTxnResult) {
        isProperTxnResult = properTxnResult;
    }

    public String getRequest_response() {
        return request_response;
    }

    public void setRequest_response(String request_response) {
        this.request_response = request_response;
    }

    public String getResponsestring() {
        return responsestring;
    }

    public void setResponsestring(String responsestring) {
        this.responsestring = responsestring;
    }

    public String getIssuerScript() {
        return issuerScript;
    }

    public void setIssuerScript(String issuerScript) {
        this.issuerScript = issuerScript;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRrn() {
        return rrn;
    }

    public void setRrn(String rrn) {
        this.rrn = rrn;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public String getBatch_no() {
        return batch_no;
    }

    public void setBatch_no(String batch_no) {
        this.batch_no = batch_no;
    }

    public String getStan() {
        return stan;
    }

    public void setStan(String stan) {
        this.stan = stan;
    }

    public String getInternalnal_Card() {
        return Internalnal_Card;
    }

    public void setInternalnal_Card(String internalnal_Card) {
        Internalnal_Card = internalnal_Card;
    }

    public String getSE_Number() {
        return SE_Number;
    }

    public void setSE_Number(String SE_Number) {
        this.SE_Number = SE_Number;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }
}
