package com.selneno.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sender mobile numbers offered as suggestions on the beneficiary screen.
 */
public class SenderDetails {

	public static List<String> mobile_Number = new ArrayList<String>();
}
