/*
 * Extends OkDialog by adding a "don't show again" checkbox inflated into the alert, and saves the
 * checkbox state to a private preference when either button is pressed. Title, message, button
 * text, confirmation target and extras come from the OkDialog setters. The positive button then
 * reports through confirm(extras) or confirm(), as OkDialog does. The optional negative button
 * only saves the state.
 */
package com.symeza.classifiednotifier.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.symeza.classifiednotifier.R;

public class DontShowAgainOkDialog extends OkDialog {

	/**
	 * Name of the private SharedPreferences file that holds the checkbox state under
	 * SKIP_DIALOG_SETTING; both names are public, so code outside this class can read the same
	 * entry.
	 */
	public static final String PREFS_NAME = "ShowAgainPref";
	
	public static final String SKIP_DIALOG_SETTING = "skipMessage";
	
	
	
	/**
	 * When true, the dialog has only the positive button; it has to be set before the dialog is
	 * created, since onCreateDialog reads it only then.
	 */
	private boolean onlyOk;
	
	public void setOnlyOk(boolean onlyOk){
	   this.onlyOk = onlyOk;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
       
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		View dialogLayout = inflater.inflate(R.layout.dont_show_again_dialog_layout, null);
		final CheckBox dontShowAgain = (CheckBox) dialogLayout
				.findViewById(R.id.skip);
        builder.setView(dialogLayout)
        .setTitle(getTitle())
               .setMessage(getMessage())
               .setPositiveButton(mButtonMessage, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                	   
                	   SharedPreferences settings = getActivity()
								.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
					
						// The choice is committed synchronously before any confirmation runs, so
						// it is already stored when the callback executes; e.g. box checked plus
						// OK stores true, then calls confirm(extras) if extras were set.
						editor.putBoolean(SKIP_DIALOG_SETTING, dontShowAgain.isChecked());
						editor.commit();
						if(mConfirmation != null){
	                	   if(mExtras != null){
								mConfirmation.confirm(mExtras);
							} else {
	                	   mConfirmation.confirm();
	                   }
                   }
               }});
                   if(!onlyOk){
               builder.setNegativeButton(getString(R.string.no_thanks_button),
            		   new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences settings = getActivity()
										.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putBoolean(SKIP_DIALOG_SETTING,
										dontShowAgain.isChecked());
								editor.commit();

							}
						});
                   
        }
        return builder.create();
        
            
    }
	
 
   
}
