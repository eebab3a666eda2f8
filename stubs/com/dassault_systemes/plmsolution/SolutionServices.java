/*
 * Stand-in for the PLM server's solution services: the solution of a login is the SOLUTION property
 * of its collaborative space (the text after the last "." of the role) on the recorded host.
 */
package com.dassault_systemes.plmsolution;

import matrix.db.Context;
import matrix.util.MatrixException;

public class SolutionServices
{
	public static SolutionServices getService(Context context)
	{
		return new SolutionServices();
	}

	public SolutionAndFamily getSolutionAndFamilyFromContext(Context context) throws MatrixException
	{
		String role = context.getRole();
		String space = role.substring(role.lastIndexOf('.') + 1);
		return new SolutionAndFamily(context.mql("print role $1 select $2 dump", space, "property[SOLUTION].value").trim());
	}

	public static class SolutionAndFamily
	{
		private final String solutionName;

		SolutionAndFamily(String solutionName)
		{
			this.solutionName = solutionName;
		}

		public String getSolutionName()
		{
			return solutionName;
		}
	}
}
