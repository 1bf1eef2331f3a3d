package com.obteto;

/**
 * The getEMIdetails reply as Gson reads it: {"sres":{"bank":[...]}}.
 */
public class EMISaleItem {
    private Bank sres;

    public Bank getSres ()
    {
        return sres;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [sres = "+sres+"]";
    }
}
