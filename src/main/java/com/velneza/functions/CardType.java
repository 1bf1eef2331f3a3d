package com.velneza.functions;

/**
 * Card schemes and products named by the card-type table (see Card).
 */
public enum CardType {
	VISACR, VISADB, RUPAY, RUPAYCR, RUPAYDB, MASTERCARD, MASTERCARDCR, MASTERCARDDB, AMEX, JCB, MAESTRO, MESTRO
}
