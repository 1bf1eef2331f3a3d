package com.zalnetor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Clickable panel used as a button; it holds its own label.
 */
public class ClsRippleView extends RelativeLayout {

    public ClsRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
