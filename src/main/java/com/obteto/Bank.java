package com.obteto;

import java.util.ArrayList;

/**
 * One EMI bank (name, bankCode and its tenures). The "sres" object of the getEMIdetails reply has
 * the same shape and holds the list of banks in "bank".
 */
public class Bank {
    private ArrayList<Bank> bank;

    private String name;

    private String bankCode;

    private ArrayList<Tenure> tenure;

    public ArrayList<Bank> getBank ()
    {
        return bank;
    }

    public String getName ()
    {
        return name;
    }

    public String getBankCode ()
    {
        return bankCode;
    }

    public ArrayList<Tenure> getTenure ()
    {
        return tenure;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [bank = "+bank+", name = "+name+", bankCode = "+bankCode+", tenure = "+tenure+"]";
    }
}
