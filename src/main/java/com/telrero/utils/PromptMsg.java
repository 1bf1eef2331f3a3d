package com.telrero.utils;

import android.content.Context;

import com.dradanix.clssentrypoint.trans.ClssEntryPoint;
import com.lantavel.loyaltyapp.loyalty_main.LoyaltyApplication;
import com.zalnetor.R;

/**
 * Texts for the return codes of the contactless entry point and kernels.
 */
public class PromptMsg {

    public static String getErrorMsg(int ret) {
        Context context = LoyaltyApplication.getInstance();
        switch (ret) {
            case ClssEntryPoint.NO_CARD:
                return context.getString(R.string.clss_no_card);
            case ClssEntryPoint.NO_APP:
                return context.getString(R.string.clss_no_app);
            case ClssEntryPoint.NO_PARAM:
                return context.getString(R.string.clss_no_param);
            case ClssEntryPoint.TRY_AGAIN:
                return context.getString(R.string.clss_try_again);
            case ClssEntryPoint.UNKNOWN_KERNEL:
                return context.getString(R.string.clss_unknown_kernel);
            default:
                return context.getString(R.string.clss_error, ret);
        }
    }
}
