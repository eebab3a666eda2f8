/*
 * Stand-in for the PLM server's engineering parameters: "EnableXAbility" or "DisableXAbility" sets the
 * expression VPLMX of the recorded host to true or false, X being the feature.
 */
package com.matrixone.vplm.teamengineeringparameter.itf;

import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.util.MatrixException;

public abstract class FeatureParameter implements ITeamEngineeringParameter
{
	private final String feature;

	protected FeatureParameter(String feature)
	{
		this.feature = feature;
	}

	public int SetValue(Context context, String value)
	{
		String enabled;
		if (value.equals("Enable" + feature + "Ability")) {
			enabled = "true";
		} else if (value.equals("Disable" + feature + "Ability")) {
			enabled = "false";
		} else {
			return 1;
		}
		try {
			MqlUtil.mqlCommand(context, "modify expression $1 value $2", "VPLM" + feature, enabled);
			return 0;
		} catch (MatrixException e) {
			return 1;
		}
	}
}
