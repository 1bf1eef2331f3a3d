package com.repository.model;

/**
 * Kinds of card transaction a screen asks SwingCardActivity for; the screens pass the ordinal as
 * the "CallFrom" extra. A caller that leaves CallFrom out gets the card data back instead.
 */
public enum EnumTransactionList {
    SALE,
    COP,
    PRE_AUTH,
    PURCHASE_CASHBACK,
    VOID
}
