/*
 * Shows short toasts on the application context and silently skips null or empty text; show,
 * showMessage and showText all end in makeToast, and showMessage ignores its type.
 */
package com.ixvenex.distributor.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.ixvenex.distributor.MyApplication;

public class ToastUtil
{

	public static void show(String text)
	{
		showMessage(0, text);
	}

	public static void showMessage(int type, String text)
	{

		if (!TextUtils.isEmpty(text))
		{
			makeToast(text);
		}
	}


	public static void showText(String text)
	{
		if (!TextUtils.isEmpty(text))
		{
			makeToast(text);
		}
	}

	private static void makeToast(String text)
	{
		Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}
}
