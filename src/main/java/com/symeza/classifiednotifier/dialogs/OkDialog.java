/*
 * Shows a single-button alert whose title, message and button text are set through setters before
 * it is shown, and reports the outcome to an optional IConfirmation. Pressing the button calls
 * confirm(extras) when extras were supplied, and confirm() otherwise. Cancelling the dialog, for
 * instance with back, calls canceled().
 */
package com.symeza.classifiednotifier.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class OkDialog extends DialogFragment  {

	private String dialogTitle;
private String dialogMessage;
/**
 * Package-private so DontShowAgainOkDialog can reach it; while it is null, button presses and
 * cancels report nothing.
 */
IConfirmation mConfirmation;
	/**
	 * Defaults to OK unless setButtonMessage replaces it before the dialog is built.
	 */
	protected String mButtonMessage= "OK";

	protected String mExtras;

	public void setConfirmaton(IConfirmation confirmation) {
		mConfirmation = confirmation;
	}
	
	
	public void setConfirmaton(IConfirmation confirmation,String extras) {
		mConfirmation = confirmation;
		mExtras=extras;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		buildOkDialog(builder);
		return builder.create();
	}

	private void buildOkDialog(AlertDialog.Builder builder) {
		// Use the Builder class for convenient dialog construction
		builder.setMessage(dialogMessage)
				.setTitle(dialogTitle)
				.setPositiveButton(mButtonMessage, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (mConfirmation != null) {
							if (mExtras != null){
								mConfirmation.confirm(mExtras);
							} else {
								mConfirmation.confirm();
							}
							
						}
					}
				});

	}

	
	/**
	 * Only a cancel reaches here; a button press dismisses the dialog without calling onCancel, so
	 * a press reports only confirm.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (mConfirmation != null) {
			mConfirmation.canceled();
		}
	}

	public void setTitle(String title) {
		dialogTitle=title;
		
	}


	public void setMessage(String message) {
		dialogMessage = message;
	}
	
	public void setButtonMessage(String message) {
		mButtonMessage = message;
	}
	
	public CharSequence getTitle() {
		return dialogTitle;
	}
	
	
	public CharSequence getMessage() {
		return dialogMessage;
	}

	
}
