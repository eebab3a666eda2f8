/* Stand-in for the PLM server's AutoPromoteNextMinorRev parameter, which the server hands in by class name. */
package com.matrixone.vplm.autopromote.impl;

import com.matrixone.vplm.teamengineeringparameter.itf.FeatureParameter;

public class TeamEngineeringParameter_AutoPromoteNextMinorRev extends FeatureParameter
{
	public TeamEngineeringParameter_AutoPromoteNextMinorRev()
	{
		super("AutoPromoteNextMinorRev");
	}
}
