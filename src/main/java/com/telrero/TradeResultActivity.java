/*
 * Result screen that fills two text views from the launching intent's "amount" and "pan" extras
 * and closes when OK is tapped.
 */
package com.telrero;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrero.utils.HexUtil;
import com.zalnetor.R;

/**
 * Shows the amount and the masked card number of a finished card transaction (extras "amount",
 * "pan"); OK closes it.
 */
public class TradeResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_result);
        // A null pan, or one shorter than 10 characters, is shown unchanged. A longer one goes
        // through HexUtil.maskString with the range from index 6 to four characters before the
        // end, so the first 6 and last 4 characters lie outside that range.
        String pan = getIntent().getStringExtra("pan");
        ((TextView) findViewById(R.id.tvResultAmount)).setText(getIntent().getStringExtra("amount"));
        ((TextView) findViewById(R.id.tvResultPan)).setText(
                pan == null || pan.length() < 10 ? pan : HexUtil.maskString(pan, 6, pan.length() - 4, '*'));
        findViewById(R.id.btnResultOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is handed back to the screen that opened this one.
                finish();
            }
        });
    }
}
