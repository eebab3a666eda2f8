/* Stand-in for the PLM server's engineering parameter interface: 0 when the value is set. */
package com.matrixone.vplm.teamengineeringparameter.itf;

import matrix.db.Context;

public interface ITeamEngineeringParameter
{
	int SetValue(Context context, String value);
}
