package com.zalnetor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.WriterException;
import com.selneno.utils.SaveUtils;

/**
 * Shows a Bharat QR on FragmentBQRCreateQR's screen: the merchant's static QR (type "staticQR",
 * drawn by FragmentBQRCreateQR itself) or the dynamic QR just stored as "FinalDynamicQRCode"
 * (type "DynamicQR"). Any other type leaves the amount form of FragmentBQRCreateQR.
 */
public class ShowQRCodeFragment extends FragmentBQRCreateQR {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (bundle != null && "DynamicQR".equals(bundle.getString("type"))) {
            tr_amount.setVisibility(View.GONE);
            btnCreateQR.setVisibility(View.GONE);
            try {
                imgCreateQR.setImageBitmap(encodeAsBitmap(SaveUtils.getStringData("PREFERENCE", getActivity(), "FinalDynamicQRCode", "")));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        return view;
    }
}
