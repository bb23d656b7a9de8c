/*
 * Asks the user to confirm a deletion in a Yes/No alert built from string resources, and reports a
 * Yes to the IConfirmation given through setConfirmaton; No only closes the dialog.
 */
package com.symeza.classifiednotifier.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.symeza.classifiednotifier.R;

public class DeleteAlertDialog extends DialogFragment {
	
	/**
	 * Receiver of the Yes answer; it has to be set before the user can press Yes, because the Yes
	 * handler calls it without a null check.
	 */
	private IConfirmation mConfirmation;

	
	public void setConfirmaton(IConfirmation confirmation){
		mConfirmation= confirmation;
	}
   
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        buildOkDialog(builder);
        return builder.create();
    }

	private void buildOkDialog(AlertDialog.Builder builder) {
		// Use the Builder class for convenient dialog construction
        builder.setMessage(R.string.delete_confirmation)
        .setTitle(getResources().getString(R.string.app_name))
               .setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   mConfirmation.confirm();
                   }
               })
               .setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                   // No does nothing beyond the dialog's own dismissal, so the caller gets no
                   // callback, not even canceled().
                   public void onClick(DialogInterface dialog, int id) {
                       // User cancelled the dialog
                   }
               });
		
	}
	
	
	
	
	
}
