/* Stand-in for the PLM server's versioning services factory. */
package com.dassault_systemes.enovia.versioning.factory;

public class VersioningFactory
{
	public static VersioningServices getVersioningServices()
	{
		return new VersioningServices();
	}
}
