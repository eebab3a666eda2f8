/* Stand-in for the PLM server's string splitting helper. */
package com.matrixone.apps.domain.util;

import java.util.StringTokenizer;

import matrix.util.StringList;

public class FrameworkUtil
{
	// the non-empty pieces between the delimiters
	public static StringList split(String text, String delimiters)
	{
		StringList pieces = new StringList();
		StringTokenizer tokens = new StringTokenizer(text, delimiters);
		while (tokens.hasMoreTokens()) {
			pieces.add(tokens.nextToken());
		}
		return pieces;
	}
}
