package com.app;

/**
 * BCD / string conversion for key and card data.
 */
public interface IConvert {

	enum EPaddingPosition {
		PADDING_LEFT, PADDING_RIGHT
	}

	/** "1234" → {0x12, 0x34}; an odd length is padded with '0' on the given side. */
	byte[] strToBcd(String str, EPaddingPosition paddingPosition);

	/** {0x12, 0x34} → "1234". */
	String bcdToStr(byte[] bcd);
}
