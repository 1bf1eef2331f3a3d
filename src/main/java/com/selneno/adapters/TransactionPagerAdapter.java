/*
 * Supplies four tabs to a ViewPager: getCount reports the page count, and getPageTitle reads the
 * title for a position from tabtitles. A Typeface can be stored through setFace and read back
 * through getFace.
 */
package com.selneno.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TransactionPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Must equal the length of tabtitles, because getPageTitle indexes that array directly by
	 * position.
	 */
	final int PAGE_COUNT = 4;
    
    String tabtitles[] = new String[] { "All transactions", "Pay Now", "Send/Receive Money", "Add Money" };
    Context context;
    Typeface face;
	 

	public TransactionPagerAdapter(FragmentManager fm) {
		super(fm);
		
	}

	 @Override
	 public int getCount() {
	     return PAGE_COUNT ;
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
        
        Bundle b = new Bundle();
        b.putString("OPTION", tabtitles[position]);
         
		return null;
    
    }
	
	@Override
	public CharSequence getPageTitle(int position) {
        return tabtitles[position];
	}

}
