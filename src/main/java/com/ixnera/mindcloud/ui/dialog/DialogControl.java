/*
 * Contract for showing a wait dialog with a default message, a string resource or plain text, and
 * for hiding it.
 */
package com.ixnera.mindcloud.ui.dialog;

public interface DialogControl
{
	WaitDialog showWaitDialog();

	WaitDialog showWaitDialog(int resid);

	WaitDialog showWaitDialog(String text);

	void hideWaitDialog();

}
