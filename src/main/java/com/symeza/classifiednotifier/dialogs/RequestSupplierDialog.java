/*
 * Shows a supplier-request alert built from string resources and maps its positive button to
 * confirm() and its negative button to canceled() on the IConfirmation set beforehand.
 */
package com.symeza.classifiednotifier.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.symeza.classifiednotifier.R;

public class RequestSupplierDialog extends DialogFragment {

	/**
	 * Has to be set before either button is pressed, because both handlers call it without a null
	 * check.
	 */
	private IConfirmation mConfirmation;

	public void setConfirmaton(IConfirmation confirmation) {
		mConfirmation = confirmation;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		buildOkDialog(builder);
		return builder.create();
	}

	private void buildOkDialog(AlertDialog.Builder builder) {
		// Use the Builder class for convenient dialog construction
		builder.setMessage(R.string.supplier_request_dialog_message)
				.setTitle(getResources().getString(R.string.supplier_request_title))
				.setPositiveButton(getResources().getString(R.string.ok_great_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mConfirmation.confirm();
					}
				})
				.setNegativeButton(getResources().getString(R.string.no_thanks_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	mConfirmation.canceled();
                    }
                });

	}

	
	/**
	 * Unlike OkDialog, a cancel by back or outside touch reports nothing to mConfirmation; only
	 * the negative button yields canceled().
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	
}
