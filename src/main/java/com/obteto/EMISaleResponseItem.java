/*
 * Holds one EMI option as a flat set of strings: the tenure values also found in Tenure, plus
 * bank_name and bankCode, with the three flag, processing fee and interest rate groups that Tenure
 * keeps in IsCs, IsCtx and IsMs spread into nine separate fields. Every accessor only reads or
 * writes its field, with no parsing or checks, so amounts and rates stay as text exactly as set
 * and unset fields stay null. There is no toString override, so logging an instance prints only
 * the default class name and hash.
 */
package com.obteto;

public class EMISaleResponseItem {

    /**
     * Fields have package access, so classes in com.obteto can read and write them without
     * the accessors.
     */
    String  type;

    String  cashbackType;
    String  bank_name;

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    /**
     * Amounts are kept as strings; a caller that needs arithmetic must parse them and handle null
     * for fields that were never set.
     */
    String  interestamount;
    String tenureCode;
    String  cashbackRate;
    String  cashbackAmount;
    String  emiamount;

    public String getIsCSFlag() {
        return isCSFlag;
    }

    public void setIsCSFlag(String isCSFlag) {
        this.isCSFlag = isCSFlag;
    }

    public String getIsCSProcessingFee() {
        return isCSProcessingFee;
    }

    public void setIsCSProcessingFee(String isCSProcessingFee) {
        this.isCSProcessingFee = isCSProcessingFee;
    }

    public String getIsCSInterestRate() {
        return isCSInterestRate;
    }

    public void setIsCSInterestRate(String isCSInterestRate) {
        this.isCSInterestRate = isCSInterestRate;
    }

    public String getIsCTXFlag() {
        return isCTXFlag;
    }

    public void setIsCTXFlag(String isCTXFlag) {
        this.isCTXFlag = isCTXFlag;
    }

    /**
     * Any mapping that binds fields by property name has to use this exact spelling, since field,
     * getter and setter all share it.
     */
    public String getIsCTXProceesingFee() {
        return isCTXProceesingFee;
    }

    public void setIsCTXProceesingFee(String isCTXProceesingFee) {
        this.isCTXProceesingFee = isCTXProceesingFee;
    }

    public String getIsCTXInterestRate() {
        return isCTXInterestRate;
    }

    public void setIsCTXInterestRate(String isCTXInterestRate) {
        this.isCTXInterestRate = isCTXInterestRate;
    }

    public String getIsMSFlag() {
        return isMSFlag;
    }

    public void setIsMSFlag(String isMSFlag) {
        this.isMSFlag = isMSFlag;
    }

    public String getIsMSProcessingFee() {
        return isMSProcessingFee;
    }

    public void setIsMSProcessingFee(String isMSProcessingFee) {
        this.isMSProcessingFee = isMSProcessingFee;
    }

    public String getIsMSInterestRate() {
        return isMSInterestRate;
    }

    public void setIsMSInterestRate(String isMSInterestRate) {
        this.isMSInterestRate = isMSInterestRate;
    }

    /**
     * These nine fields form three groups by prefix, CS, CTX and MS, each with a flag, a
     * processing fee and an interest rate, the same three values that IsCs, IsCtx and IsMs hold as
     * flag, processingFee and interestRate.
     */
    String  isCSFlag;
    String  isCSProcessingFee;
    String  isCSInterestRate;
    String  isCTXFlag;
    String  isCTXProceesingFee;
    String  isCTXInterestRate;
    String  isMSFlag;
    String  isMSProcessingFee;
    String  isMSInterestRate;
    String  totalAmountIncludingInterestpayable;
    String transactionAmount;
    /**
     * bankCode and bank_name are set independently; nothing here keeps the two consistent with
     * each other.
     */
    String bankCode;

    public String getType ()
    {
        return type;
    }

    public void setType (String type)
    {
        this.type = type;
    }

    public String getCashbackType ()
    {
        return cashbackType;
    }

    public void setCashbackType (String cashbackType)
    {
        this.cashbackType = cashbackType;
    }

    public String getInterestamount ()
    {
        return interestamount;
    }

    public void setInterestamount (String interestamount)
    {
        this.interestamount = interestamount;
    }

    public String getTenureCode ()
    {
        return tenureCode;
    }

    public void setTenureCode (String tenureCode)
    {
        this.tenureCode = tenureCode;
    }

    public String getCashbackRate ()
    {
        return cashbackRate;
    }

    public void setCashbackRate (String cashbackRate)
    {
        this.cashbackRate = cashbackRate;
    }

    public String getCashbackAmount ()
    {
        return cashbackAmount;
    }

    public void setCashbackAmount (String cashbackAmount)
    {
        this.cashbackAmount = cashbackAmount;
    }

    public String getEmiamount ()
    {
        return emiamount;
    }

    public void setEmiamount (String emiamount)
    {
        this.emiamount = emiamount;
    }

    public String getTotalAmountIncludingInterestpayable ()
    {
        return totalAmountIncludingInterestpayable;
    }

    public void setTotalAmountIncludingInterestpayable (String totalAmountIncludingInterestpayable)
    {
        this.totalAmountIncludingInterestpayable = totalAmountIncludingInterestpayable;
    }

    public String getTransactionAmount ()
    {
        return transactionAmount;
    }

    public void setTransactionAmount (String transactionAmount)
    {
        this.transactionAmount = transactionAmount;
    }

    public String getBankCode ()
    {
        return bankCode;
    }

    public void setBankCode (String bankCode)
    {
        this.bankCode = bankCode;
    }


}
