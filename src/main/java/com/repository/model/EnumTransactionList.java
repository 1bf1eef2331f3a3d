package com.repository.model;

/**
 * Kinds of card transaction a screen asks SwingCardActivity for; the screens pass the ordinal as
 * the "CallFrom" extra. SALE comes first, so a caller that leaves CallFrom out gets a sale.
 */
public enum EnumTransactionList {
    SALE,
    COP,
    PRE_AUTH,
    PURCHASE_CASHBACK,
    VOID
}
