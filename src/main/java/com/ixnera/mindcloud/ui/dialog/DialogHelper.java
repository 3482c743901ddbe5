/*
 * Static factories that build a WaitDialog with the dialog_waiting style and a message from either
 * a string resource or plain text. One variant also makes the dialog cancelable. Each catches any
 * exception, prints it and still returns: the result is null if construction failed, so callers
 * must check for null.
 */
package com.ixnera.mindcloud.ui.dialog;

import android.app.Activity;

import com.ixnera.mindcloud.R;

public class DialogHelper
{

	public static WaitDialog getWaitDialog(Activity context, int resid)
	{
		WaitDialog dialog = null;
		try
		{
			dialog = new WaitDialog(context,R.style.dialog_waiting);
			dialog.setMessage(resid);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dialog;
	}

	public static WaitDialog getWaitDialog(Activity context, String text)
	{
		WaitDialog dialog = null;
		try
		{
			dialog = new WaitDialog(context,R.style.dialog_waiting);
			dialog.setMessage(text);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dialog;
	}

	public static WaitDialog getCancelableWaitDialog(Activity context, String text)
	{
		WaitDialog dialog = null;
		try
		{
			dialog = new WaitDialog(context,R.style.dialog_waiting);
			dialog.setMessage(text);
			// Only this variant sets cancelable; the other two leave WaitDialog's default.
			dialog.setCancelable(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dialog;
	}
}
