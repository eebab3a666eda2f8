/* Stand-in for the PLM server's AutoPromoteFirstMinorRev parameter, which the server hands in by class name. */
package com.matrixone.vplm.autopromote.impl;

import com.matrixone.vplm.teamengineeringparameter.itf.FeatureParameter;

public class TeamEngineeringParameter_AutoPromoteFirstMinorRev extends FeatureParameter
{
	public TeamEngineeringParameter_AutoPromoteFirstMinorRev()
	{
		super("AutoPromoteFirstMinorRev");
	}
}
