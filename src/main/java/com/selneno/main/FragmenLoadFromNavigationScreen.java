/*
 * Displays, in the Hero font from the app's assets, the string passed in the fragment's arguments
 * under WHICH_NAVIGATION_ITEM. onCreateView inflates the layout without attaching it to the
 * container, loads the font, then calls setUpViews, which finds the text view, applies the font
 * and sets the text. The view field must be assigned before setUpViews runs.
 */
package com.selneno.main;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnetor.R;

public class FragmenLoadFromNavigationScreen extends Fragment {

    View view;
    String whichNavgationItem;
    TextView txtFragment;
    Typeface face;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_load_from_navigation_screen, null, false);
        // the font has to be loaded before setUpViews applies it
        face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Hero.otf");
        setUpViews();
        return view;
    }

    private void setUpViews() {
        txtFragment = (TextView) view.findViewById(R.id.txtFragment);
        txtFragment.setTypeface(face);
        Bundle bundle = getArguments();
        // getArguments must return a bundle, so the fragment has to be created with one set before
        // it is shown.
        whichNavgationItem = bundle.getString("WHICH_NAVIGATION_ITEM");
        txtFragment.setText(whichNavgationItem);
    }
}
