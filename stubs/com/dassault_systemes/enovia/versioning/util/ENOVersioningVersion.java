/* Stand-in for the PLM server's version of an object in a version graph. */
package com.dassault_systemes.enovia.versioning.util;

import java.util.List;

public class ENOVersioningVersion
{
	private final String physicalId;
	private final String maturity;
	private final List<ENOVersioningAncestor> ancestors;

	public ENOVersioningVersion(String physicalId, String maturity, List<ENOVersioningAncestor> ancestors)
	{
		this.physicalId = physicalId;
		this.maturity = maturity;
		this.ancestors = ancestors;
	}

	public String getPhysicalId()
	{
		return physicalId;
	}

	public String getMaturity()
	{
		return maturity;
	}

	public List<ENOVersioningAncestor> getPrimaryVersionGraph()
	{
		return ancestors;
	}
}
