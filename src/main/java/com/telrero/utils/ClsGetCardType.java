package com.telrero.utils;

import android.content.Context;

import com.velneza.functions.Card;
import com.velneza.functions.CardType;

/**
 * Card scheme of a BIN, as the label the screens and the host use.
 */
public class ClsGetCardType {

    /**
     * Looks the first six digits up in the card-type table (velneza.functions.Card: the host's
     * table stored at log-in, else the bundled one) and returns "VISA", "MASTER CARD", "MAESTRO",
     * "RUPAY", "AMEX" or "JCB"; "" when the BIN is in no range.
     */
    public static String setCardType(Context context, String bin6) {
        Card card = new Card();
        try {
            card.setCardType(context, bin6);
        } catch (RuntimeException e) {
            return "";
        }
        CardType type = card.getCardType();
        if (type == null) {
            return "";
        }
        switch (type) {
            case VISACR:
            case VISADB:
                return "VISA";
            case MASTERCARD:
            case MASTERCARDCR:
            case MASTERCARDDB:
                return "MASTER CARD";
            case MAESTRO:
            case MESTRO:
                return "MAESTRO";
            case RUPAY:
            case RUPAYCR:
            case RUPAYDB:
                return "RUPAY";
            default:
                return type.name();
        }
    }
}
