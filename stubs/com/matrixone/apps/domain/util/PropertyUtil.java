/* Stand-in for the PLM server's schema property lookup: a symbolic name maps to the text after its first "_". */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class PropertyUtil
{
	public static String getSchemaProperty(Context context, String symbolicName)
	{
		int i = symbolicName.indexOf('_');
		return i < 0 ? "" : symbolicName.substring(i + 1);
	}
}
