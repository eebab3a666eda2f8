/*
 * Stand-in for the PLM server's versioning services: the version graph of an object is the recorded
 * host's answer to "versions PHYSICALID", one line a version: physicalid|maturity|EVOLUTION ancestor.
 */
package com.dassault_systemes.enovia.versioning.factory;

import com.dassault_systemes.enovia.versioning.util.ENOVersioningAncestor;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.dassault_systemes.enovia.versioning.util.ENOVersioningVersion;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.util.MatrixException;

public class VersioningServices
{
	public List<ENOVersioningVersion> getGraph(Context context, String physicalId) throws MatrixException
	{
		List<ENOVersioningVersion> graph = new ArrayList<ENOVersioningVersion>();
		for (String line : context.mql("versions $1", physicalId).split("\n")) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] fields = line.trim().split("\\|", -1);
			List<ENOVersioningAncestor> ancestors = new ArrayList<ENOVersioningAncestor>();
			if (fields.length > 2 && !fields[2].isEmpty()) {
				ancestors.add(new ENOVersioningAncestor(ENOVersioningSemanticRelationType.EVOLUTION, fields[2]));
			}
			graph.add(new ENOVersioningVersion(fields[0], fields.length > 1 ? fields[1] : "", ancestors));
		}
		return graph;
	}
}
