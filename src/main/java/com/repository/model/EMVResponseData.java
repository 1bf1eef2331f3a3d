/*
 * Holds the values gathered from one card read as a serializable bean: a set of text fields for
 * card, key and tag data plus three boolean flags, each reached only through a plain getter and
 * setter. No setter checks, trims or copies its argument, so every value is read back exactly as
 * it was stored. Each string starts as null and each flag as false until its setter runs, so
 * readers must handle unset values.
 */
package com.repository.model;

import java.io.Serializable;

public class EMVResponseData implements Serializable {
    /**
     * Kept as text like every other value here; no length or format is enforced by this class.
     */
    private String ksn;
    private String track_data;
    private String masked_pan;
    private String pin_block;
    private String cardHolderName;
    private String cardType;
    /**
     * All tag data sits in this one string; nothing here parses it, so its layout is whatever the
     * code calling setEmv_tags produces.
     */
    private String emv_tags;
    private String emv_AID;
    private String emv_TVR;
    private String emv_CVMR;
    private String emv_TSI;
    private String emvTc;
    private String emv_APPLName;
    private String emvResponseCode;
    private String issuerScriptResult;
    /**
     * Defaults to false and only changes through setFallback.
     */
    private boolean fallback;
    /**
     * Because the field keeps its is prefix, the accessor pair is isPinEntered and setPinEntered,
     * which JavaBeans tooling maps to a property named pinEntered rather than isPinEntered.
     */
    private boolean isPinEntered;
    /**
     * Same naming pattern as isPinEntered: the accessors are isIssuerScriptWrite and
     * setIssuerScriptWrite, and the flag starts as false.
     */
    private boolean isIssuerScriptWrite;

    public String getIssuerScriptResult() {
        return issuerScriptResult;
    }

    public void setIssuerScriptResult(String issuerScriptResult) {
        this.issuerScriptResult = issuerScriptResult;
    }

    public boolean isIssuerScriptWrite() {
        return isIssuerScriptWrite;
    }

    public void setIssuerScriptWrite(boolean issuerScriptWrite) {
        isIssuerScriptWrite = issuerScriptWrite;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getTrack_data() {
        return track_data;
    }

    public void setTrack_data(String track_data) {
        this.track_data = track_data;
    }

    public String getMasked_pan() {
        return masked_pan;
    }

    public void setMasked_pan(String masked_pan) {
        this.masked_pan = masked_pan;
    }

    public String getPin_block() {
        return pin_block;
    }

    public void setPin_block(String pin_block) {
        this.pin_block = pin_block;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getEmv_tags() {
        return emv_tags;
    }

    public void setEmv_tags(String emv_tags) {
        this.emv_tags = emv_tags;
    }

    public String getEmv_AID() {
        return emv_AID;
    }

    public void setEmv_AID(String emv_AID) {
        this.emv_AID = emv_AID;
    }

    public String getEmv_TVR() {
        return emv_TVR;
    }

    public void setEmv_TVR(String emv_TVR) {
        this.emv_TVR = emv_TVR;
    }

    public String getEmv_CVMR() {
        return emv_CVMR;
    }

    public void setEmv_CVMR(String emv_CVMR) {
        this.emv_CVMR = emv_CVMR;
    }

    public String getEmv_TSI() {
        return emv_TSI;
    }

    public void setEmv_TSI(String emv_TSI) {
        this.emv_TSI = emv_TSI;
    }

    public String getEmvTc() {
        return emvTc;
    }

    public void setEmvTc(String emvTc) {
        this.emvTc = emvTc;
    }

    public String getEmv_APPLName() {
        return emv_APPLName;
    }

    public void setEmv_APPLName(String emv_APPLName) {
        this.emv_APPLName = emv_APPLName;
    }

    public boolean isPinEntered() {
        return isPinEntered;
    }

    public void setPinEntered(boolean pinEntered) {
        isPinEntered = pinEntered;
    }

    public String getEmvResponseCode() {
        return emvResponseCode;
    }

    public void setEmvResponseCode(String emvResponseCode) {
        this.emvResponseCode = emvResponseCode;
    }
}
