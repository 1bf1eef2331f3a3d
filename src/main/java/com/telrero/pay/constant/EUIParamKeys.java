package com.telrero.pay.constant;

/**
 * Extras keys of the card screens; toString() is the key.
 */
public enum EUIParamKeys {
    /** byte: the readers to search (EReaderType code), plus 0x08 for manual card entry. */
    CARD_SEARCH_MODE
}
