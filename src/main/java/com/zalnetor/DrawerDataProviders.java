/*
 * Builds the static drawer menu data as two parallel maps. getInfo maps each menu title to its
 * sub-item labels, and getChildImage maps an integer index to the icon list for the same
 * sub-items. The two are kept in step only by order: each index in getChildImage matches the title
 * put at the same position in getInfo (0 Reports, 1 Admin, 2 Reprint, 3 Transactions, and so on),
 * and each icon list has the same length and order as its label list.
 */
package com.zalnetor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrawerDataProviders {
	public static HashMap<String, List<String>> getInfo(Context ctx) {

		// HashMap keeps no insertion order, so iterating this map's keys gives no fixed menu
		// order; the group order has to come from a separate list.
		HashMap<String,List<String>> Header=new HashMap<>();
		List<String> Transactions=new ArrayList<>();
		List<String> Reports=new ArrayList<>();
		List<String> DMT=new ArrayList<>();
		List<String> Reprint = new ArrayList<>();
		List<String> Admin = new ArrayList<>();
        List<String> Rewards = new ArrayList<>();
        List<String> Prepaid = new ArrayList<>();


		// Order here must match the Transactions icon list in getChildImage, since DrawerAdapter
		// looks icons up by child position.
		Transactions.add("Void");
		Transactions.add("Tip-Adjustment");
		Transactions.add("Pre-auth Sale");
		Transactions.add("Pre-auth Completion");

        Rewards.add("Program");
        Rewards.add("Issuance");
        Rewards.add("Balance Enquiry");
        Rewards.add("Awards");
        Rewards.add("Program Linkage");

        Prepaid.add("Issuance");
        Prepaid.add("TopUp");
        Prepaid.add("Withdrawal");
        Prepaid.add("Balance Enquiry");

		DMT.add("DMT-Transaction");
		DMT.add("DMT-Sender");
		DMT.add("DMT-Beneficiary");
		
		Reports.add("Transaction Details Report");
		Reports.add("Transaction Summary");

        Reprint.add("Last Receipt");
        Reprint.add("Any receipt");

        Admin.add("Additional Data Label");
        Admin.add("Clear Reversal");
        Header.put("Reports",Reports);
        Header.put("Admin", Admin);
        Header.put("Reprint", Reprint);
		Header.put("Transactions",Transactions);
		Header.put("DMT",DMT);
        Header.put("Rewards", Rewards);
        Header.put("Prepaid", Prepaid);
        // Titles mapped to null have no sub-item list; DrawerAdapter calls size() on the mapped
        // list, so these keys must not reach getChildrenCount.
        Header.put("Sale", null);
        Header.put("MiniAtm", null);
        Header.put("Settlement", null);
        Header.put("Refund", null);
		return Header;
	}
	
	public static HashMap<Integer,List<Integer>> getChildImage(Context ctx){
		List<Integer> Icons=new ArrayList<>();
        Icons.add(R.drawable.sale);
        Icons.add(R.drawable.sale);
        Icons.add(R.drawable.sale);
        Icons.add(R.drawable.sale);
        Icons.add(R.drawable.sale);
        Icons.add(R.drawable.sale);
        Icons.add(R.drawable.sale);
        Icons.add(R.drawable.sale);
        Icons.add(R.drawable.sale);
        Icons.add(R.drawable.sale);
        Icons.add(R.drawable.sale);

		
		// Keyed by integer rather than title; DrawerAdapter reaches an entry through the integer
		// its IconList holds for a group position.
		HashMap<Integer,List<Integer>> Header=new HashMap<>();
		List<Integer> Transactions=new ArrayList<>();
		List<Integer> Reports=new ArrayList<>();
		List<Integer> DMT=new ArrayList<>();
		List<Integer> Reprint = new ArrayList<>();
		List<Integer> Admin = new ArrayList<>();
        List<Integer> Rewards = new ArrayList<>();
        List<Integer> Prepaid = new ArrayList<>();

        // Four icons for the four Transactions labels, in the same order: void_logo goes with
        // Void, topup_while with Tip-Adjustment.
        Transactions.add(R.drawable.void_logo);
		Transactions.add(R.drawable.topup_while);
		Transactions.add(R.drawable.sale);
		Transactions.add(R.drawable.sale);

        Rewards.add(R.drawable.programdefinition_white);
        Rewards.add(R.drawable.cardissuance_white);
        Rewards.add(R.drawable.balanceenquiryl_white);
        Rewards.add(R.drawable.awards_white);
        Rewards.add(R.drawable.programlinkage_white);

        Prepaid.add(R.drawable.cardissuance_white);
        Prepaid.add(R.drawable.topup_while);
        Prepaid.add(R.drawable.withdrawwl_white);
        Prepaid.add(R.drawable.balanceenquiryl_white);

		DMT.add(R.drawable.transaction_white);
		DMT.add(R.drawable.sender_white);
		DMT.add(R.drawable.beneficiary_white);
		
		Reports.add(R.drawable.batch_summary);
		Reports.add(R.drawable.batch_summary);

        Reprint.add(R.drawable.batch_summary);
        Reprint.add(R.drawable.batch_summary);

        Admin.add(R.drawable.batch_summary);
        Admin.add(R.drawable.clear_reversal_mpos);

        Header.put(0,Reports);
        Header.put(1, Admin);
        Header.put(2, Reprint);
		Header.put(3,Transactions);
		Header.put(4,DMT);
        Header.put(5, Rewards);
        Header.put(6, Prepaid);
        // Keys 7 to 10 have no icon list; a child lookup through one of them throws
        // NullPointerException in getChildView.
        Header.put(7, null);
        Header.put(8, null);
        Header.put(9, null);
        Header.put(10, null);
		return Header;
	}

}
