/* Stand-in for the PLM server's ancestor link of a version. */
package com.dassault_systemes.enovia.versioning.util;

public class ENOVersioningAncestor
{
	private final ENOVersioningSemanticRelationType type;
	private final String ancestorPhyId;

	public ENOVersioningAncestor(ENOVersioningSemanticRelationType type, String ancestorPhyId)
	{
		this.type = type;
		this.ancestorPhyId = ancestorPhyId;
	}

	public ENOVersioningSemanticRelationType getType()
	{
		return type;
	}

	public String getAncestorPhyId()
	{
		return ancestorPhyId;
	}
}
