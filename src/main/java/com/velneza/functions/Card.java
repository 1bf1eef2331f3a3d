/*
 * Classifies a card by its BIN and records the card type, PIN value and cash permission of the
 * first BIN range that contains it. setCardType(Context, String) prefers a list saved in
 * preferences as JSON, which parseBIN turns into an array. It falls back to the bundled CardBins
 * array when no list is saved or parsing fails, and liesIn does the range test. Callers read the
 * outcome through the getters afterward.
 */
package com.velneza.functions;

import android.content.Context;

import com.zalnetor.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Card {
	
	private CardType cardType;
	private int pin;
	private boolean allowCash;

	public CardType getCardType() {
		return cardType;
	}

	public void setCardType(CardType cardType) {
		this.cardType = cardType;
	}

	public int getPin() {
		return pin;
	}

	public void setPin(int pin) {
		this.pin = pin;
	}
	
	/**
	 * Expects JSON shaped like {"string-array":{"Item":[...]}} and copies each Item into the
	 * returned array in order; any parse error returns null, which the caller treats as having no
	 * saved list.
	 */
	public String[] parseBIN(String data)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(data);
			JSONObject jsonObjectString_array = jsonObject.getJSONObject("string-array");
			
			JSONArray jsonArray = jsonObjectString_array.getJSONArray("Item");
						
			String[] bin = new String[jsonArray.length()];
			
			String BIN = null;
			for(int i=0; i<jsonArray.length(); i++)
			{
				BIN = jsonArray.getString(i);
				bin[i] = BIN;
			}
			return bin;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	// Each entry is "binStart-binEnd|cardType|pinLength|allowCash"
	public void setCardType(Context context, String cardBin)
	{
		String cardData = SaveUtils.getCardType("PREFERENCE", context, "CARD_TYPE_RESPONSE", null);
		String[] rangeList = null;
		
		if(cardData!=null)
		{
			rangeList = parseBIN(cardData);
		}
		if(rangeList==null)
		{
			rangeList = context.getResources().getStringArray(R.array.CardBins);
		}

		// Entries are scanned in order and the loop breaks at the first range that holds the BIN,
		// so overlapping ranges resolve to the earlier entry; with no match, cardType, pin and
		// allowCash keep their previous values.
		for(int i=0; i<rangeList.length; i++)
		{
			String[] parts = rangeList[i].split("\\|");
			if(liesIn(parts[0], cardBin.trim()))
			{
				if(parts[1].contains("VISACR"))
				{
					cardType = CardType.VISACR;
				}				
				else if(parts[1].contains("VISADB"))
				{
					cardType = CardType.VISADB;
				}
				else if(parts[1].contains("RUPAYCR"))
				{
					cardType = CardType.RUPAYCR;
				}						
				else if(parts[1].contains("RUPAYDB"))
				{
					cardType = CardType.RUPAYDB;
				}				
				else if(parts[1].contains("RUPAY1") || parts[1].contains("RUPAY2") ||
						parts[1].contains("RUPAY3") || parts[1].contains("RUPAY4") ||
						parts[1].contains("RUPAY5") || parts[1].contains("RUPAY6") ||
						parts[1].contains("RUPAY7") || parts[1].contains("RUPAY8") ||
						parts[1].contains("RUPAY9") || parts[1].contains("RUPAY10") ||
						parts[1].contains("RUPAY11") || parts[1].contains("RUPAY12") ||
						parts[1].contains("RUPAY13") || parts[1].contains("RUPAY14") ||
						parts[1].contains("RUPAY15") || parts[1].contains("RUPAY16"))
				{
					cardType = CardType.RUPAY;
				}						
				else if(parts[1].contains("MASTERCARD") || parts[1].contains("MASTERCARDCR") || parts[1].contains("MASTERCARDDB") || 
						parts[1].contains("MASTERCARD1") || parts[1].contains("MASTERCARD2"))
				{
					cardType = CardType.MASTERCARD;
				}
				else if(parts[1].contains("AMEX1") || parts[1].contains("AMEX2") || parts[1].contains("AMEX3"))
				{
					cardType = CardType.AMEX;
				}
				else if(parts[1].contains("JCB"))
				{
					cardType = CardType.JCB;
				}
				else if(parts[1].contains("MAESTRO") || parts[1].contains("MESTRO"))
				{
					cardType = CardType.MAESTRO;				
				}
				
				// These run whenever the range matches, even if the type text fits none of the
				// branches above, in which case cardType is left unchanged. Boolean.parseBoolean
				// gives true only for "true" in any case. Example: "400000-499999|VISADB|4|true"
				// with BIN "412345" gives VISADB, pin 4 and allowCash true.
				pin = Integer.parseInt(parts[2]);
				allowCash = Boolean.parseBoolean(parts[3]);
				break;
			}
		}
		
	}
	
	/**
	 * Both bounds are inclusive and are parsed as int; a range without "-" throws
	 * StringIndexOutOfBoundsException and a non-numeric part throws NumberFormatException, and
	 * setCardType catches neither.
	 */
	boolean liesIn(String range, String cardBin)
	{
		int minRange = Integer.parseInt(range.substring(0, range.indexOf("-")));
		int maxRange = Integer.parseInt(range.substring(range.indexOf("-")+1));
		int cardBinRange = Integer.parseInt(cardBin);
		if(cardBinRange>=minRange && cardBinRange<=maxRange)
			return true;
		else 
			return false;
	}

	public boolean isAllowCash() {
		return allowCash;
	}

	public void setAllowCash(boolean allowCash) {
		this.allowCash = allowCash;
	}
	
	

}
