/*
 * Builds the Additional Data Label dialog from its layout and fills it from the stored PREFERENCE
 * values. Only Save writes the four settings back; Cancel leaves them as they were. show is the
 * single entry point, and it returns the dialog already shown.
 */
package com.zalnetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selneno.utils.SaveUtils;

/**
 * The menu's Admin → Additional Data Label: sets the ADDITIONAL_LABEL, ADDITIONAL_DATA ("1" = the
 * sale screens ask for the labelled value and send it) and ORDER_ID ("1" = sale by order id)
 * settings, and ORDER_ID_VALUE (the order id's label), that the transaction screens read.
 */
class AdditionalDataLabel {

	static AlertDialog show(final Activity activity) {
		final View form = activity.getLayoutInflater().inflate(R.layout.dialog_additional_data_label, null);
		final EditText label = (EditText) form.findViewById(R.id.etAdditionalLabel);
		final CheckBox additionalData = (CheckBox) form.findViewById(R.id.cbAdditionalData);
		final CheckBox orderId = (CheckBox) form.findViewById(R.id.cbOrderId);
		final EditText orderIdLabel = (EditText) form.findViewById(R.id.etOrderIdLabel);
		// Every key reads as an empty string while unset, so on first use both labels are empty
		// and both boxes are unchecked.
		label.setText(SaveUtils.getAdditionalLabel("PREFERENCE", activity, "ADDITIONAL_LABEL", ""));
		additionalData.setChecked(SaveUtils.getAdditionalData("PREFERENCE", activity, "ADDITIONAL_DATA", "").equals("1"));
		orderId.setChecked(SaveUtils.getAdditionalData("PREFERENCE", activity, "ORDER_ID", "").equals("1"));
		orderIdLabel.setText(SaveUtils.getOrderIdValue("PREFERENCE", activity, "ORDER_ID_VALUE", ""));
		return new AlertDialog.Builder(activity).setTitle("Additional Data Label").setView(form)
				.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Labels are saved trimmed, so " Invoice " is stored as "Invoice". Boxes
						// are stored as "1" or "0", which match the equals("1") checks the next
						// time the dialog opens.
						SaveUtils.saveData("PREFERENCE", activity, "ADDITIONAL_LABEL", label.getText().toString().trim());
						SaveUtils.saveData("PREFERENCE", activity, "ADDITIONAL_DATA", additionalData.isChecked() ? "1" : "0");
						SaveUtils.saveData("PREFERENCE", activity, "ORDER_ID", orderId.isChecked() ? "1" : "0");
						SaveUtils.saveOrderIdValue("PREFERENCE", activity, "ORDER_ID_VALUE", orderIdLabel.getText().toString().trim());
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
