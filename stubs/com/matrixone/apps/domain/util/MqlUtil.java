/* Stand-in for the PLM server's MQL helper: every form asks the recorded host of the context. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public class MqlUtil
{
	public static String mqlCommand(Context context, String command, String... args) throws MatrixException
	{
		return context.mql(command, args);
	}

	// the flag changes nothing on the recorded host
	public static String mqlCommand(Context context, String command, boolean flag, String... args) throws MatrixException
	{
		return context.mql(command, args);
	}

	// printing, logging and quoting change nothing on the recorded host
	public static String mqlCommand(Context context, boolean prettyPrint, boolean logCommand, String command, boolean backTick, String[] args)
			throws MatrixException
	{
		return context.mql(command, args);
	}
}
