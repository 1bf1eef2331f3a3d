/*
 * Holds a flag, a processing fee and an interest rate as strings, set and read through plain
 * accessors, and nested in Tenure as its isCs value.
 */
package com.obteto;

public class IsCs {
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
     * Lists the three fields in declaration order; unset ones print as null, e.g. "ClassPojo [flag
     * = 1, processingFee = null, interestRate = null]".
     */
    @Override
    public String toString()
    {
        return "ClassPojo [flag = "+flag+", processingFee = "+processingFee+", interestRate = "+interestRate+"]";
    }
}
