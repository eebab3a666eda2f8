/* Stand-in for the PLM server's kinds of version links. */
package com.dassault_systemes.enovia.versioning.util;

public enum ENOVersioningSemanticRelationType
{
	EVOLUTION
}
