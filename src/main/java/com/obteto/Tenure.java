/*
 * Describes one tenure option of an EMI response: the amounts, cashback details and interest are
 * kept as strings, and three nested objects, IsCtx, IsMs and IsCs, each carry a flag, a processing
 * fee and an interest rate. Accessors store and return values as given, with no conversion. The
 * nested objects are held by reference, so changes made through a getter's result show up in this
 * Tenure. EMISaleResponseItem carries the same values in flat form.
 */
package com.obteto;

public class Tenure {
    private String transactionAmount;

    private String cashbackType;

    private String tenureCode;

    private String cashbackRate;

    /**
     * Nothing here creates the nested objects, so isCtx, isMs and isCs stay null until their
     * setters are called.
     */
    private IsCtx isCtx;

    private IsMs isMs;

    private IsCs isCs;

    private String type;

    private String cashbackAmount;

    /**
     * Like the other amounts, this total is stored as text; nothing here checks it against
     * transactionAmount plus interestamount.
     */
    private String totalAmountIncludingInterestpayable;

    private String emiamount;

    private String interestamount;

    public String getTransactionAmount ()
    {
        return transactionAmount;
    }

    public void setTransactionAmount (String transactionAmount)
    {
        this.transactionAmount = transactionAmount;
    }

    public String getCashbackType ()
    {
        return cashbackType;
    }

    public void setCashbackType (String cashbackType)
    {
        this.cashbackType = cashbackType;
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

    public IsCtx getIsCtx ()
    {
        return isCtx;
    }

    public void setIsCtx (IsCtx isCtx)
    {
        this.isCtx = isCtx;
    }

    public IsMs getIsMs ()
    {
        return isMs;
    }

    public void setIsMs (IsMs isMs)
    {
        this.isMs = isMs;
    }

    public IsCs getIsCs ()
    {
        return isCs;
    }

    public void setIsCs (IsCs isCs)
    {
        this.isCs = isCs;
    }

    public String getType ()
    {
        return type;
    }

    public void setType (String type)
    {
        this.type = type;
    }

    public String getCashbackAmount ()
    {
        return cashbackAmount;
    }

    public void setCashbackAmount (String cashbackAmount)
    {
        this.cashbackAmount = cashbackAmount;
    }

    public String getTotalAmountIncludingInterestpayable ()
    {
        return totalAmountIncludingInterestpayable;
    }

    public void setTotalAmountIncludingInterestpayable (String totalAmountIncludingInterestpayable)
    {
        this.totalAmountIncludingInterestpayable = totalAmountIncludingInterestpayable;
    }

    public String getEmiamount ()
    {
        return emiamount;
    }

    public void setEmiamount (String emiamount)
    {
        this.emiamount = emiamount;
    }

    public String getInterestamount ()
    {
        return interestamount;
    }

    public void setInterestamount (String interestamount)
    {
        this.interestamount = interestamount;
    }

    /**
     * Builds the text by concatenation, calling each nested object's own toString; a null nested
     * object prints as "null" instead of throwing, so this works on a partly filled instance.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [transactionAmount = "+transactionAmount+", cashbackType = "+cashbackType+", tenureCode = "+tenureCode+", cashbackRate = "+cashbackRate+", isCtx = "+isCtx+", isMs = "+isMs+", isCs = "+isCs+", type = "+type+", cashbackAmount = "+cashbackAmount+", totalAmountIncludingInterestpayable = "+totalAmountIncludingInterestpayable+", emiamount = "+emiamount+", interestamount = "+interestamount+"]";
    }
}
