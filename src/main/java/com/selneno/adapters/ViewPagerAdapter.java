/*
 * Feeds the three pages of the home screen's ViewPager. getItem creates a transaction, sender or
 * beneficiary fragment for positions 0, 1 and 2, and getPageTitle returns the matching entry of
 * tabtitles. A Typeface can be stored through setFace and read back through getFace.
 */
package com.selneno.adapters;

import android.content.Context;
import android.graphics.Typeface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selneno.main.FragmentDMTBeneficiaryScreen;
import com.selneno.main.FragmentDMTSenderScreen;
import com.selneno.main.FragmentDMTTransactionScreen;

public class ViewPagerAdapter extends FragmentPagerAdapter {
	
	private String tabtitles[] = new String[] { "Transaction", "Sender", "Beneficiary" };
    private Context context;
    private Typeface face;

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
		
	}

	 @Override
	 public int getCount() {
	     // Hard-coded to match the three titles in tabtitles and the three cases in getItem, so
	     // changing the page set means changing all three together.
	     return 3;
	 }
	 
	 public void setFace(Typeface face) {
	        // Instantiate a Typeface.createFromAsset for a font
	        if (face == null && context != null) {
	            face = Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");
	        }
	         this.face = face;
	    }
	 
	 public Typeface getFace() {
	        return face;
	    }

	@Override
	public Fragment getItem(int position) {
         
        // FragmentPagerAdapter calls this only when it has no existing fragment for a position, so
        // each case builds a fresh instance and the manager keeps it afterwards.
        switch(position){
        
        case 0:
        	FragmentDMTTransactionScreen gridChooser_All = new FragmentDMTTransactionScreen();
        	return gridChooser_All;
        case 1:
        	FragmentDMTSenderScreen gridChooser_Sender = new FragmentDMTSenderScreen();
        	return gridChooser_Sender;
        case 2:
        	FragmentDMTBeneficiaryScreen gridChooser_Beneficiary = new FragmentDMTBeneficiaryScreen();
            return gridChooser_Beneficiary;
        }
         
		return null;
    
    }
	
	@Override
	public CharSequence getPageTitle(int position) {
        return tabtitles[position];
	}

}
