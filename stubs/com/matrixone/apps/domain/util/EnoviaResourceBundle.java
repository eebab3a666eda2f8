/* Stand-in for the PLM server's string resources: a Java resource bundle read in the given locale. */
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

public class EnoviaResourceBundle
{
	public static String getProperty(Context context, String bundle, Locale locale, String key)
	{
		return ResourceBundle.getBundle(bundle, locale).getString(key);
	}
}
