/*
 * Holds one beneficiary as eight strings: name, mobile number, MMID, account number, IFSC code,
 * transaction type, and two values kept for the pay and delete controls. The constructor fills all
 * eight in that order, and each field has a getter and setter that store or return the reference
 * as given, with no checks, so null and empty strings pass through unchanged.
 */
package com.selneno.utils;

public class Beneficiary {

    /**
     * Fields have package access, so other classes in com.selneno.utils can read or change them
     * directly without going through the setters.
     */
    String BeneficaryName;
    String BeneficaryMobile;

    String BeneficaryMMID;
    String BeneficaryAccount;
    String BeneficaryIFSCCode;
    String txntype;
    String PayButton;
    String BenDelete;


    /**
     * All eight parameters are strings, so swapping two arguments still compiles; callers must
     * follow the field order exactly.
     */
    public Beneficiary(String beneficaryName, String beneficaryMobile, String beneficaryMMID, String beneficaryAccount, String beneficaryIFSCCode, String txntype, String payButton, String benDelete) {
        BeneficaryName = beneficaryName;
        BeneficaryMobile = beneficaryMobile;
        BeneficaryMMID = beneficaryMMID;
        BeneficaryAccount = beneficaryAccount;
        BeneficaryIFSCCode = beneficaryIFSCCode;
        this.txntype = txntype;
        PayButton = payButton;
        BenDelete = benDelete;
    }


    public void setBeneficaryName(String beneficaryName) {
        BeneficaryName = beneficaryName;
    }

    public void setBeneficaryMobile(String beneficaryMobile) {
        BeneficaryMobile = beneficaryMobile;
    }

    public void setBeneficaryMMID(String beneficaryMMID) {
        BeneficaryMMID = beneficaryMMID;
    }

    public void setBeneficaryAccount(String beneficaryAccount) {
        BeneficaryAccount = beneficaryAccount;
    }

    public void setBeneficaryIFSCCode(String beneficaryIFSCCode) {
        BeneficaryIFSCCode = beneficaryIFSCCode;
    }

    public void setTxntype(String txntype) {
        this.txntype = txntype;
    }

    public void setPayButton(String payButton) {
        PayButton = payButton;
    }

    public void setBenDelete(String benDelete) {
        BenDelete = benDelete;
    }

    public String getBeneficaryMobile() {
        return BeneficaryMobile;
    }

    public String getBeneficaryName() {
        return BeneficaryName;
    }

    public String getBeneficaryMMID() {
        return BeneficaryMMID;
    }

    public String getBeneficaryAccount() {
        return BeneficaryAccount;
    }

    public String getBeneficaryIFSCCode() {
        return BeneficaryIFSCCode;
    }

    public String getTxntype() {
        return txntype;
    }

    public String getPayButton() {
        return PayButton;
    }

    public String getBenDelete() {
        return BenDelete;
    }
}
