/* Stand-in for the PLM server's StrictLocking parameter, which the server hands in by class name. */
package com.matrixone.vplm.strictlocking.impl;

import com.matrixone.vplm.teamengineeringparameter.itf.FeatureParameter;

public class TeamEngineeringParameter_StrictLockingOnDefinition extends FeatureParameter
{
	public TeamEngineeringParameter_StrictLockingOnDefinition()
	{
		super("StrictLocking");
	}
}
