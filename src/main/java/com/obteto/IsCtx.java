/*
 * Holds a flag, a processing fee and an interest rate as plain strings; Tenure keeps one instance
 * as its isCtx value, read and written through these accessors.
 */
package com.obteto;

public class IsCtx {
    private String flag;

    private String processingFee;

    private String interestRate;

    public String getFlag ()
    {
        return flag;
    }

    public void setFlag (String flag)
    {
        this.flag = flag;
    }

    public String getProcessingFee ()
    {
        return processingFee;
    }

    public void setProcessingFee (String processingFee)
    {
        this.processingFee = processingFee;
    }

    public String getInterestRate ()
    {
        return interestRate;
    }

    public void setInterestRate (String interestRate)
    {
        this.interestRate = interestRate;
    }

    /**
     * Concatenates the three fields in declaration order, so a null field appears as the text null
     * rather than causing an exception.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [flag = "+flag+", processingFee = "+processingFee+", interestRate = "+interestRate+"]";
    }
}
