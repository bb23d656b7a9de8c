/*
 * Callback a dialog uses to report confirm, confirm with extras, or cancellation.
 */
package com.symeza.classifiednotifier.dialogs;

public interface IConfirmation {

	public void confirm();

	public void canceled();
	public void confirm(String extras);

}
