package com.telrero.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnetor.R;

/**
 * Message dialog with a title, a text and optional Confirm and Cancel buttons (both hidden until
 * shown). Type 4 also shows a spinner (a "please wait" prompt); types 1 (message) and 2
 * (question) differ only by the buttons the caller shows. A button without a listener closes the
 * dialog.
 */
public class CustomAlertDialog extends Dialog {

    public interface OnCustomClickListener {
        void onClick(CustomAlertDialog alertDialog);
    }

    private final TextView title;
    private final TextView content;
    private final Button confirm;
    private final Button cancel;
    private OnCustomClickListener confirmListener;
    private OnCustomClickListener cancelListener;

    public CustomAlertDialog(Context context) {
        this(context, 1);
    }

    public CustomAlertDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_alert);
        title = (TextView) findViewById(R.id.tvAlertTitle);
        content = (TextView) findViewById(R.id.tvAlertContent);
        confirm = (Button) findViewById(R.id.btnAlertConfirm);
        cancel = (Button) findViewById(R.id.btnAlertCancel);
        ((ProgressBar) findViewById(R.id.pbAlert)).setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        content.setVisibility(View.GONE);
        confirm.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(confirmListener);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(cancelListener);
            }
        });
    }

    private void click(OnCustomClickListener listener) {
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setContentText(String text) {
        content.setText(text);
        content.setVisibility(View.VISIBLE);
    }

    /** Closes the dialog after the given number of seconds. */
    public void setTimeout(int seconds) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                }
            }
        }, seconds * 1000L);
    }

    public void showConfirmButton(boolean show) {
        confirm.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showCancelButton(boolean show) {
        cancel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setConfirmClickListener(OnCustomClickListener listener) {
        confirmListener = listener;
    }

    public void setCancelClickListener(OnCustomClickListener listener) {
        cancelListener = listener;
    }
}
