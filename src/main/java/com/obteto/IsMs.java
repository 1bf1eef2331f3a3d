/*
 * Holds a flag, a processing fee and an interest rate as strings with plain accessors; Tenure
 * nests one instance as its isMs value.
 */
package com.obteto;

public class IsMs {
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
     * Builds the same bracketed text as IsCs and IsCtx, field by field in declaration order,
     * printing null for any value not yet set.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [flag = "+flag+", processingFee = "+processingFee+", interestRate = "+interestRate+"]";
    }
}
